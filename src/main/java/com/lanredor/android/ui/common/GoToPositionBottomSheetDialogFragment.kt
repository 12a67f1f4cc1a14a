/*
 * Shows a bottom sheet that hosts ColorPalette and sends the picked color back through the
 * Fragment Result API. A caller builds it with newInstance, which stores an id in callerId, and
 * then calls showBottomSheet. When a color is picked, renderBody posts a result under TAG holding
 * the color and that id, then dismisses the sheet.
 */
package com.lanredor.android.ui.common

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import com.lanredor.android.utils.extensions.android.FragmentArgumentProperty
import com.lanredor.android.widgets.ComposeFragmentBase

class GoToPositionBottomSheetDialogFragment : ComposeFragmentBase() {
    /**
     * Read and written as a String through FragmentArgumentProperty with a null default;
     * newInstance sets it before the sheet is shown.
     */
    private var callerId: String by FragmentArgumentProperty(null, { getString(it) }, { key, value -> putString(key, value) })

    override val isScrollEnabled: Boolean
        get() = true

    override fun onDetach() {
        super.onDetach()
    }

    @Composable
    override fun renderBody() {
        // Listeners must register under TAG; ARG_COLOR carries whatever ColorPalette hands to
        // onColorPick, and ARG_ID returns the caller's id so results from different callers can be
        // told apart.
        ColorPalette(onColorPick = {
            setFragmentResult(
                TAG, bundleOf(
                    ARG_COLOR to it,
                    ARG_ID to callerId
                )
            )
            dismiss()
        })
    }

    fun showBottomSheet(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        // The colour picker's own tag: GoToPositionDialogFragment is shown under "GoToPositionBottomSheetDialogFragment".
        const val TAG = "ColorPickerBottomSheetDialogFragment"
        const val TAG_SHEET = "ColorPickerBottomSheetDialogFragment"
        const val ARG_COLOR = "color"
        const val ARG_ID = "id"

        fun newInstance(id: String): GoToPositionBottomSheetDialogFragment {
            return GoToPositionBottomSheetDialogFragment().apply {
                callerId = id
            }
        }
    }

}
