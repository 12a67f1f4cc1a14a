package com.pspdfkit.internal.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.activity.y_2;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.internal.utilities.ImmersiveModeUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class that abstracts away handling of WindowManager flags and system ui visibility changes.
 */
public class ImmersiveModeManager implements View.OnSystemUiVisibilityChangeListener {

    /**
     * Simple listener interface for monitoring immersive mode changes.
     */
    public interface ImmersiveModeListener {
        /**
         * Called when immersive mode is entered.
         */
        void onEnterImmersiveMode();

        /**
         * Called when immersive mode is exited.
         */
        void onLeaveImmersiveMode();

        /**
         * If this method returns true, the manager doesn't enter immersive mode when restoring it.
         */
        boolean isUserInterfaceVisible();
    }

    /**
     * Object that can be used to lock {@link ImmersiveModeManager} from entering immersive mode.
     */
    public static class SystemUiVisibleLock {}

    @NonNull private final Activity activity;
    @NonNull private final ImmersiveModeListener listener;
    @Nullable private View statusBarTintView;

    /**
     * If this is set to true immersive mode is automatically enabled when the Activity gets focus.
     */
    private boolean isImmersiveModeEnabled;

    /**
     * If this set is non empty immersive mode must be left.
     */
    private final Set<SystemUiVisibleLock> systemUiVisibleLocks = new HashSet<>();

