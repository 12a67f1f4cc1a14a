package com.pspdfkit.internal.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.l1_2;

import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.ui.ImmersiveModeManager;

/**
 * Utility class that manages/fetches current system bar state and delegates to {@link ImmersiveModeManager} for making changes to the system bars.
 */
public class ImmersiveModeUtils {

    @Nullable
    public static ImmersiveModeManager getImmersiveModeManager(@NonNull final Context context) {
        @Nullable final Activity activity = ViewUtils.getActivity(context);
        // Null when the context does not resolve to an Activity. In that case lockSystemUiVisible
        // returns null, and the restore and unlock helpers skip their call.
        return activity != null ? Modules.getActivityServices().getService(activity, ImmersiveModeManager.class) : null;
    }

    /**
     * Returns current navigation bar height, if visible. If not visible, returns 0.
     */
    public static int getNavigationBarSize(@NonNull final Activity activity) {
        // Visibility comes only from the decor view's system UI flags, not from the bar's actual
        // on-screen state.
        return isNavigationBarVisible(activity) ? NavigationBarUtils.getNavigationBarHeight(activity) : 0;
    }

    /**
     * Returns root window insets - the view system that occupied by system bars.
     */
    @NonNull
    public static Rect getRootWindowInsets(@NonNull final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        final WindowInsets windowInsets = decorView.getRootWindowInsets();

        // Fall back to the visible display frame when no window insets are available.
        @Nullable final Rect rootWindowInsets = windowInsets != null ? new Rect(windowInsets.getSystemWindowInsetLeft(),
            windowInsets.getSystemWindowInsetTop(),
            windowInsets.getSystemWindowInsetRight(),
            windowInsets.getSystemWindowInsetBottom()) : null;
        if (rootWindowInsets == null) {
            final int decorViewWidth = decorView.getWidth();
            final int decorViewHeight = decorView.getHeight();

            final Rect decorViewVisibleRect = new Rect();
            decorView.getWindowVisibleDisplayFrame(decorViewVisibleRect);
            // Turns the absolute visible frame into insets: right and bottom become distances from
            // the decor edges, clamped at zero. For a 1080x1920 decor whose frame ends at right
            // 1080 and bottom 1800, the insets are right 0 and bottom 120.
            decorViewVisibleRect.set(decorViewVisibleRect.left,
                decorViewVisibleRect.top,
                Math.max(0, decorViewWidth - decorViewVisibleRect.right),
                Math.max(0, decorViewHeight - decorViewVisibleRect.bottom));
            return decorViewVisibleRect;
        }

        return rootWindowInsets;
    }

    /** Returns root window's stable insets, that is, what insets should be and not what they actually are. */
    @Nullable
    private static Rect getStableRootWindowInsets(@NonNull final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        final WindowInsets windowInsets = decorView.getRootWindowInsets();

        // Null when the decor view has no root insets, for example before it is attached, so
        // callers must handle that case.
        return windowInsets != null ? new Rect(windowInsets.getStableInsetLeft(),
            windowInsets.getStableInsetTop(),
            windowInsets.getStableInsetRight(),
            windowInsets.getStableInsetBottom()) : null;
    }

    /**
     * Returns the current height of the status bar. If status bar is invisible, method returns 0.
     * If it's currently visible, the height value will be returned.
     */
    public static int getStatusBarHeight(@NonNull final Activity activity) {
        return isStatusBarVisible(activity) ? getStatusBarStableHeight(activity) : 0;
    }

    /** Returns the stable status bar height. This value is not relative to what state it currently is, but what it should be. */
    public static int getStatusBarStableHeight(@NonNull final Activity activity) {
        final Rect windowInsets = getStableRootWindowInsets(activity);
        // Falls back to the current root insets when stable insets are unavailable, and the result
        // is never negative.
        return Math.max(0, windowInsets != null ? windowInsets.top : getRootWindowInsets(activity).top);
    }

    /**
     * Returns the system ui visibility flags, see {@link View#getSystemUiVisibility()}.
     */
    private static int getSystemUiVisibility(@NonNull final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        return decorView.getSystemUiVisibility();
    }

    /**
     * Returns whether the navigation bar is visible.
     */
    public static boolean isNavigationBarVisible(@NonNull final Activity activity) {
        // Visible means the hide-navigation flag is clear, and nothing else about the bar is
        // checked.
        return (getSystemUiVisibility(activity) & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    /**
     * Returns whether the status bar is visible.
     */
    public static boolean isStatusBarVisible(@NonNull final Activity activity) {
        return (getSystemUiVisibility(activity) & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    /**
     * Returns whether the system ui is currently in fullscreen.
     */
    public static boolean isSystemUiFullscreen(@NonNull final Activity activity) {
        final int systemUiFlags = getSystemUiVisibility(activity)
            & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // Either flag alone counts as fullscreen, so both bars do not need to be hidden.
        return systemUiFlags != 0;
    }

    @l1_2
    @Nullable
    public static ImmersiveModeManager.SystemUiVisibleLock lockSystemUiVisible(@NonNull final Context context,
                                                                               @Nullable final ImmersiveModeManager.SystemUiVisibleLock lockToReplace) {
        @Nullable final ImmersiveModeManager immersiveModeManager = ImmersiveModeUtils.getImmersiveModeManager(context);
        if (immersiveModeManager != null) {
            // The new lock is taken before the old one is released, so there is never a moment
            // with neither lock held.
            final ImmersiveModeManager.SystemUiVisibleLock newLock = immersiveModeManager.lockSystemUiVisible();
            if (lockToReplace != null) {
                immersiveModeManager.unlockSystemUiVisible(lockToReplace);
            }
            return newLock;
        } else {
            return null;
        }
    }

    @l1_2
    public static void restoreImmersiveMode(@NonNull final Context context, boolean allowed) {
        @Nullable final ImmersiveModeManager immersiveModeManager = ImmersiveModeUtils.getImmersiveModeManager(context);
        if (immersiveModeManager != null) {
            immersiveModeManager.restoreImmersiveMode(allowed);
        }
    }

    @l1_2
    public static void unlockSystemUiVisible(@NonNull final Context context, @NonNull final ImmersiveModeManager.SystemUiVisibleLock lock) {
        @Nullable final ImmersiveModeManager immersiveModeManager = ImmersiveModeUtils.getImmersiveModeManager(context);
        if (immersiveModeManager != null) {
            immersiveModeManager.unlockSystemUiVisible(lock);
        }
    }
}
