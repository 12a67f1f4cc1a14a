/*
 * Maps each activity to a table of services keyed by class, holding activities as weak map keys
 * and services through WeakReference, so the registry by itself keeps neither alive.
 * registerService creates an activity's table on first use and replaces any earlier service of the
 * same class. getService returns the live service, or removes a missing or cleared entry and
 * returns null. release drops an activity's whole table, and unregisterService searches every
 * table for the exact instance.
 */
package com.pspdfkit.internal.ui;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps weak references to services registered per activity.
 */
public class ActivityServices {

    /**
     * An activity's table disappears on its own once the activity is garbage collected.
     */
    private final WeakHashMap<Activity, Map<Class, WeakReference<Object>>> registeredServices = new WeakHashMap<>(2);

    @Nullable
    public <T> T getService(@NonNull Activity activity, Class<T> serviceClass) {
        Map<Class, WeakReference<Object>> classWeakReferenceMap = registeredServices.get(activity);
        if (classWeakReferenceMap != null) {
            WeakReference<Object> reference = classWeakReferenceMap.get(serviceClass);

            Object service = reference != null ? reference.get() : null;
            if (service != null) {
                return (T) service;
            } else {
                // Removing the cleared entry keeps stale references from piling up; removing an
                // absent key does nothing.
                classWeakReferenceMap.remove(serviceClass);
            }
        }
        return null;
    }

    public <T> void registerService(@NonNull Activity activity, @NonNull T service, Class<T> serviceClass) {
        Map<Class, WeakReference<Object>> classWeakReferenceMap = registeredServices.get(activity);
        if (classWeakReferenceMap == null) {
            classWeakReferenceMap = new HashMap<>();
            registeredServices.put(activity, classWeakReferenceMap);
        }
        // A second registration under the same class overwrites the first for this activity.
        classWeakReferenceMap.put(serviceClass, new WeakReference<Object>(service));
    }

    public void release(@NonNull Activity activity) {
        registeredServices.remove(activity);
    }

    public void unregisterService(@NonNull Object service) {
        Iterable<Map<Class, WeakReference<Object>>> maps = registeredServices.values();

        // iterate through all activities
        for (Map<Class, WeakReference<Object>> classWeakReferenceMap : maps) {
            Set<Map.Entry<Class, WeakReference<Object>>> entries = classWeakReferenceMap.entrySet();
            // iterate through the map of this activity and try to find the registered service,
            // so we can remove it.
            Class classToRemove = null;
            for (Map.Entry<Class, WeakReference<Object>> entry : entries) {
                if (entry.getValue() == null) {
                    continue;
                }

                Object object = entry.getValue().get();
                // Services are matched by identity, not equals.
                if (object == service) {
                    classToRemove = entry.getKey();
                    break;
                }
            }
            if (classToRemove != null) {
                classWeakReferenceMap.remove(classToRemove);
                // The search stops at the first match, so the same instance registered under
                // another class or activity stays registered.
                break;
            }
        }
    }
}
