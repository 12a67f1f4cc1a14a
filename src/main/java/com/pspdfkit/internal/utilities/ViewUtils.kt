/*
 * Converts between dp, sp and pixels with the context's display metrics, tests touch distances and
 * view bounds, grows rectangles, loads and tints drawables, walks context wrappers to find the
 * hosting activity and its fragment manager, and applies backgrounds to views and dialogs. The
 * object holds no mutable state; each method either returns a new value or changes the view, rect
 * or event it is given. Several overloads delegate: dpToPx(Context, Int) goes through
 * dpToPx(DisplayMetrics, Float) and truncates, and both fragment manager lookups go through
 * getActivity(Context). The one-shot observer helpers register a wrapper that unregisters itself
 * before forwarding, so each registration fires at most once.
 */
package com.pspdfkit.internal.utilities

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.TransitionDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.l1_2
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.pspdfkit.R
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size

import e.a_2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.math.pow
import kotlin.math.sqrt

/** Platform specific utils methods that don't have direct support in [View]. */
object ViewUtils {

    /**
     * Margin in dp that ensureTouchableRect adds on every side, converted to pixels on each call,
     * so 10dp at density 2 becomes 20px.
     */
    private const val TOUCH_RECT_SIZE_INCREASE_DP = 10
    private const val LOG_TAG = "PSPDF.ViewUtils"

    @Suppress("unused")
    @JvmStatic
    fun spToPx(context: Context, sp: Float): Int {
        val metrics = context.resources.displayMetrics
        // toInt truncates toward zero, so 10.7px is returned as 10.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics).toInt()
    }

    @JvmStatic
    fun dpToPx(ctx: Context, dp: Int): Int {
        // Truncates the float result: 15dp at density 1.5 gives 22.5px, returned as 22.
        return dpToPx(ctx.resources.displayMetrics, dp.toFloat()).toInt()
    }

    @Suppress("unused")
    @JvmStatic
    fun dpToPx(ctx: Context, dp: Float): Float {
        val metrics = ctx.resources.displayMetrics
        return dpToPx(metrics, dp)
    }

    fun pxToDp(px: Float, context: Context): Float {
        val dpi = context.resources.displayMetrics.densityDpi.toFloat()
        // DENSITY_DEFAULT is 160, so at 320 dpi a value of 100px gives 100 / 2 = 50dp.
        return px / (dpi / DisplayMetrics.DENSITY_DEFAULT)
    }

    fun pxToSp(px: Float, context: Context): Float {
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        // scaledDensity includes the user's font scale, so the same pixel size maps to fewer sp
        // when the system font is enlarged.
        return px / scaledDensity
    }

    fun dpToPx(displayMetrics: DisplayMetrics, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
    }

    @Suppress("unused")
    @JvmStatic
    fun slopThresholdHit(c: Context, p1: Point, p2: Point): Boolean {
        return slopThresholdHit(c, p1.x, p1.y, p2.x, p2.y)
    }

    @Suppress("unused")
    @JvmStatic
    fun slopThresholdHit(c: Context, x1: Int, y1: Int, x2: Int, y2: Int): Boolean {
        // Euclidean distance between the two points; from (0, 0) to (3, 4) it is 5.
        val distance = sqrt((x2 - x1).toDouble().pow(2.0) + (y2 - y1).toDouble().pow(2.0))
        // Strict comparison: a move of exactly the touch slop does not count as a hit.
        return distance > ViewConfiguration.get(c).scaledTouchSlop
    }

    @Suppress("unused")
    @JvmStatic
    fun isInView(view: View, e: MotionEvent): Boolean {
        val x = e.x
        val y = e.y

        // The view's left, top, right and bottom are relative to its parent, so the event must be
        // in the parent's coordinate space; the left and top edges are inclusive, the right and
        // bottom edges exclusive.
        return x >= view.left && x < view.right && y >= view.top && y < view.bottom
    }

