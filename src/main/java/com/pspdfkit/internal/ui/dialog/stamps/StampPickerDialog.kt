/*
 * A dialog fragment that shows a stamp picker layout, sizes its window to fit the screen, and
 * passes each picked stamp to a listener. Its state lives in a view model scoped to the activity:
 * stamp data (items, page index, touched point, whether the custom creator is open) and a custom
 * stamp annotation. While the dialog is at least started, it collects both and pushes them into
 * the layout. The layout is built in setupDialog and the window is sized in onStart. The static
 * show and restore reuse the instance found by tag and attach the listener to it.
 */
package com.pspdfkit.internal.ui.dialog.stamps

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.PointF
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.utilities.ViewUtils
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

class StampPickerDialog : AppCompatDialogFragment() {

    /**
     * Last items received from the view model, so that items still has a value before the layout
     * exists.
     */
    private var stampPickerItems: List<StampPickerItem> = listOf()

    var stampPickerLayout: StampPickerLayout? = null
        private set
    private var listener: StampPickerDialogListener? = null

    val items: List<StampPickerItem>
        get() = (stampPickerLayout?.getItems() ?: stampPickerItems).partition {
            it.isCustomStamp
        }.second

    /**
     * Set the fragment's pageIndex
     * @return fragments current pageIndex
     */
    var pageIndex: Int
        get() = viewmodel.stampData.value.pageIndex
        set(value) {
            // Only the view model is updated here; the getter reads it back from stampData.value.
            viewmodel.updatePageIndex(value)
        }

    /**
     * Set the fragment's touchPoint
     * @return fragments current touchPoint
     */
    var touchPoint: PointF?
        get() = viewmodel.stampData.value.touchedPoint
        set(value) {
            viewmodel.updateTouchedPoint(value)
        }

    /**
     * Set the fragment's customStamp
     * @return fragments current customStamp
     */
    var customStamp: StampPickerItem?
        get() = stampPickerLayout?.getCustomStampAnnotation() ?: viewmodel.customStampAnnotation.value
        set(value) {
            // The new value reaches the layout only through the collector in observeViewModel,
            // which passes on non-null annotations only.
            viewmodel.updateCustomStampAnnotation(value)
        }

    /**
     * Assigned in onCreateDialog, so pageIndex, touchPoint, customStamp and the layout callbacks
     * throw if used before then.
     */
    private lateinit var viewmodel: StampPickerViewmodel

