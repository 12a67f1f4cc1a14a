package com.pspdfkit.internal.document.image

import androidx.fragment.app.FragmentManager
import com.pspdfkit.internal.utilities.FragmentUtils
import com.pspdfkit.internal.utilities.Preconditions

/**
 * Basically, we wrap pickers results and expose functions to register picking listeners.
 *
 * Creates holder from given fragment manager.
 *
 * @param fragmentManager
 * The fragment manager to use for [IntentChooserImagePickerFragment] instance.
 */
internal class IntentChooserPickerHolder(private val fragmentManager: FragmentManager) {
    /**
     * Fragment that manages intent chooser and its result and forwards it to current
     * [OnImagePickedListener].
     */
    private var activeImagePickerFragment: IntentChooserImagePickerFragment?

    /** Holds reference for the single picker result listener.  */
    private var onImagePickedListener: IntentChooserImagePickerFragment.OnImagePickedListener? = null

    init {
        Preconditions.requireArgumentNotNull(fragmentManager, "fragmentManager")
        // Reuse a picker fragment already registered under this tag, such as one kept across a
        // configuration change, so its pending result still reaches the current listener.
        activeImagePickerFragment = fragmentManager.findFragmentByTag("com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG") as IntentChooserImagePickerFragment?
    }

    /**
     * Adds given result listener.
     *
     * @param listener The listener to register as the current picker listener.
     */
    fun setOnImagePickedListener(listener: IntentChooserImagePickerFragment.OnImagePickedListener?) {
        onImagePickedListener = listener
        // The listener is stored even when no fragment exists yet; startIntentChooser applies it
        // once a fragment is created.
        activeImagePickerFragment?.setOnImagePickedListener(listener)
    }

    /**
     * Starts the intent chooser fragment to start up the chooser, which will result in a call
     * to `onImagePicked` method of the registered picker result listener.
     *
     * @param title The title shown by the Android chooser. If `null` is passed a default title
     * will be shown.
     */
    fun startIntentChooser(title: String? = null): Boolean {
        var shouldExecutePendingTransactions = false
        if (activeImagePickerFragment == null) {
            // Look up the tag again, since a fragment may have been added after this holder was
            // built.
            activeImagePickerFragment = fragmentManager.findFragmentByTag("com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG") as IntentChooserImagePickerFragment?
            if (activeImagePickerFragment == null) {
                activeImagePickerFragment = IntentChooserImagePickerFragment()
            }
        }
        // The title is set before the fragment is added; null keeps the default title.
        activeImagePickerFragment!!.setIntentChooserTitle(title)
        // Register listener.
        if (onImagePickedListener != null) {
            activeImagePickerFragment!!.setOnImagePickedListener(onImagePickedListener)
        }
        if (FragmentUtils.addFragment(fragmentManager, activeImagePickerFragment, "com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.FRAGMENT_TAG", false)) {
            shouldExecutePendingTransactions = true
        }
        if (shouldExecutePendingTransactions) {
            // Run the add now rather than later, so the fragment is attached before
            // showImagePicker is called below.
            fragmentManager.executePendingTransactions()
        }
        return activeImagePickerFragment!!.showImagePicker()
    }
}
