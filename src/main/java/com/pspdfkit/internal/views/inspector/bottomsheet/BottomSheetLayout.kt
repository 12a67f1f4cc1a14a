package com.pspdfkit.internal.views.inspector.bottomsheet

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.inspector.PropertyInspectorViewHelper
import kotlin.math.max
import kotlin.math.min

internal class BottomSheetLayout<V> : FrameLayout where V : View, V : BottomSheetContentViewInterface {

    // View properties.
    lateinit var behavior: BottomSheetBehavior<BottomSheetLayout<V>>
        private set
    private lateinit var contentView: V

    // Config properties.
    private var minBottomSheetHeight = 0
    private var maxBottomSheetHeight = 0
    private var parentHeight = Int.MAX_VALUE

    // Measurement properties.
    private var lastContentHeight = 0

    // Various helpers.
    private val animationCoordinator = BottomSheetAnimationCoordinator(this)
    private var bottomInset = 0

    // Callback properties.
    private var callback: BottomSheetVisibilityListener? = null

    /**
     * setContentView must be called before the first measure, because contentView is lateinit.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, contentView: V) : super(context) {
        init()
        setContentView(contentView)
    }

    private val minHeight: Int
        private get() {
            // Base min height is min bottom sheet height plus the bottom inset.
            val computedMinHeight = minBottomSheetHeight + bottomInset
            // But if the content view requires a larger min height, we use that.
            return min(max(computedMinHeight, contentView.getMinimumHeight()), maxHeight)
        }
    private val maxHeight: Int
        private get() {
            // Base max height is max bottom sheet height, but if the contentview provides a more specific
            // upper bound, we use that.
            val computedMaxHeight = min(maxBottomSheetHeight, contentView.getMaximumHeight())
            // parentHeight comes from the last onMeasure. It is Int.MAX_VALUE before the first
            // pass, so the parent sets no limit until then.
            return min(computedMaxHeight, parentHeight)
        }

    private fun init() {
        // Parse attributes.
        val propertyInspectorStyle = PropertyInspectorViewHelper.getPropertyInspectorStyle(getContext())
        minBottomSheetHeight = propertyInspectorStyle.getDimensionPixelSize(
            R.styleable.pspdf__PropertyInspector_pspdf__minHeight,
            ViewUtils.dpToPx(
                getContext(),
                DEFAULT_MIN_HEIGHT_DP
            )
        )
        maxBottomSheetHeight = propertyInspectorStyle.getDimensionPixelSize(
            R.styleable.pspdf__PropertyInspector_pspdf__maxHeight,
            ViewUtils.dpToPx(
                getContext(),
                DEFAULT_MAX_HEIGHT_DP
            )
        )
        val maxBottomSheetWidth = propertyInspectorStyle.getDimensionPixelSize(
            R.styleable.pspdf__PropertyInspector_pspdf__maxWidth,
            ViewUtils.dpToPx(
                getContext(),
                DEFAULT_MAX_WIDTH_DP
            )
        )
        val backgroundColor = propertyInspectorStyle.getColor(
            R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor,
            Color.WHITE
        )
        // All attribute reads must come before recycle.
        propertyInspectorStyle.recycle()
        ViewCompat.setElevation(this, ViewUtils.dpToPx(getContext(), BOTTOM_SHEET_ELEVATION_DP).toFloat())

        // Set background to the native colored background / rounded corners background based on current
        // screen width.
        val screenWidth = resources.displayMetrics.widthPixels
        // Screens narrower than the max width get a full-width plain background. Wider screens cap
        // the sheet at maxBottomSheetWidth and use a rounded background.
        if (screenWidth < maxBottomSheetWidth) {
            setBackgroundColor(backgroundColor)
        } else {
            val radius = (resources.getDimensionPixelSize(R.dimen.pspdf__inspector_corner_radius) + 2).toFloat()
            ViewUtils.setRoundedCornersBackground(
                this,
                backgroundColor,
                floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            )
        }

        // Set size and parameters.
        val layoutParams = CoordinatorLayout.LayoutParams(
            if (screenWidth < maxBottomSheetWidth) ViewGroup.LayoutParams.MATCH_PARENT else maxBottomSheetWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        behavior = BottomSheetBehavior(getContext(), null as AttributeSet?)
        behavior.setHideable(true)
        behavior.setFitToContents(true)
        behavior.setSkipCollapsed(true)
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Dragging the sheet to hidden goes through the same onHide path as hide(false).
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    onHide()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        layoutParams.setBehavior(behavior)
        setLayoutParams(layoutParams)
        id = R.id.pspdf__bottom_sheet_layout
    }

    private fun resetMeasurementState() {
        lastContentHeight = 0
        setMeasuredDimension(0, 0)
    }

    fun hide(animated: Boolean) {
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        if (animated) {
            animationCoordinator.animateHide()
        } else {
            onHide()
        }
    }

    internal fun onHide() {
        setVisibility(GONE)
        if (callback != null) {
            callback!!.onHide(this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // Make sure we don't exceed the width of our parent.
        val parent = getParent() as View
        val hostViewWidth = parent.getWidth()
        if (hostViewWidth < widthSize) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(hostViewWidth, MeasureSpec.getMode(widthMeasureSpec))
        }

        // Determine maximum height.
        val maxLayoutHeight = MeasureSpec.getSize(heightMeasureSpec)
        parentHeight = maxLayoutHeight
        contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxLayoutHeight, MeasureSpec.AT_MOST))

        // Height of this layout from the previous measurement.
        val measuredContentHeight = measuredHeight
        // The sheet follows the content height, bounded by minHeight and maxHeight.
        val finalHeight = MathUtils.clamp(contentView.measuredHeight, minHeight, maxHeight)

        // Measure again so views can react to the final size.
        contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY))
        var sizeLimitedHeight = finalHeight

        // If there is a previous non-zero height that differs from the new height while the sheet is expanded,
        // allow the content to overflow the new bounds.
        if (measuredContentHeight != 0 &&
            measuredContentHeight != finalHeight &&
            behavior.state == BottomSheetBehavior.STATE_EXPANDED
        ) {
            // If the measured content height is higher than the allowed max (now it's in conflict
            // with the content size), prefer the content size.
            sizeLimitedHeight = if (finalHeight < measuredContentHeight) {
                // While shrinking, keep the old, larger height so the content stays laid out
                // during the slide. The coordinator applies finalHeight through setMeasuredHeight
                // when the slide ends.
                measuredContentHeight
            } else {
                finalHeight
            }

            // If the content previously was a different size, animate height change.
            if (lastContentHeight != finalHeight) {
                animationCoordinator.animateLayoutHeightChange(measuredContentHeight, finalHeight)
            }
        }
        lastContentHeight = finalHeight
        // Clamping to parentHeight again stops the overflow height from exceeding the spec size.
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            MathUtils.clamp(
                sizeLimitedHeight,
                suggestedMinimumHeight,
                parentHeight
            )
        )
    }

    internal fun onShow() {
        if (callback != null) {
            callback!!.onShow(this)
        }
    }

    fun setBottomInset(bottomInset: Int) {
        if (this.bottomInset == bottomInset) {
            return
        }
        this.bottomInset = bottomInset
        // The inset changes minHeight, so clear lastContentHeight to let the next measure animate
        // to the new target.
        lastContentHeight = 0
        requestLayout()
    }

    fun setCallback(callback: BottomSheetVisibilityListener?) {
        this.callback = callback
    }

    fun setContentView(contentView: V) {
        this.contentView = contentView
        removeAllViews()
        // The new content's first measure then sees height 0 and does not animate from the old
        // content's size.
        resetMeasurementState()
        addView(contentView)
    }

    internal fun setMeasuredHeight(height: Int) {
        // Called when the shrink animation ends. Sets the final height at once, then requestLayout
        // re-measures with it.
        setMeasuredDimension(measuredWidth, height)
        requestLayout()
    }

    fun show(animated: Boolean) {
        setVisibility(VISIBLE)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        if (animated) {
            // animateShow reads height, which is only valid after layout, so it runs once just
            // before the next draw.
            ViewUtils.runOnceOnPreDraw(
                this
            ) {
                animationCoordinator.animateShow()
                true
            }
        } else {
            // Stop any running animation and clear a leftover offset from an earlier hide, so the
            // sheet shows in place.
            animationCoordinator.cancel()
            translationY = 0f
            onShow()
        }
    }

    internal interface BottomSheetVisibilityListener {
        fun onShow(layout: BottomSheetLayout<*>)
        fun onHide(layout: BottomSheetLayout<*>)
    }

    companion object {
        private const val DEFAULT_MIN_HEIGHT_DP = 100
        private const val DEFAULT_MAX_HEIGHT_DP = 400
        private const val DEFAULT_MAX_WIDTH_DP = 480
        private const val BOTTOM_SHEET_ELEVATION_DP = 16
    }
}
