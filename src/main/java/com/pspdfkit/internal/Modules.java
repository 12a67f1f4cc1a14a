/*
 * Holds one process-wide instance of each shared SDK service in static fields and hands it out
 * through getters that build it on first use. Every getter and most setters are static
 * synchronized, so they share the class lock and two threads can't both create the same service.
 * Setters let callers swap in their own cache, policy or threading before or after first use.
 * release() tears down the services that hold bitmaps, annotations or policies and nulls them, so
 * the next getter call builds a fresh one.
 */
package com.pspdfkit.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.configuration.policy.DefaultApplicationPolicy;
import com.pspdfkit.internal.analytics.AnalyticsDispatcher;
import com.pspdfkit.internal.annotations.NativeAnnotationCache;
import com.pspdfkit.internal.annotations.clipboard.AnnotationClipboard;
import com.pspdfkit.internal.annotations.shapedetector.ShapeDetector;
import com.pspdfkit.internal.bitmaps.BitmapPool;
import com.pspdfkit.internal.bitmaps.PageBitmapCache;
import com.pspdfkit.internal.jni.NativePageCache;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringDispatcher;
import com.pspdfkit.internal.ui.ActivityServices;
import com.pspdfkit.internal.ui.fonts.SystemFontManager;
import com.pspdfkit.internal.utilities.AndroidIntentCreator;
import com.pspdfkit.internal.utilities.AndroidThreading;
import com.pspdfkit.internal.utilities.ApplicationContextProvider;
import com.pspdfkit.internal.utilities.Features;
import com.pspdfkit.internal.utilities.IntentCreator;
import com.pspdfkit.internal.utilities.MetaData;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.ScopedReadWriteLockStore;
import com.pspdfkit.internal.utilities.Threading;
import com.pspdfkit.internal.views.utils.RenderingPolicy;
import com.pspdfkit.signatures.SignatureBitmapStorage;

import java.util.Collections;
import java.util.List;

/** Retrieves modules used throughout the SDK, can expose API for configuring them. */
public class Modules {

    /**
     * Passed to NativeAnnotationCache.createInstance only when the cache is first built here, so
     * changing it affects caches created afterwards and not one set through
     * setNativeAnnotationCache.
     */
    private static final int NATIVE_ANNOTATION_CACHE_SIZE = 20_000;

    @Nullable private static ActivityServices activityServices;
    @Nullable private static AnalyticsDispatcher analyticsDispatcher;
    @Nullable private static PerformanceMonitoringDispatcher performanceMonitoringDispatcher;
    @Nullable private static NativeAnnotationCache nativeAnnotationCache;
    /**
     * Unlike most fields these are package-visible, so other classes in com.pspdfkit.internal can
     * read or assign them directly without taking the class lock that the getters and setters use.
     */
    @Nullable static Features features;
    @Nullable private static BitmapPool bitmapPool;
    @Nullable private static ScopedReadWriteLockStore documentSourceLockStore;
    @Nullable private static AnnotationClipboard annotationClipboard;
    @Nullable private static SignatureBitmapStorage signatureBitmapStorage;
    @Nullable private static ApplicationPolicy applicationPolicy;
    @Nullable static RenderingPolicy renderingPolicy;
    @Nullable static PageBitmapCache pageBitmapCache;
    @Nullable static IntentCreator intentCreator;
    @Nullable static Threading threading;
    @Nullable static MetaData metaData;
    @Nullable private static SystemFontManager systemFontManager;
    @Nullable private static ShapeDetector shapeDetector;
    /**
     * Plain flag rather than a service; it defaults to false and release() puts it back to false.
     */
    private static boolean fragmentSavedOnConfigChange;

    @NonNull
    public static synchronized ActivityServices getActivityServices() {
        // Lazy creation: the first call builds the instance and every later call returns that same
        // object until something nulls the field.
        if (activityServices == null) {
            activityServices = new ActivityServices();
        }
        return activityServices;
    }

