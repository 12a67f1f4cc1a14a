package com.pspdfkit.internal.views.utils.state;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

/**
 * Helper class for {@link InstanceStateFragment}.
 */
public class SavedStateHelper {

    @NonNull
    private final FragmentManager fragmentManager;
    @NonNull
    private final String fragmentTag;
    @NonNull
    private final InstanceStateListener listener;

    /**
     * @param fragmentManager fragment manager to add the {@link InstanceStateFragment} to.
     * @param fragmentTag Tag to identify the {@link InstanceStateFragment}.
     * @param listener Listener for getting and setting the state data.
     */
    public SavedStateHelper(@NonNull FragmentManager fragmentManager, @NonNull String fragmentTag,
                            @NonNull InstanceStateListener listener) {
        this.fragmentManager = fragmentManager;
        this.fragmentTag = fragmentTag;
        this.listener = listener;
    }

    /**
     * Sets the {@link InstanceStateListener} on the {@link InstanceStateFragment} so the state restoration callbacks will be
     * called on the instance state listeners.
     */
    public void restoreState() {
        // Nothing is created here. Without a fragment under this tag, the listener is never
        // offered any state.
        InstanceStateFragment fragment = (InstanceStateFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            // Set on fragment.
            fragment.setListener(listener);
        }
    }

    /**
     * Creates an {@link InstanceStateFragment} and saves the current state of the instance state listeners. Note that this
     * may not be necessary if state is going to be restored again later on - the {@link InstanceStateFragment} maintains
     * the state of the listeners even if it's not added to the fragment manager.
     */
    public void saveState() {
        // start attaches the listener first, which may replay pending state to it before the save
        // below.
        InstanceStateFragment fragment = start();

        // Manually trigger the state saving event on the given fragment.
        fragment.onSaveInstanceState(new Bundle());
    }

    /**
     * Starts {@link InstanceStateFragment} and attaches the {@link InstanceStateListener}.
     *
     * @return {@link InstanceStateFragment} this attaches the {@link InstanceStateListener}.
     */
    @NonNull
    public InstanceStateFragment start() {
        InstanceStateFragment instanceStateFragment = InstanceStateFragment.start(fragmentManager, fragmentTag);
        // setListener may call the listener's onRestoreInstanceState before start returns.
        instanceStateFragment.setListener(listener);
        return instanceStateFragment;
    }

    /**
     * Finishes the {@link InstanceStateFragment}.
     */
    public void finish() {
        // Unlike RetainedObjectHolder.finish, this uses the removal that does not allow state
        // loss.
        InstanceStateFragment.finish(fragmentManager, fragmentTag);
    }
}
