/*
 * Classifies the screen from the configuration's smallest width in dp, with SDK checks guarding
 * fields that newer APIs added. isTablet decides first: a smallest width above 720dp on API 13+,
 * or an xlarge screen layout on API 11+. isSmallTablet covers the non-tablet screens of at least
 * 600dp.
 */
package com.lanredor.android.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build

object ScreenSizeUtil {

    /**
     * Exclusive bound: a smallest width of 599dp is phone width, and 600dp is not.
     */
    val phoneMaxWidthDp = 600

    /**
     * Compared with greater-than, so exactly 720dp is not a tablet by width and falls to the
     * xlarge check or to small tablet.
     */
    val tabletMinWidthDp = 720

    val isAtLeastGingerbread: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD

    val isAtLeastHoneycomb: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB

    val isAtLeastHoneycombMr1: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1

    val isAtLeastHoneycombMr2: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2

    val isAtLeastIceCreamSandwich: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH

    val isAtLeastJellyBean: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN

    val isAtLeastKitKat: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    val isAtLeastLollipop: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    val isAtLeastMarshmallow: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Suppress("DEPRECATION")
    private fun isXLargeScreenLayout(context: Context): Boolean {
        // The mask keeps only the size bits of screenLayout, so other layout flags cannot change
        // the result.
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) ==
            Configuration.SCREENLAYOUT_SIZE_XLARGE
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    fun isPhoneWidth(context: Context): Boolean {
        return context.resources.configuration.smallestScreenWidthDp < phoneMaxWidthDp
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private fun isSmallestWidthAboveTablet(context: Context): Boolean {
        return context.resources.configuration.smallestScreenWidthDp > tabletMinWidthDp
    }

    /**
     * Example: a 700dp smallest width on API 13+ without an xlarge layout is not a tablet and not
     * phone width, so this returns true.
     */
    fun isSmallTablet(context: Context): Boolean {
        // True only when not a tablet and the smallest width is at least 600dp on API 13+.
        return !isTablet(context) && ScreenSizeUtil.isAtLeastHoneycombMr2
                && !ScreenSizeUtil.isPhoneWidth(context)
    }

    fun isTablet(context: Context): Boolean {
        return (ScreenSizeUtil.isAtLeastHoneycombMr2
                && isSmallestWidthAboveTablet(context))
                || (ScreenSizeUtil.isAtLeastHoneycomb && isXLargeScreenLayout(context))
    }

}
