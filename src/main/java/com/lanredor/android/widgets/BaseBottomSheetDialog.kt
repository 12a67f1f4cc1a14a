/*
 * Builds the dialog for a bottom-sheet fragment, choosing by device kind. On phones it is a
 * material BottomSheetDialog: once shown, the sheet is stretched to full height, starts collapsed
 * and swaps its background as it enters or leaves the expanded state. On tablets it is a plain
 * Dialog with a fixed width and a height that wraps its content. This class assigns mBehavior only
 * in the phone show listener, so it stays unset until the sheet is shown, and behaviorOrNull lets
 * callers test for that. Subclasses hook in through onSheetReady, onBottomSheetStateChanged,
 * dismissSheet and onResumeAnalytics.
 */
package com.lanredor.android.widgets

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lanredor.android.R
import com.lanredor.android.ui.base.BaseBottomSheetFragment
import com.lanredor.android.utils.DisplayUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import shinetechzz.com.vcleaders.presenter.base.BasePresenter
import timber.log.Timber

abstract class BaseBottomSheetDialog<T : BasePresenter<*>> : BaseBottomSheetFragment<T>() {

    /**
     * Reading this before the phone sheet has been shown throws
     * UninitializedPropertyAccessException; use behaviorOrNull when that can happen.
     */
    lateinit var mBehavior: BottomSheetBehavior<FrameLayout>

    val behaviorOrNull: BottomSheetBehavior<FrameLayout>?
        get() = if (::mBehavior.isInitialized) mBehavior else null

    protected val bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The callback can fire after the fragment has been detached; it then returns
                // early and skips the subclass hook as well.
                val context = context ?: return
                if (!DisplayUtils.getInstance(context).isTablet()) {
                    onBottomSheetStateChanged(bottomSheet, newState)
                    // Only STATE_EXPANDED gets the full-screen drawable; every other state,
                    // including dragging and settling, gets the regular one.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheet.setBackgroundResource(R.drawable.bg_bottom_sheet_dialog_fragment_full_screen)
                    } else {
                        bottomSheet.setBackgroundResource(R.drawable.bg_bottom_sheet_dialog_fragment)
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mContext = requireContext()
        if (!DisplayUtils.getInstance(mContext).isTablet()) {
            val bottomSheetDialog = BottomSheetDialog(mContext, theme)
            if (isShowListenerEnabled) {
                bottomSheetDialog.setOnShowListener {
                    // Let the sheet take the full height, starting collapsed
                    val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    // If the dialog layout has no design_bottom_sheet view, nothing here runs:
                    // mBehavior stays unset and onSheetReady is never called.
                    bottomSheet?.let {
                        it.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                        mBehavior = BottomSheetBehavior.from(it)
                        mBehavior.addBottomSheetCallback(bottomSheetCallback)
                        mBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

                        // Runs after mBehavior is assigned and the callback is attached, so
                        // overrides can use mBehavior directly.
                        onSheetReady()
                    }
                }
            }
            // Returning false leaves the key unconsumed, so the dialog's own back handling still
            // runs after dismissSheet.
            bottomSheetDialog.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    dismissSheet()
                false
            }
            return bottomSheetDialog
        } else {
            val dialog = Dialog(mContext, theme)
            dialog.setOnShowListener {
                val context = context
                // dialogWidthTablet is read as a dp count and converted to pixels for the window
                // width.
                if (context != null) {
                    // Set the custom dialog width
                    dialog.window?.setLayout(
                        DisplayUtils.getInstance(context).dpToPx(resources.getInteger(R.integer.dialogWidthTablet)),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }
            dialog.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    dismissSheet()
                false
            }
            return dialog
        }
    }

    /**
     * Both dialog kinds are built with this style through the theme property.
     */
    override fun getTheme(): Int = R.style.BottomSheetDialogTheme

    open fun dismissSheet() {
        dismiss()
    }

    open fun onSheetReady() {}

    open fun onBottomSheetStateChanged(bottomSheet: View, newState: Int) {}

    /**
     * Overriding this to false leaves the phone sheet at its default height and state, with no
     * state callback and mBehavior never assigned.
     */
    open val isShowListenerEnabled: Boolean
        get() = true

    override fun initView() {}

    override fun onResume() {
        super.onResume()
        onResumeAnalytics()
    }

    /** Where a sheet reports that it is shown ([trackEvent]). */
    open fun onResumeAnalytics() {}

    /** Reports screen [eventId]: the app holds no analytics service, so nothing is sent. */
    fun trackEvent(eventId: Int) {}
    /** Asks for the permission to change the system settings (the screen brightness). */
    open fun requestWriteSettings() {}

    /**
     * Opens the system screen for this package only when write access is not yet granted; the
     * outcome arrives in onActivityResult with requestCode, and nothing happens if access is
     * already held.
     */
    protected fun checkWriteSetting(requestCode: Int) {
        if (!Settings.System.canWrite(requireContext())) {
            startActivityForResult(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + requireContext().packageName)), requestCode)
        }
    }

}
