package com.pspdfkit.internal.views.utils.state;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.internal.utilities.FragmentUtils;

/**
 * Convenience class for holding an object in a retained fragment managed by a fragment manager. The object will
 * persist across config changes and will be removed when it is retrieved.
 *
 * <p>Example usage:
 * <pre>
 * class SomeClass {
 *     private final RetainedObjectHolder retainedObjectHolder = new RetainedObjectHolder(getActivity().getSupportFragmentManager(), "retained");
 *
 *     {@literal @}Override
 *     protected void onCreate(Bundle savedInstanceState) {
 *         super.onCreate(savedInstanceState);
 *         if (savedInstanceState == null) {
 *             MyFragment myFragment = new MyFragment();
 *             ...
 *
 *             // Create the retained object holder - this makes the fragment retained and ensures the retained object is still
 *             // available after config changes. This is not required, just a convenience method for fragments that contain
 *             // one object.
 *             retainedObjectHolder.retainObject(myFragment);
 *
 *             getActivity().getSupportFragmentManager().beginTransaction()
 *                 .add(myFragment, "MyFragment")
 *                 .commit();
 *         }
 *     }
 *
 *     public void someMethod() {
 *         // If there is a fragment, get it and do something with it.
 *         MyFragment myFragment = (MyFragment) retainedObjectHolder.getRetainedObject();
 *         if (myFragment != null) {
 *             // Do something with myFragment
 *             ...
 *         }
 *     }
 *
 *     ...
 * }
 * </pre>
 */
public class RetainedObjectHolder {
    /**
     * A fragment with a single retained object.
     */
    public static class RetainedFragment extends Fragment {
        /**
         * Set to null after getRetainedObject hands the object out.
         */
        @Nullable
        private Object retainedObject;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only a fragment without a parent is retained. A nested one is recreated with its
            // host and comes back with no object.
            if (getParentFragment() == null) {
                setRetainInstance(true);
            }
        }
    }

    @NonNull
    private final FragmentManager fragmentManager;
    @NonNull
    private final String fragmentTag;

    /**
     * Creates a new retained object holder.
     *
     * <p>WARNING: This class does not take ownership of the objects from the fragment manager
     * or detach them and it's the responsibility of the caller to manage the lifecycle of these objects.
     *
     * @param fragmentManager the fragment manager for the retained fragment.
     * @param fragmentTag the tag of the retained fragment.
     */
    public RetainedObjectHolder(@NonNull FragmentManager fragmentManager, @NonNull String fragmentTag) {
        // Only the manager and tag are stored. The fragment is looked up on every call, so holders
        // sharing a tag share one object.
        this.fragmentManager = fragmentManager;
        this.fragmentTag = fragmentTag;
    }

    /**
     * Removes the retained fragment.
     */
    public void finish() {
        // Allowing state loss lets finish run even after the host has saved its state.
        FragmentUtils.removeFragmentAllowingStateLoss(fragmentManager, fragmentTag, true);
    }

    /**
     * Gets the retained object from the underlying fragment and finishes the underlying fragment.
     *
     * <p>WARNING: This class does not take ownership of the objects from the fragment manager
     * or detach them and it's the responsibility of the caller to manage the lifecycle of these objects.
     *
     * @return the object from the underlying fragment.
     */
    @Nullable
    public Object getRetainedObject() {
        // The cast fails if another fragment type uses this tag.
        RetainedFragment retainedFragment = (RetainedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (retainedFragment != null) {
            Object retainedObject = retainedFragment.retainedObject;
            // The field is cleared before removal, so the fragment drops its reference even if the
            // removal is applied later.
            retainedFragment.retainedObject = null;

            // The object can be taken only once. A second call returns null, because the field is
            // cleared and the fragment is being removed.
            finish();

            return retainedObject;
        } else {
            return null;
        }
    }

    /**
     * Sets an object to be retained in an underlying fragment.
     *
     * <p>WARNING: This class does not take ownership of the objects from the fragment manager
     * or detach them and it's the responsibility of the caller to manage the lifecycle of these objects.
     *
     * @param object the object to be retained by the underlying fragment.
     */
    public void retainObject(@Nullable Object object) {
        RetainedFragment retainedFragment = (RetainedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        // On an existing fragment, passing null clears the object but keeps the fragment. With no
        // fragment, null creates nothing.
        if (retainedFragment != null) {
            // Already exists, just set the object.
            retainedFragment.retainedObject = object;
        } else if (object != null) {
            // Create the fragment and save it.
            retainedFragment = start();
            // The object is set on the instance that start returns, even if the add transaction
            // has not run yet.
            retainedFragment.retainedObject = object;
        }
    }

    /**
     * Starts the retained fragment if it's not yet created.
     *
     * @return the retained fragment.
     */
    @NonNull
    public RetainedFragment start() {
        // Repeated calls with an existing tag return that fragment instead of adding a second one.
        RetainedFragment retainedFragment = (RetainedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (retainedFragment == null) {
            // Create the fragment.
            retainedFragment = new RetainedFragment();

            FragmentUtils.addFragmentAllowingStateLoss(fragmentManager, retainedFragment, fragmentTag, false);
        }
        return retainedFragment;
    }
}