    @NonNull
    public static synchronized AnalyticsDispatcher getAnalytics() {
        // release() only removes the clients from this dispatcher and keeps the instance, so after
        // a release this getter returns the same dispatcher, now with no clients.
        if (analyticsDispatcher == null) {
            analyticsDispatcher = new AnalyticsDispatcher();
        }
        return analyticsDispatcher;
    }

    @NonNull
    public static synchronized AnnotationClipboard getAnnotationClipboard() {
        if (annotationClipboard == null) {
            annotationClipboard = new AnnotationClipboard();
        }
        return annotationClipboard;
    }

    @NonNull
    public static synchronized ApplicationPolicy getApplicationPolicy() {
        // Also covers the case after release() or before setApplicationPolicy: with the field null
        // a new DefaultApplicationPolicy is built and kept, replacing nothing.
        if (applicationPolicy == null) {
            applicationPolicy = new DefaultApplicationPolicy();
        }
        return applicationPolicy;
    }

    @NonNull
    public static synchronized PageBitmapCache getBitmapCache() {
        // This field can become null through release() or setBitmapCache(null), and in both cases
        // the next call builds a new native-backed cache.
        if (pageBitmapCache == null) {
            // Native page cache with a capacity of 15 MB.
            pageBitmapCache =
                    new PageBitmapCache(NativePageCache.create(15728640));
        }
        return pageBitmapCache;
    }

    @NonNull
    public static synchronized BitmapPool getBitmapPool() {
        if (bitmapPool == null) {
            bitmapPool = new BitmapPool();
        }
        return bitmapPool;
    }

    @NonNull
    public static synchronized ScopedReadWriteLockStore getDocumentLockStore() {
        if (documentSourceLockStore == null) {
            documentSourceLockStore = new ScopedReadWriteLockStore();
        }
        return documentSourceLockStore;
    }

    @NonNull
    public static synchronized Features getFeatures() {
        if (features == null) {
            features = new Features();
        }
        return features;
    }

    @NonNull
    public static synchronized IntentCreator getIntentCreator() {
        if (intentCreator == null) {
            // The application context is read from ApplicationContextProvider only at first
            // creation, so the creator keeps whatever context the provider held at that moment;
            // release() does not reset this field.
            intentCreator = new AndroidIntentCreator(ApplicationContextProvider.INSTANCE.getApplicationContext());
        }
        return intentCreator;
    }

    @NonNull
    public static synchronized MetaData getMetaData() {
        if (metaData == null) {
            metaData = new MetaData();
        }
        return metaData;
    }

    @NonNull
    public static synchronized NativeAnnotationCache getNativeAnnotationCache() {
        if (nativeAnnotationCache == null) {
            nativeAnnotationCache =
                    NativeAnnotationCache.createInstance(NATIVE_ANNOTATION_CACHE_SIZE);
        }
        return nativeAnnotationCache;
    }

    /**
     * Returns the last value passed to setPdfFragmentSavedOnConfigChange, or false if it was never
     * set or release() ran since.
     */
    public static synchronized boolean getPdfFragmentSavedOnConfigChange() {
        return fragmentSavedOnConfigChange;
    }

    @NonNull
    public static synchronized PerformanceMonitoringDispatcher getPerformanceMonitoring() {
        if (performanceMonitoringDispatcher == null) {
            performanceMonitoringDispatcher = new PerformanceMonitoringDispatcher();
        }
        return performanceMonitoringDispatcher;
    }

    @NonNull
    public static synchronized RenderingPolicy getRenderingPolicy() {
        if (renderingPolicy == null) {
            renderingPolicy = new RenderingPolicy();
        }
        return renderingPolicy;
    }

    @NonNull
    public static synchronized ShapeDetector getShapeDetector() {
        if (shapeDetector == null) {
            // As with the intent creator, the application context is taken once at creation, and
            // release() leaves this detector in place.
            shapeDetector = new ShapeDetector(ApplicationContextProvider.INSTANCE.getApplicationContext());
        }
        return shapeDetector;
    }

    @NonNull
    public static synchronized SignatureBitmapStorage getSignatureBitmapStorage() {
        if (signatureBitmapStorage == null) {
            signatureBitmapStorage = new SignatureBitmapStorage();
        }
        return signatureBitmapStorage;
    }

