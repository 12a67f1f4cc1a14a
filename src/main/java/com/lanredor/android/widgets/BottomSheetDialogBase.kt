/*
 * Provides an abstract bottom-sheet dialog fragment whose body is a Compose column supplied by
 * subclasses through renderContent. When the view is created it reads the dialog's
 * BottomSheetBehavior, seeds a state flow with that behavior's current state and keeps the flow
 * updated through a callback. The composed content collects this flow to decide whether a trailing
 * weighted spacer is drawn. Back-key presses are routed to dismissSheet, and the constructor flags
 * choose whether a BottomSheetContent header is drawn and whether the compose view is wrapped in a
 * NestedScrollView. onCreateView needs the dialog to exist already, so it must run after
 * onCreateDialog.
 */
package com.lanredor.android.widgets

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.NestedScrollView
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.common.BottomSheetContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.readium.r2.shared.util.MapCompanion

abstract class BottomSheetDialogBase(
    private val isScrollable: Boolean,
    private val isExpandable: Boolean
) : BottomSheetDialogFragment() {

    /**
     * Maps each BottomSheetBehavior state constant to a named value. The companion lets
     * SheetState[int] look up an entry, giving null for a constant not listed here, which the
     * requireNotNull calls in onCreateView turn into an exception.
     */
    enum class SheetState(val value: Int) {
        Dragging(BottomSheetBehavior.STATE_DRAGGING),
        Settling(BottomSheetBehavior.STATE_SETTLING),
        Expanded(BottomSheetBehavior.STATE_EXPANDED),
        Collapsed(BottomSheetBehavior.STATE_COLLAPSED),
        Hidden(BottomSheetBehavior.STATE_HIDDEN),
        HalfExpanded(BottomSheetBehavior.STATE_HALF_EXPANDED);

        companion object : MapCompanion<Int, SheetState>(values(), SheetState::value)
    }

    /**
     * Starts as Collapsed only until onCreateView overwrites it with the behavior's actual state.
     */
    private val mutableSheetState: MutableStateFlow<SheetState> =
        MutableStateFlow(SheetState.Collapsed)
    protected val sheetState: StateFlow<SheetState> = mutableSheetState.asStateFlow()

    /**
     * Null when no dialog exists yet or the dialog is not a BottomSheetDialog, so setSheetState
     * and onCreateView throw in that case.
     */
    protected val bottomSheetBehavior: BottomSheetBehavior<FrameLayout>?
        get() = (dialog as? BottomSheetDialog)?.behavior

    /**
     * Called by the back-key handler, so overriding it changes what a back press does.
     */
    protected open fun dismissSheet() {
        dismiss()
    }

    protected fun setSheetState(state: SheetState) {
        requireNotNull(bottomSheetBehavior).state = state.value
    }

    open fun onDismissed() {}

    open fun onSheetCollapsed() {}

    // The back key dismisses the sheet instead of the default dialog handling.
    private fun handleBackKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?) = when {
        keyCode == KeyEvent.KEYCODE_BACK -> { dismissSheet(); true }
        else -> false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            handleBackKey(dialog, keyCode, event)
        }
    }

    @Composable
    abstract fun ColumnScope.renderContent()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        requireNotNull(bottomSheetBehavior).apply {
            mutableSheetState.value = requireNotNull(SheetState[state])
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}

                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    mutableSheetState.value = requireNotNull(SheetState[newState])
                    // Fires on every transition into the collapsed state, whether the sheet
                    // arrives there from dragging, settling or expansion.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) onSheetCollapsed()
                }
            })
        }

        val view = requireContext().run {
            ComposeView(this).apply {
                setContent {
                    val isCollapsed = sheetState.collectAsState().value == SheetState.Collapsed
                    PreviewHost {
                        Column(modifier = Modifier) {
                            if (isExpandable) {
                                BottomSheetContent()
                            }

                            renderContent()

                            // Fills the remaining height unless the sheet is collapsed.
                            if (!isCollapsed) {
                                Spacer(modifier = Modifier.weight(1.0f))
                            }
                        }
                    }
                }
            }
        }

        // Scrollable sheets get the compose view placed inside a NestedScrollView, with layout
        // params that make it fill the parent.
        return if (isScrollable) NestedScrollView(requireContext()).apply {
            addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        } else view
    }
}
