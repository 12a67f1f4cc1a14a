package com.pspdfkit.internal.utilities;

import android.app.Activity;

import androidx.compose.runtime.internal.StabilityInferred;

import java.lang.ref.WeakReference;

import annotations.NonNull;
import annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class ActivityContextProvider {

    /**
     * The activity context is weakly held to avoid memory leaks.
     * But long-living objects should keep a strong reference to the context
     * otherwise the Activity will be collected when there are no more strong references to it.
     */
    @Nullable
    private static WeakReference<Activity> activityContext = null;

    @NonNull
    public static final ActivityContextProvider INSTANCE = new ActivityContextProvider();

    private ActivityContextProvider() {}

    @Nullable
    public final Activity getActivityContext() {
        // Null before the first set call, and also null once the activity has been collected.
        return activityContext != null ? activityContext.get() : null;
    }

    public final void setActivityContext(@Nullable Activity activity) {
        // Null is still wrapped, so the getter then returns null. Each call replaces the previous
        // holder, so the last activity set wins.
        activityContext = new WeakReference<>(activity);
    }

}