    /**
     * Observes the view model's stamp data and custom stamp while the dialog is at least started.
     */
    private fun observeViewModel() {
        // Runs in the fragment's lifecycleScope; the inner block is cancelled below STARTED and
        // launched again when the dialog is started again.
        lifecycleScope.launch {
            // repeatOnLifecycle makes sure that any UI updates, pauses when the lifecycle is below STARTED
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewmodel.stampData.collect { stampData ->
                        // Updates UI with the latest stamp picker items
                        stampPickerItems = stampData.items
                        // The layout may still be null here, which is why the list is also cached
                        // above.
                        stampPickerLayout?.setItems(stampData.items)
                    }
                }

                // Applies the custom stamp annotation to the layout whenever one is set.
                launch {
                    viewmodel.customStampAnnotation.collect { annotation ->
                        if (annotation != null) {
                            stampPickerLayout?.setCustomStampAnnotation(annotation)
                        }
                    }
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Scoping to requireActivity keeps the state across a recreated dialog and shares it with
        // anything else that asks this activity for the same view model.
        viewmodel = ViewModelProvider(requireActivity(), StampPickerViewmodel.Factory).get(StampPickerViewmodel::class.java)

        // Must come after the assignment above, because the collectors read viewmodel.
        observeViewModel()

        // Called before super.onCreateDialog so the frameless dimmed panel theme applies to the
        // created dialog.
        setStyle(STYLE_NO_FRAME, R.style.PSPDFKit_Dialog_Light_Panel_Dim)
        return super.onCreateDialog(savedInstanceState).also {
            it.setCancelable(true)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null && dialog.window != null) {
            val typedArray = StampPickerLayout.getStampPickerStyle(requireContext())
            val maxHeight = typedArray.getDimensionPixelSize(
                R.styleable.pspdf__StampPicker_pspdf__maxHeight,
                ViewUtils.dpToPx(requireContext(), DEFAULT_MAX_HEIGHT_DP)
            )
            val maxWidth = typedArray.getDimensionPixelSize(
                R.styleable.pspdf__StampPicker_pspdf__maxWidth,
                ViewUtils.dpToPx(requireContext(), DEFAULT_MAX_WIDTH_DP)
            )
            // The styled attributes are released once both sizes have been read.
            typedArray.recycle()
            // With the defaults at density 3, the limits are 1440 by 1680 px. A 1080 by 2400
            // screen is narrow, so both sides become MATCH_PARENT. At density 2 on a 2560 by 1600
            // screen, the limits are 960 by 1120 px, neither case holds, and the window is 960 by
            // 1120.
            val isNarrow = resources.displayMetrics.widthPixels < maxWidth
            val isShort = resources.displayMetrics.heightPixels < maxHeight

            val width = if (isNarrow) ViewGroup.LayoutParams.MATCH_PARENT else maxWidth
            val height = if (isNarrow || isShort) ViewGroup.LayoutParams.MATCH_PARENT else maxHeight

            dialog.window?.setLayout(width, height)
            dialog.window?.setGravity(Gravity.CENTER)
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            // Only a narrow screen switches the layout to fullscreen; a screen that is only short
            // stretches the height but leaves the layout in normal mode.
            stampPickerLayout?.setFullscreen(isNarrow)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        // setupDialog runs after onCreateDialog, so viewmodel is ready for the creator-open flag
        // read below.
        super.setupDialog(dialog, style)

        val stampPickerLayoutListener = object : StampPickerLayout.StampPickerLayoutListener {
            // Back closes the custom stamp creator first and dismisses the dialog only from the
            // picker view.
            override fun onBack() {
                stampPickerLayout?.let {
                    if (it.isCustomStampCreatorOpen) {
                        it.showStampPicker()
                    } else {
                        dismiss()
                    }
                }
            }

            override fun onStampPicked(stampType: StampPickerItem, isCustomCreatorOpen: Boolean) {
                // Storing the creator state lets a recreated layout open in the same mode.
                viewmodel.updateStampCreatorOpen(isCustomCreatorOpen)
                listener?.onStampPicked(stampType, isCustomCreatorOpen)
            }
        }

        dialog.setContentView(
            StampPickerLayout(
                requireContext(),
                viewmodel.stampData.value.isCustomCreatorOpen,
                stampPickerLayoutListener,
            ).also { stampPickerLayout = it }
        )
    }

    /**
     * Returns null while no layout has been created.
     */
    fun showCustomStampCreator() = stampPickerLayout?.showCustomStampCreator()

    interface StampPickerDialogListener {
        fun onStampPicked(stampType: StampPickerItem, isCustomCreatorOpen: Boolean)
    }

    companion object {

        const val FRAGMENT_TAG: String = "com.pspdfkit.ui.dialog.stamps.StampPickerDialog.FRAGMENT_TAG"

        private const val DEFAULT_MAX_HEIGHT_DP: Int = 560
        private const val DEFAULT_MAX_WIDTH_DP = 480

        private fun getInstance(manager: FragmentManager): StampPickerDialog {
            // Reusing the fragment found by tag avoids a second dialog after the fragment manager
            // restores one.
            return findFragment(manager) ?: run {
                StampPickerDialog().apply {
                    arguments = Bundle()
                }
            }
        }

        @JvmStatic
        fun findFragment(manager: FragmentManager): StampPickerDialog? =
            manager.findFragmentByTag(FRAGMENT_TAG) as StampPickerDialog?

        @JvmStatic
        fun restore(manager: FragmentManager, listener: StampPickerDialogListener): StampPickerDialog? {
            // The listener is held only in memory, so after the fragment is recreated it has to be
            // attached again here; returns null when no dialog is present.
            return findFragment(manager)?.apply {
                this.listener = listener
            }
        }

        @JvmStatic
        fun show(manager: FragmentManager, listener: StampPickerDialogListener): StampPickerDialog {
            return getInstance(manager).apply {
                this.listener = listener
                // Skipping show for an instance that is already added prevents adding the same
                // fragment twice.
                if (!isAdded) {
                    show(manager, FRAGMENT_TAG)
                }
            }
        }
    }
}
