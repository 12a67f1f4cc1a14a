/*
 * Gives screen measurements and dp/pixel conversions through a singleton that reads resources and
 * the default display from a stored application context. getInstance must be called before any
 * property is read, because every getter dereferences that context with !!. Values are recomputed
 * on each read rather than cached, so they follow changes such as rotation.
 */
package com.lanredor.android.utils

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import com.lanredor.android.R

class DisplayUtils private constructor() {

    val actionBarSize: Int
        get() {
            val typedValue = TypedValue()
            // Resolves the theme's actionBarSize attribute and converts it to pixels; a theme
            // without the attribute gives 0.
            return if (appContext!!.theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                TypedValue.complexToDimensionPixelSize(typedValue.data, appContext!!.resources.displayMetrics)
            } else {
                0
            }
        }

    /**
     * Returns the size of the content in Pixels: the screen width less margins
     * sized from the action bar height and the screen width in dp.
     */
    val contentWidth: Int
        get() {
            val widthDp = screenWidthDp

            val marginMultiplier: Int
            val screenWidthPx: Int
            // Each side margin is the action bar height times the multiplier. Example: 1080 px at
            // density 3 is 360 dp, so the multiplier is 1, and a 168 px action bar gives 1080 -
            // 168*1*2 = 744 px.
            if (widthDp < 960) {
                screenWidthPx = screenWidth
                marginMultiplier = 1
            } else if (widthDp in 960..1279) {
                screenWidthPx = screenWidth
                marginMultiplier = 2
            } else if (widthDp in 1280..1439) {
                screenWidthPx = screenWidth
                marginMultiplier = 3
            } else if (widthDp >= 1440) {
                screenWidthPx = screenWidth
                marginMultiplier = 4
            } else {
                return -1
            }

            return screenWidthPx - actionBarSize * marginMultiplier * 2
        }

    val navigationBarHeight: Int
        get() {
            val result: Int
            val resources = appContext!!.resources
            // getIdentifier returns 0 when the platform has no dimension by this name, so the
            // height falls back to 0.
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            } else {
                result = 0
            }
            return result
        }

    val screenWidth: Int
        get() {
            // Reads the default display's current metrics, so the width and height swap when the
            // device rotates.
            val metrics = DisplayMetrics()
            val wm = appContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            display.getMetrics(metrics)
            val size = Point(metrics.widthPixels, metrics.heightPixels)
            return size.x
        }

    val screenWidthDp: Int
        get() = pxToDp(screenWidth.toFloat())

    val screenHeight: Int
        get() {
            val metrics = DisplayMetrics()
            val wm = appContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.defaultDisplay
            display.getMetrics(metrics)

            val size = Point(metrics.widthPixels, metrics.heightPixels)
            return size.y
        }

    val statusBarHeight: Int
        get() {
            var result = 0

            val res = appContext!!.resources
            val resourceId = res.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = appContext!!.resources.getDimensionPixelSize(resourceId)
            }

            return result
        }

    val isLandscape: Boolean
        get() = appContext!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    fun isTablet(): Boolean {
        return appContext!!.resources.getBoolean(R.bool.isTablet)
    }

    fun dpToPx(dp: Int): Int {
        val r = appContext!!.resources
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 is
        // 26.25 + 0.5, which gives 26.
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics) + 0.5).toInt()
    }

    fun pxToDp(pxValue: Float): Int {
        val density = appContext!!.resources.displayMetrics.density
        // Same rounding in reverse: 1080 px at density 2.625 is 411.43 + 0.5, which gives 411.
        return (pxValue / density + 0.5f).toInt()
    }

    companion object {
        private var instance: DisplayUtils? = null
        private var appContext: Context? = null

        fun getInstance(context: Context): DisplayUtils {
            // The context is replaced on every call before the null check, so getters use the
            // latest application context while the instance itself is created only once.
            DisplayUtils.appContext = context.applicationContext
            if (DisplayUtils.instance == null) {
                // Double-checked locking for thread safety
                synchronized(DisplayUtils::class.java) {
                    if (DisplayUtils.instance == null) {
                        DisplayUtils.instance = DisplayUtils()
                    }
                }
            }
            return DisplayUtils.instance!!
        }
    }
}
