/*
 * Shows the reader's presentation settings in a bottom sheet whose view is a ComposeView hosting
 * ReadingOptionsSheet. The sheet is fed the presentation state of the BaseReadingActivity that
 * hosts it, and its callback opens a ReadingOptionsDialogFragment on the same fragment manager.
 */
package com.lanredor.android.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanredor.android.ui.reading.BaseReadingActivity

/** The reader's presentation settings in a sheet: the reading mode's profile sheet of the reader's presentation. */
class PresentationSettingsDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // The cast throws unless the host activity is a BaseReadingActivity, so this sheet can
            // only be shown from a reading screen.
            val presentation = (requireActivity() as BaseReadingActivity<*>).presentationState()
            setContent {
                ReadingOptionsSheet(presentation) { ReadingOptionsDialogFragment().showSheet(parentFragmentManager) }
            }
        }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        const val TAG = "PresentationSettingsDialog"
    }
}
