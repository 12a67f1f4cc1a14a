package com.pspdfkit.internal.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.AnyRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityManagerCompat;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.jni.PSPDFKitNative;
import com.pspdfkit.utils.PdfLog;

public class DeviceUtils {

    private static final String LOG_TAG = "PSPDF.DeviceUtils";

    /**
     * A constant for 768 MB in bytes.
     */
    private static final long DEVICE_MEMORY_768MB = 768 * 1024 * 1024;
    private static final long DEVICE_MEMORY_1GB = 1024 * 1024 * 1024;
    /**
     * The long literal is required: 2 × 1024³ = 2,147,483,648 exceeds Integer.MAX_VALUE, while the
     * 768 MB and 1 GB products still fit in int arithmetic.
     */
    private static final long DEVICE_MEMORY_2GB = 2l * 1024 * 1024 * 1024;

    /**
     * The minimum maximum heap size, in megabytes. If the app may use less heap than this,
     * the device is considered low on memory.
     */
    private static final int MIN_HEAP_SIZE_MB = 96;

    /**
     * Pixel counts equal to 512², 1024², 1536² and 2048².
     */
    private final static int LOW_RES_RENDER_VERY_LOW = 262144;
    // Values in pixels.
    private final static int LOW_RES_RENDER_LOW = 1048576;
    private final static int LOW_RES_RENDER_MEDIUM = 2359296;
    private final static int LOW_RES_RENDER_HIGH = 4194304;

    private final static String[] WEB_VIEW_PACKAGES = new String[]{
            "com.android.chrome",
            "com.google.android.webview",
            "com.android.webview"
    };

    /**
     * Compared against the smaller screen dimension in dp, so orientation does not matter.
     */
    private static final int TABLET_MIN_SMALLER_DIMENSION_SIZE_DP = 540;

    /**
     * A dialog needs more than 5% margin in each direction: its padded size must be strictly below
     * the screen size.
     */
    private static final float SCREEN_SIZE_PADDING_FOR_DIALOG = 1.05f;

    /**
     * Null until first computed; afterwards never recomputed.
     */
    private static Integer optimalLowResRenderPixelCount;
    static Boolean supportsAnnotationsOverlayMode;

    // Device name pattern of the Arc environment on Chromebooks.
    private static final String ARC_DEVICE_PATTERN = ".+_cheets";

    /**
     * Creates a new {@link WebView} while ignoring strict mode violations.
     *
     * @param context the context to associate the {@link WebView} with.
     * @return the created {@link WebView}.
     */
    @MainThread
    @NonNull
    public static WebView createWebView(@NonNull final Context context) {
        return StrictModeUtils.ignoreStrictModeViolations(() ->
                // The WebView is created on a configuration context with a default configuration.
                new WebView(context.createConfigurationContext(new Configuration())));
    }