    public ImmersiveModeManager(@NonNull Activity activity, @NonNull ImmersiveModeListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * @return <code>true</code> if immersive mode is forced to stay disabled.
     */
    private boolean isForceSystemUiVisible() {
        return !systemUiVisibleLocks.isEmpty();
    }

    /**
     * The layout flags are always ORed in, so content stays laid out behind the system bars in
     * both states and does not jump when the bars toggle.
     */
    private void setSystemUiVisibility(int visibility) {
        activity.getWindow().getDecorView().setSystemUiVisibility(visibility
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Enter immersive mode manually.
     */
    public void enterImmersiveMode() {
        enterImmersiveMode(false);
    }

    /**
     * Returns <code>true</code> if immersive mode is enabled.
     */
    public boolean isImmersiveModeEnabled() {
        return isImmersiveModeEnabled;
    }

    public boolean isSystemUiFullscreen() {
        return ImmersiveModeUtils.isSystemUiFullscreen(activity);
    }

    public void leaveImmersiveMode() {
        // This is a no-op while disabled, even if the bars are currently hidden.
        if (!isImmersiveModeEnabled) {
            return;
        }
        setSystemUiVisibility(0);

        // If we have a tint view simulate ui visibility change.
        if (statusBarTintView != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(statusBarTintView, "translationY", //
                    -statusBarTintView.getHeight(), 0);
            animator.setDuration(250);
            animator.setInterpolator(new DecelerateInterpolator(1.5f));
            animator.start();
        }
    }

    /**
     * Locks the system UI visible. Leaves immersive mode unless the user interface is visible.
     *
     * @return object that should later be passed to unlockSystemUiVisible in order to resume normal behavior.
     */
    @NonNull
    public SystemUiVisibleLock lockSystemUiVisible() {
        // Each call adds a new object, and the set compares by identity. Every lock must be passed
        // back to unlockSystemUiVisible() on its own.
        SystemUiVisibleLock lock = new SystemUiVisibleLock();
        systemUiVisibleLocks.add(lock);

        // The lock is kept even when the UI is visible and nothing is left.
        if (!listener.isUserInterfaceVisible()) {
            leaveImmersiveMode();
        }
        return lock;
    }

    @Override
    public void onSystemUiVisibilityChange(int uiVisibility) {
        // Only the hide-navigation bit decides. Fullscreen alone is reported as leaving.
        if ((uiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            listener.onEnterImmersiveMode();
        } else {
            listener.onLeaveImmersiveMode();
        }
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Regaining focus re-enters unless a lock or the visible UI prevents it.
            restoreImmersiveMode(false);
        }
    }

    /**
     * Enters immersive mode again unless the user interface is visible.
     * <p>
     * Set <code>force</code> to <code>true</code> to reset unlock all manual locking from {@link #lockSystemUiVisible()}.
     */
    public void restoreImmersiveMode(boolean force) {
        if (force) {
            // Locks are cleared before the UI visibility check, so a forced call drops them even
            // when it returns early.
            systemUiVisibleLocks.clear();
        }
        if (listener.isUserInterfaceVisible()) {
            return;
        }
        enterImmersiveMode(force);
    }

    /**
     * Sets whether to enable or disable immersive mode. Immersive mode stays disabled in multi-window mode.
     *
     * @param isImmersiveModeEnabled <code>true</code> to enable immersive mode
     * @return <code>true</code> if immersive mode was enabled, <code>false</code> otherwise.
     */
    public boolean setImmersiveModeEnabled(boolean isImmersiveModeEnabled) {
        // Multi-window mode overrides the request. The return value reports the state actually
        // applied.
        if (activity.isInMultiWindowMode()) {
            this.isImmersiveModeEnabled = false;
        } else {
            this.isImmersiveModeEnabled = isImmersiveModeEnabled;
        }

        if (this.isImmersiveModeEnabled) {
            // If on tablet or phone in portrait mode make navigation translucent.
            int immersiveModeFlags = !DeviceUtils.isTablet(activity) && DeviceUtils.isLandscape(activity)
                    ? 0 : WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!DeviceUtils.isLandscape(activity)) {
                    // In portrait, lay out content in the short edges of notched devices.
                    y_2.a(activity.getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                } else {
                    // In landscape, never lay out content in the notch area.
                    y_2.a(activity.getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
                }
            }
            activity.getWindow().addFlags(immersiveModeFlags);

            // Enabling shows the bars with the layout flags. Hiding them is left to
            // enterImmersiveMode().
            setSystemUiVisibility(0);
            // The listener is registered only while enabled, so onEnter and onLeave stop once
            // disabled.
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        } else {
            // Remove the fullscreen and the translucent navigation flags.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
        return this.isImmersiveModeEnabled;
    }

    /**
     * Sets whether to use a translucent navigation bar or not.
     * <p/>
     * Will have no effect if immersive mode is disabled.
     *
     * @param translucent <code>true</code> to enable translucent navigation bar.
     */
    public void setTranslucentNavigationBar(boolean translucent) {
        if (!isImmersiveModeEnabled) {
            return;
        }

        // If on tablet or phone in portrait mode set the translucent view.
        if (!translucent) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else if (DeviceUtils.isTablet(activity) || !DeviceUtils.isLandscape(activity)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Accounts for a call to {@link #lockSystemUiVisible()}.
     */
    public void unlockSystemUiVisible(@NonNull SystemUiVisibleLock lock) {
        // Removing an unknown lock changes nothing. The restore below re-enters only if no locks
        // remain and the UI is hidden.
        systemUiVisibleLocks.remove(lock);
        restoreImmersiveMode(false);
    }

    /**
     * Enter immersive mode manually and optionally ignore {@link #lockSystemUiVisible()}.
     */
    public void enterImmersiveMode(boolean force) {
        // Locks are checked before the enabled state, so a locked call returns without touching
        // anything.
        if (!force && isForceSystemUiVisible()) {
            // Someone forced UI visible, don't do anything.
            return;
        }
        // The set can only be non-empty here when force is true.
        systemUiVisibleLocks.clear();

        if (!isImmersiveModeEnabled) {
            return;
        }
        // This uses non-sticky immersive, so a swipe that reveals the bars clears the hide flags
        // and onLeaveImmersiveMode() follows.
        setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // If we have a tint view simulate ui visibility change.
        if (statusBarTintView != null) {
            // This mirrors leaveImmersiveMode(): the tint view slides up by its own height over
            // 250 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(statusBarTintView, "translationY", //
                    0, -statusBarTintView.getHeight());
            animator.setDuration(250);
            animator.setInterpolator(new AccelerateInterpolator(1.5f));
            animator.start();
        }
    }
}