    /**
     * Grows the rectangle evenly around its center so that it is at least the size of [minimumSize].
     */
    @Suppress("unused")
    @JvmStatic
    fun ensureMinimumSize(rect: RectF, minimumSize: Size) {
        // Only ever grows: if the rect is already wider, dw is negative and the width is left as
        // is. For width 30 and minimum 50, dw is 20, so left moves out by 10 and right by 10.
        val dw = minimumSize.width - rect.width()
        if (dw > 0) {
            rect.left -= dw / 2.0f
            rect.right += dw / 2.0f
        }

        val dh = minimumSize.height - rect.height()
        if (dh > 0) {
            rect.top -= dh / 2.0f
            rect.bottom += dh / 2.0f
        }
    }

    /**
     * Runs [listener] once on global layout. Unregisters the layout listener before calling it.
     *
     * @param view A view that is guaranteed to be initialized.
     */
    @Suppress("unused")
    @JvmStatic
    fun runOnceOnGlobalLayout(view: View, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed before forwarding, so a layout pass triggered from inside the listener
                // does not call it again.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                listener.onGlobalLayout()
            }
        })
    }

    @JvmStatic
    fun getDrawable(context: Context?, drawable: Int): Drawable? {
        // Resource id 0 means no drawable, so null is returned before the context is used.
        if (drawable == 0) {
            return null
        }
        // The context must be non-null whenever the id is non-zero, or the !! throws. mutate gives
        // this drawable its own state, so wrapping and tinting it does not affect other drawables
        // loaded from the same resource.
        return a_2.b(context!!, drawable)?.let {
            DrawableCompat.wrap(it.mutate())
        }
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable, color: Int): Drawable {
        // The tint is set on the wrapped drawable, so callers must use the returned drawable
        // rather than the argument.
        val result = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(result, color)
        return result
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable, colorStateList: ColorStateList?): Drawable {
        val result = DrawableCompat.wrap(drawable)
        // Passing a null list removes the tint.
        DrawableCompat.setTintList(result, colorStateList)
        return result
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable, color: Int, mode: PorterDuff.Mode?): Drawable {
        val tinted = tintDrawable(drawable, color)
        // The mode is set on the wrapped result of the color overload, so it applies to the same
        // tint.
        DrawableCompat.setTintMode(tinted, mode)
        return tinted
    }

    @JvmStatic
    fun getDrawable(
        context: Context?,
        drawableId: Int,
        color: Int
    ): Drawable? {
        if (drawableId == 0) {
            return null
        }
        // Unlike the single-argument getDrawable, the mutated drawable is returned tinted with the
        // given color.
        val matchDrawable = a_2.b(context!!, drawableId) ?: return null
        val tintableDrawable = matchDrawable.mutate()

        return tintDrawable(tintableDrawable, color)
    }

    @Suppress("unused", "RestrictedApi")
    @JvmStatic
    fun getViewShadowDrawable(orientation: GradientDrawable.Orientation?): GradientDrawable {
        val argbShadowColor = Color.argb(70, 80, 80, 80)
        // Two-stop gradient from semi-opaque grey (alpha 70 of 255) at the start of the
        // orientation to fully transparent at the end.
        return GradientDrawable(orientation, IntArray(2) { if (it == 0) argbShadowColor else Color.TRANSPARENT })
    }

    @JvmStatic
    fun ensureTouchableRect(ctx: Context, rect: RectF): Rect {
        val sizeIncrease = dpToPx(ctx, TOUCH_RECT_SIZE_INCREASE_DP)

        val resultRect = Rect()
        // roundOut floors left and top and ceils right and bottom, so the integer rect covers the
        // float one: (1.2, 1.2, 5.5, 5.5) becomes (1, 1, 6, 6), and with a 20px increase (-19,
        // -19, 26, 26).
        rect.roundOut(resultRect)
        resultRect.left -= sizeIncrease
        resultRect.right += sizeIncrease
        resultRect.top -= sizeIncrease
        resultRect.bottom += sizeIncrease
        return resultRect
    }

    @Suppress("MemberVisibilityCanBePrivate")
    @JvmStatic
    fun getActivity(context: Context): Activity? {
        var currentContext = context
        // Walks the wrapper chain through baseContext until an Activity is found; returns null
        // once it reaches a context that is not a ContextWrapper, as for an application context.
        while (currentContext is ContextWrapper) {
            if (currentContext is Activity) {
                return currentContext
            }
            currentContext = currentContext.baseContext
        }
        return null
    }

    @JvmStatic
    fun getActivity(view: View): Activity = getActivity(view.context) ?: throw IllegalStateException("Can't retrieve activity from view context.")

    @JvmStatic
    fun getFragmentManager(context: Context): FragmentManager? = (getActivity(context) as? FragmentActivity)?.supportFragmentManager

    fun requireFragmentManager(view: View): FragmentManager {
        val activity = getActivity(view.context)
        if (activity is FragmentActivity) {
            return activity.supportFragmentManager
        }
        throw IllegalStateException("Can't retrieve fragment manager from view context.")
    }

    /**
     * Returns true if the provided context has layout direction set to rtl.
     */
    @JvmStatic
    fun isLayoutDirectionRtl(context: Context?): Boolean = context?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /**
     * Sets the layout direction to LTR.
     */
    @JvmStatic
    fun setLayoutDirectionLtr(v: View) {
        v.layoutDirection = View.LAYOUT_DIRECTION_LTR
    }

    /**
     * Runs [listener] once on [View.getViewTreeObserver]'s pre draw. Unregisters the pre draw
     * listener after the first initial call, however keep in mind that the listener is called even
     * before the initial layout, so the view may not have yet measured dimensions and position.
     *
     * @param view A view that is guaranteed to be initialized.
     */
    @JvmStatic
    fun runOnceOnPreDraw(view: View, listener: ViewTreeObserver.OnPreDrawListener) {
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Removed before forwarding; the listener's return value is passed through, so
                // false cancels that one draw pass.
                view.viewTreeObserver.removeOnPreDrawListener(this)
                return listener.onPreDraw()
            }
        })
    }

    /**
     * Reads the duration of a freshly built ValueAnimator, which is the platform default of 300
     * ms; the animator is never started.
     */
    @JvmStatic
    @SuppressLint("Recycle")
    fun getDefaultValueAnimatorDuration(): Long = ValueAnimator().duration

    @Suppress("unused")
    @JvmStatic
    @l1_2
    fun dispatchTouchToChildView(view: View, ev: MotionEvent): Boolean {
        // Without a parent the event is not dispatched and false is returned.
        if (view.parent == null) {
            return false
        }
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            // On a down event, asks the parent not to intercept the rest of the gesture, so the
            // following moves reach this view.
            view.parent.requestDisallowInterceptTouchEvent(true)
        }
        val offsetX = -view.left.toFloat()
        val offsetY = -view.top.toFloat()
        // Moves the event from parent coordinates into the view's own: with left 100, an event at
        // x 150 is dispatched at x 50. The offset is undone afterwards, so the caller's event
        // keeps its original coordinates.
        ev.offsetLocation(offsetX, offsetY)
        val processed = view.dispatchTouchEvent(ev)
        ev.offsetLocation(-offsetX, -offsetY)
        return processed
    }

    @JvmStatic
    fun addListViewFooter(listView: ListView, footerView: View, isSelectable: Boolean) {
        // For a non-selectable footer, a zero-height selectable spacer is added before it.
        if (!isSelectable) {
            // We add an empty - invisible - view just before the footer.
            val spacerView = View(listView.context)
            spacerView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            listView.addFooterView(spacerView, null, true)
        }
        // Added with no data object, and selectable only when isSelectable is true.
        listView.addFooterView(footerView, null, isSelectable)
    }

    @Suppress("unused")
    fun setPadding(view: View, context: Context, @DimenRes paddingId: Int) {
        // getDimensionPixelOffset truncates the dimension to whole pixels; the same value is used
        // on all four sides.
        val padding = context.resources.getDimensionPixelOffset(paddingId)
        view.setPadding(padding, padding, padding, padding)
    }

    fun tintViewDrawable(view: ImageView, @ColorInt color: Int) {
        // Leaves the view unchanged when it has no image.
        val background = view.drawable ?: return
        view.setImageDrawable(ViewUtils.tintDrawable(background, color))
    }

    @Suppress("unused")
    @JvmStatic
    fun tintView(view: View, @ColorInt color: Int) {
        val background = view.background
        view.background = ViewUtils.tintDrawable(background, color)
    }

    @Suppress("unused")
    @JvmStatic
    fun tintCompoundDrawablesWithIntrinsicBounds(
        textView: TextView,
        @ColorInt tintColor: Int
    ) {
        // Relative order is start, top, end, bottom; empty slots stay null and are passed back as
        // null.
        val drawables = TextViewCompat.getCompoundDrawablesRelative(textView)
        for (i in 0 until 4) {
            val drawable = drawables[i] ?: continue
            val tintedDrawable = ViewUtils.tintDrawable(drawable, tintColor)
            drawables[i] = tintedDrawable
        }
        // Sets the drawables again with their intrinsic bounds, so the wrapped ones are sized and
        // shown.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, drawables[0], drawables[1], drawables[2], drawables[3])
    }

    /**
     * Adds rounded corners to a view's background.
     *
     * @param view The view which background will get rounded corners.
     * @param backgroundColor The background color for the view.
     * @param cornerRadii The radii of the rounded corners in pixels, as expected by [GradientDrawable.setCornerRadii].
     */
    @JvmStatic
    fun setRoundedCornersBackground(view: View, @ColorInt backgroundColor: Int, cornerRadii: FloatArray) {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        // Expects eight values, an x and y radius for each corner in the order top-left,
        // top-right, bottom-right, bottom-left.
        gradientDrawable.cornerRadii = cornerRadii
        gradientDrawable.setColor(backgroundColor)
        view.background = gradientDrawable
    }

    /**
     * Animates the background of a view to the new target while keeping the old one.
     *
     * @param view The view on which the background will be replaced with a transition drawable.
     * @param background The background drawable the animation will transition into.
     * @param transitionDuration The animation duration in ms.
     */
    @JvmStatic
    fun animateBackgroundChange(view: View, background: Drawable, transitionDuration: Int) {
        // With no current background, the transition starts from transparent, so the new
        // background fades in from nothing.
        val currentBackground = view.background ?: ColorDrawable(Color.TRANSPARENT)
        val transitionDrawable = TransitionDrawable(arrayOf(currentBackground, background))
        transitionDrawable.startTransition(transitionDuration)
        view.background = transitionDrawable
    }

    @JvmStatic
    fun setAlertDialogBackground(dialog: Dialog, @ColorInt backgroundColor: Int, radius: Float) {
        // Without a window there is nothing to set the background on, so the dialog is left
        // unchanged.
        if (dialog.window == null) return

        // The same inset is used on all four sides, so the rounded background is drawn inside a
        // margin around the window.
        val insetSize = dialog.context.resources.getDimensionPixelOffset(R.dimen.pspdf__alert_dialog_inset)

        val backgroundDrawable = GradientDrawable()
        backgroundDrawable.setColor(backgroundColor)
        backgroundDrawable.shape = GradientDrawable.RECTANGLE
        backgroundDrawable.cornerRadius = radius

        dialog.window!!.setBackgroundDrawable(InsetDrawable(backgroundDrawable, insetSize, insetSize, insetSize, insetSize))
    }

    /**
     * A main thread calling suspending method checking if there is an active current focus and clearing it if so.
     */
    suspend fun clearCurrentFocus(view: View) = withContext(Dispatchers.Main) {
        // Runs on the main dispatcher because focus belongs to the UI thread; returns true only
        // when a focused view existed and was cleared.
        try {
            val activity = getActivity(view)
            activity.currentFocus?.let {
                it.clearFocus()
                true
            } ?: false
        } catch (exception: Exception) {
            PdfLog.i(LOG_TAG, "Awaiting for safe closing failed and the exception was ignored.")
            false
        }

    }
}