    /**
     * Returns total device RAM in bytes, or -1 without an ActivityManager. A -1 falls into the
     * lowest render tier and fails the 2 GB overlay check, so an unknown size is treated like a
     * small device.
     */
    private static long getDeviceMemory(final @NonNull Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            return mi.totalMem;
        }
        return -1;
    }

    /**
     * Returns the maximum heap size this application is allowed to use on Android.
     * <p/>
     * Heap can be increased via {@code "android:largeHeap="true"}.
     *
     * @return Maximum available heap size in bytes.
     */
    public static long getMaximumHeapSize() {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * Chooses a pixel budget by RAM tier, capped by the screen's pixel count. Example: a 1080 ×
     * 1920 screen has 2,073,600 pixels; with 1.5 GB that is below the 2,359,296 cap and is
     * returned as is, with 1 GB it is cut to 1,048,576.
     */
    private static int getOptimalLowResBasedOnMemory(final @NonNull DisplayMetrics displayMetrics, final long deviceMemory,
                                                     final boolean isXLarge) {
        int optimalLowResRenderPixelCount;
        // One CPU core or at most 768 MB forces the smallest budget regardless of screen size;
        // this tier is not capped by the screen's pixel count.
        if (deviceMemory <= DEVICE_MEMORY_768MB || PSPDFKitNative.getNumberOfCPUCores() <= 1) {
            optimalLowResRenderPixelCount = LOW_RES_RENDER_VERY_LOW;
        } else if (deviceMemory <= DEVICE_MEMORY_1GB) {
            optimalLowResRenderPixelCount = Math.min(displayMetrics.widthPixels * displayMetrics.heightPixels, LOW_RES_RENDER_LOW);
        } else if (deviceMemory <= DEVICE_MEMORY_2GB) {
            optimalLowResRenderPixelCount = Math.min(displayMetrics.widthPixels * displayMetrics.heightPixels, LOW_RES_RENDER_MEDIUM);
        } else {
            // Xlarge screens are capped at LOW_RES_RENDER_HIGH pixels.
            if (isXLarge) {
                optimalLowResRenderPixelCount = Math.min(displayMetrics.widthPixels * displayMetrics.heightPixels, LOW_RES_RENDER_HIGH);
            } else {
                // Above 2 GB a non-xlarge screen gets its full pixel count with no cap.
                optimalLowResRenderPixelCount = displayMetrics.widthPixels * displayMetrics.heightPixels;
            }
        }
        return optimalLowResRenderPixelCount;
    }

    /**
     * Returns the optimal resolution for rendering the preview of a document as a count of pixels.
     */
    public static int getOptimalLowResRenderPixelCount(final @NonNull Context context) {
        // Computed once per process from the first context; later contexts and configuration
        // changes do not alter the cached value.
        if (optimalLowResRenderPixelCount != null) {
            return optimalLowResRenderPixelCount;
        }
        final long deviceMemory = getDeviceMemory(context);
        final Resources resources = context.getResources();
        final Configuration config = resources.getConfiguration();
        boolean isXLarge = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
        optimalLowResRenderPixelCount = getOptimalLowResBasedOnMemory(context.getResources().getDisplayMetrics(), deviceMemory, isXLarge);
        return optimalLowResRenderPixelCount;
    }

    /**
     * Return an array of strings describing the ABIs supported by this device.
     * This array is taken from Build.SUPPORTED_ABIS.
     *
     * @return an array of strings describing the ABIs supported by this device.
     */
     public static String[] getSupportedABIs() {
        return Build.SUPPORTED_ABIS;
    }

    /**
     * Checks whether the provided package name is installed and active.
     *
     * @param packageManager The package manager to check with.
     * @param pkgName        The package name to check for.
     * @return {@code true} if the provided package is installed and is active,
     * {@code false} otherwise.
     */
     public static boolean hasPackageName(@NonNull final PackageManager packageManager, @NonNull final String pkgName) {
        try {
            PackageInfo info = packageManager.getPackageInfo(pkgName, 0);

            // An installed but disabled package counts as absent, as does one that is not found.
            return info != null && info.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks if the application has requested a large heap.
     */
     public static boolean hasRequestedLargeHeap(final @NonNull Context context) {
        boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        return largeHeap;
    }

    private static boolean hasRoomForDoublePageMode(final @NonNull Context context) {
        return isLandscape(context) && isTablet(context);
    }

    /**
     * Determines whether screen has enough space to hold a dialog of given {@code width} and {@code height}.
     * <p>
     * When comparing the dialog's and screen's sizes, it ensures there is a small padding between them, so a dialog can never fill up the entire screen.
     *
     * @param resources        {@link Resources} that provide dimensions.
     * @param widthDimension   dimension resource of the desired dialog width.
     * @param heightDimension  dimension resource of the desired dialog height.
     * @return {@code true} if the screen real estate is bigger than dialog's size, {@code false} otherwise.
     */
     public static boolean hasSpaceForDialog(@NonNull final Resources resources, @AnyRes final int widthDimension, @AnyRes final int heightDimension) {
        // getDimension yields pixels; the cast drops the fraction.
        final int dialogWidth = (int) resources.getDimension(widthDimension);
        final int dialogHeight = (int) resources.getDimension(heightDimension);
        final int screenWidth = resources.getDisplayMetrics().widthPixels;
        final int screenHeight = resources.getDisplayMetrics().heightPixels;

        // Make a small padding so the dialog can never be exactly the same size as the screen, in either dimension.
        final float dialogHeightWithPadding = dialogHeight * SCREEN_SIZE_PADDING_FOR_DIALOG;
        final float dialogWidthWithPadding = dialogWidth * SCREEN_SIZE_PADDING_FOR_DIALOG;

        // Each padded dialog side is checked against both screen sides, so the answer does not
        // change on rotation. Example: on a 1000 × 600 screen a 500 × 500 dialog pads to 525 and
        // fits; a 600-wide one pads to 630 and does not.
        return (screenHeight > dialogHeightWithPadding && screenHeight > dialogWidthWithPadding) &&
                (screenWidth > dialogWidthWithPadding && screenWidth > dialogHeightWithPadding);
    }

    /**
     * Checks if the application is built in development mode.
     *
     * @param context Context required for getting the application info.
     * @return {@code true} if the application was built as development, {@code false} otherwise.
     */
     public static boolean isDevelopmentBuild(final @NonNull Context context) {

        final int flags = context.getApplicationInfo().flags;
        return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Checks if the device is of certain size.
     *
     * @param context          Context for accessing wm service.
     * @param smallestWidthDps Size in dps we want to consider minimal.
     * @return {@code true} if device is considered of bigger or equal dimension to one provided, {@code false} otherwise.
     */
    public static boolean isDeviceSmallestWidthBiggerOrEqual(final @NonNull Context context, final int smallestWidthDps) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Division by density turns pixels into dp, truncated. Example: 1080 px at density 2.0 is
        // 540 dp, which meets the tablet threshold exactly since the check is >=.
        final int devicePixelsWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        final int devicePixelsHeight = (int) (displayMetrics.heightPixels / displayMetrics.density);
        // Selecting smaller dimension, because screen orientation may change.
        final int smallestDimension = Math.min(devicePixelsWidth, devicePixelsHeight);
        return smallestDimension >= smallestWidthDps;
    }

    /**
     * Returns true if we're running in an Arc environment, on a Chromebook.
     */
     public static boolean isInArc() {
        // matches() must cover the whole name, so it has to end in "_cheets" with at least one
        // character before it.
        return Build.DEVICE != null && Build.DEVICE.matches(ARC_DEVICE_PATTERN);
    }

    /**
     * Checks current device orientation.
     *
     * @param context Context for accessing resources.
     * @return {@code true} if device is currently in landscape orientation.
     */
     public static boolean isLandscape(final @NonNull Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Detect if the current device is to some degree severely memory constrained.
     * This uses the low RAM flag from the activity manager and also checks
     * how much heap the VM can allocate.
     *
     * @param context Context to access the activity manager.
     * @return Returns true if the device is low on memory.
     */
     public static boolean isLowMemoryDevice(@NonNull final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // The low RAM flag is checked first.
        if (ActivityManagerCompat.isLowRamDevice(activityManager)) {
            return true;
        }

        // Integer division floors to whole MB, so a 95.9 MB heap counts as 95 and is below the 96
        // MB minimum.
        long maxMemoryMb = getMaximumHeapSize() / (1024 * 1024);

        if (maxMemoryMb < MIN_HEAP_SIZE_MB) {
            // Emulator fingerprints only add a log line; the device is still reported as low on
            // memory.
            if (Build.FINGERPRINT.startsWith("generic")) {
                PdfLog.e(LOG_TAG, "================ WARNING - Heap size in your" +
                        " emulator is set unrealistically low and might cause OOM issues which" +
                        " will not appear on actual devices. ================");
            }

            return true;
        }

        return false;
    }

    /**
     * Checks if the specified device is a tablet, based on the smallest screen dimension in dp.
     *
     * @return {@code true} if the device is a tablet, {@code false} otherwise.
     */
     public static boolean isTablet(@NonNull final Context context) {
        return isDeviceSmallestWidthBiggerOrEqual(context, TABLET_MIN_SMALLER_DIMENSION_SIZE_DP);
    }

    /**
     * Checks if web view is supported on device.
     *
     * @param context Context for accessing package manager and creating new web view.
     * @return {@code true} if web view is supported, {@code false} otherwise.
     */
    @MainThread
     public static boolean isWebViewSupported(final @NonNull Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // An enabled provider package answers without creating a WebView.
        for (String pkg : WEB_VIEW_PACKAGES) {
            if (hasPackageName(packageManager, pkg)) {
                return true;
            }
        }

        // Otherwise try to create a WebView.
        try {
            // The probe WebView is destroyed at once; any Throwable, including errors raised while
            // loading the WebView provider, means unsupported.
            createWebView(context).destroy();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Double page mode needs per-page scrolling and more than one page; a null document counts as
     * multi-page. DOUBLE forces it on any screen, AUTO only on a landscape tablet.
     */
    public static boolean shouldUseDoublePageMode(final @NonNull Context context,
                                                  final @Nullable PdfDocument document,
                                                  final @NonNull PdfConfiguration configuration) {
        // Double page mode requires multiple pages and is only available with the per page scroll mode.
        return configuration.getScrollMode() == PageScrollMode.PER_PAGE &&
                (document == null || document.getPageCount() > 1) &&
                (configuration.getLayoutMode() == PageLayoutMode.DOUBLE ||
                        (hasRoomForDoublePageMode(context) && configuration.getLayoutMode() == PageLayoutMode.AUTO));
    }

    /**
     * Returns whether the current device supports showing annotations in an extra overlay mode.
     * <p>
     * Currently we check if the device has at least 2 GB of memory.
     *
     * @param context Context for accessing the activity manager.
     * @return {@code true} for the given device supports annotations overlay mode.
     */
     public static boolean supportsAnnotationOverlayMode(final @NonNull Context context) {
        if (supportsAnnotationsOverlayMode != null) {
            return supportsAnnotationsOverlayMode;
        }
        final long deviceMemory = getDeviceMemory(context);
        // The assignment both caches and returns the result, including a false caused by unknown
        // memory (-1). The long literal keeps 2 GB from overflowing int.
        return supportsAnnotationsOverlayMode = deviceMemory >= 2l * 1024 * 1024 * 1024;
    }
}