    @NonNull
    public static synchronized SystemFontManager getSystemFontManager() {
        if (systemFontManager == null) {
            // Default built with an empty font-name list; it applies only when
            // initializeSystemFontManager was not called first, or after release() cleared the
            // field.
            systemFontManager = new SystemFontManager(Collections.emptyList());
        }
        return systemFontManager;
    }

    @NonNull
    public static synchronized Threading getThreading() {
        if (threading == null) {
            threading = new AndroidThreading();
        }
        return threading;
    }

    public static synchronized void initializeMetadata(@NonNull Context context) {
        // Goes through getMetaData so the MetaData instance is created if needed, which lets this
        // run before any other use of the metadata.
        getMetaData().initializeForceLegacySignaturesFlag(context);
    }

    /** Replaces the system font manager with one built from the given font names. */
    public static synchronized void initializeSystemFontManager(@NonNull List<String> fontNames) {
        // Overwrites any manager already handed out; callers that kept the old reference keep
        // using it.
        systemFontManager = new SystemFontManager(fontNames);
    }

    /**
     * Services that hold bitmaps, annotations or policies are cleared and then nulled, while
     * activity services, performance monitoring, the document lock store, intent creator,
     * threading, metadata and shape detector keep their instances.
     */
    public static synchronized void release() {
        if (analyticsDispatcher != null) {
            analyticsDispatcher.removeAllAnalyticsClients();
        }
        // Calls the synchronized releaseFeatures while already holding the class lock, which works
        // because Java monitors are reentrant.
        releaseFeatures();
        if (pageBitmapCache != null) {
            // Each resource is cleared before its field is nulled, so a caller still holding the
            // old object finds it empty rather than with stale contents.
            pageBitmapCache.clear();
            pageBitmapCache = null;
        }
        if (bitmapPool != null) {
            bitmapPool.clear();
            bitmapPool = null;
        }
        if (nativeAnnotationCache != null) {
            nativeAnnotationCache.clear();
            nativeAnnotationCache = null;
        }
        if (signatureBitmapStorage != null) {
            signatureBitmapStorage.release();
            signatureBitmapStorage = null;
        }
        // Policies need no cleanup call; nulling them makes the getters fall back to fresh default
        // instances.
        applicationPolicy = null;
        renderingPolicy = null;
        // Release the annotations held by the clipboard.
        if ( annotationClipboard != null) {
            annotationClipboard.resetCurrentAnnotations();
            annotationClipboard = null;
        }
        // After this the next getSystemFontManager returns a manager with an empty font list, so
        // any names given to initializeSystemFontManager must be passed again.
        systemFontManager = null;
        fragmentSavedOnConfigChange = false;
    }

    public static synchronized void releaseFeatures() {
        if (features != null) {
            features.release();
            features = null;
        }
    }

    public static synchronized void setApplicationPolicy(@NonNull ApplicationPolicy applicationPolicy) {
        // Rejects null at runtime as well, so getApplicationPolicy never sees a null set here.
        Preconditions.requireArgumentNotNull(applicationPolicy, "applicationPolicy");
        Modules.applicationPolicy = applicationPolicy;
    }

    /**
     * Has no null check: passing null leaves the field empty, and the next getBitmapCache call
     * creates the default native cache.
     */
    public static synchronized void setBitmapCache(PageBitmapCache pageBitmapCache) {
        Modules.pageBitmapCache = pageBitmapCache;
    }

    /**
     * Assigns directly, so a cache set here is the one returned by getNativeAnnotationCache and
     * cleared by release().
     */
    public static void setNativeAnnotationCache(@NonNull final NativeAnnotationCache cache) {
        nativeAnnotationCache = cache;
    }

    public static synchronized void setPdfFragmentSavedOnConfigChange(
            boolean fragmentSavedOnConfigChange) {
        Modules.fragmentSavedOnConfigChange = fragmentSavedOnConfigChange;
    }

    /** Sets the {@link Threading} implementation to be used. */
    public static synchronized void setThreading(@NonNull final Threading threading) {
        Modules.threading = threading;
    }
}
