package com.pspdfkit.internal.views.utils.state;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.internal.utilities.FragmentUtils;

/**
 * This class allows saving state data for a fragment. This is different than using setRetainedInstance(true) - retained data in a
 * fragment is only retained during configuration changes and while the fragment is actively used and added to the fragment manager,
 * whereas this class should work properly when the fragment is removed from the fragment manager.
 */
public class InstanceStateFragment extends Fragment {
    /**
     * Bundle not yet consumed by a listener. It is null when nothing was restored or once a
     * listener has accepted it.
     */
    @Nullable
    private Bundle savedInstanceState;
    @Nullable
    private InstanceStateListener listener;

    /**
     * Finishes the fragment with the given tag.
     *
     * @param fragmentManager the fragment manager for the fragment.
     * @param tag the tag of the fragment to remove.
     */
    public static void finish(@NonNull FragmentManager fragmentManager, @NonNull String tag) {
        FragmentUtils.removeFragment(fragmentManager, tag, true);
    }

    /**
     * A listener returns true to consume the bundle. If it returns false or there is no listener,
     * the bundle is kept so a later setListener call can offer it again.
     */
    private void onRestoreInstanceState(@NonNull Bundle bundle) {
        savedInstanceState = bundle;
        if (listener != null && listener.onRestoreInstanceState(savedInstanceState)) {
            // Clear the saved state bundle once they've restored the state.
            savedInstanceState = null;
        }
    }

    /**
     * Starts managing instance state data for the fragment with the given tag.
     *
     * @param fragmentManager the fragment manager to add the fragment to.
     * @param tag the tag of the fragment, in case it's been previously committed or will be committed.
     * @return the fragment managing the instance state.
     */
    @NonNull
    public static InstanceStateFragment start(@NonNull FragmentManager fragmentManager, @NonNull String tag) {
        // Try to get an existing instance.
        InstanceStateFragment instanceStateFragment = (InstanceStateFragment) fragmentManager.findFragmentByTag(tag);
        // The tag lookup makes repeated calls return the same fragment. The cast fails if another
        // fragment type uses this tag.
        if (instanceStateFragment == null) {
            // Not created yet, create and add.
            instanceStateFragment = new InstanceStateFragment();

            // Allowing state loss lets start run even after the host has saved its state.
            FragmentUtils.addFragmentAllowingStateLoss(fragmentManager, instanceStateFragment, tag, false);
        }

        return instanceStateFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Unconsumed entries are copied first, so the listener's values overwrite any keys both of
        // them write.
        if (savedInstanceState != null) {
            // Keep previously saved data that has not been consumed by a listener yet.
            outState.putAll(savedInstanceState);
        }

        if (listener != null) {
            listener.onSaveInstanceState(outState);
        }

        // The latest saved state is kept, so a listener set later is offered it, including what it
        // saved itself.
        savedInstanceState = outState;
    }

    public void setListener(@Nullable InstanceStateListener listener) {
        this.listener = listener;

        // Setting a listener replays any pending state to it right away.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }
}
