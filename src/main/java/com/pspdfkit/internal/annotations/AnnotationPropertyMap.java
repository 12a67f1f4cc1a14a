package com.pspdfkit.internal.annotations;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.exceptions.PSPDFKitException;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.fbs.AnnotationProperties;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationManager;
import com.pspdfkit.internal.utilities.OrderedSet;
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Set;

/**
 * An efficient storage for annotation properties and related metadata. This class encapsulates all
 * advanced logic like keeping track of dirty status, metadata, etc. It supports custom property
 * types, they can be added to the map and used for various purposes.
 */
public final class AnnotationPropertyMap {

    /**
     * Callbacks run synchronously while the map's monitor is held, because every caller is
     * synchronized. Listeners therefore block other threads using this map.
     */
    public interface OnPropertyChangeListener {
        /**
         * Called when property is changed (compares by address). Note that this is called very
         * frequently on any change of any property, so implementations of this method should
         * be fast.
         *
         * @param key      Key for property that changed.
         * @param oldValue Old property value.
         * @param newValue New property value.
         */
        void onPropertyChanged(int key, @Nullable Object oldValue, @Nullable Object newValue);
    }

    /**
     * Starting capacity of the dirty-key set only; the set is not limited to this size.
     */
    private static final int DIRTY_FIELDS_INITIAL_SIZE = 50;

    /**
     * Whether property names should be used when logging the map instead of only ids.
     * This should only be enabled during debugging.
     */
    private static boolean logPropertyNames = false;

    @NonNull private final SparseArrayCompat<Object> propertiesMap;
    @NonNull private final OrderedSet<Integer> dirtyFields;
    private boolean isModified;
    private boolean isUpdatingFromNative;
    @Nullable private OnPropertyChangeListener propertyChangeListener;

    /**
     * Create a new annotation property map.
     */
    public AnnotationPropertyMap() {
        this.propertiesMap = new SparseArrayCompat<>();
        this.dirtyFields = new OrderedSet<>(DIRTY_FIELDS_INITIAL_SIZE);
        this.isModified = false;
    }

    /**
     * Create a new annotation property map. This
     * will not flag the map as modified or dirty.
     */
    public AnnotationPropertyMap(@NonNull AnnotationPropertyMap other) {
        // Only the properties are copied. Dirty keys, the modified flag and the listener start
        // fresh. SparseArrayCompat.clone is shallow, so the value objects are shared with the
        // other map.
        this.propertiesMap = other.propertiesMap.clone();
        this.dirtyFields = new OrderedSet<>(DIRTY_FIELDS_INITIAL_SIZE);
        this.isModified = false;
    }

    /**
     * Create a new annotation property map.
     */
    private AnnotationPropertyMap(
            @NonNull SparseArrayCompat<Object> propertiesMap,
            @NonNull OrderedSet<Integer> dirtyFields,
            boolean modified) {
        this.propertiesMap = propertiesMap;
        this.dirtyFields = dirtyFields;
        this.isModified = modified;
    }

    /**
     * Create a new annotation property map with a property change listener. This
     * will not flag the map as modified or dirty.
     */
    public AnnotationPropertyMap(@NonNull OnPropertyChangeListener onPropertyChangeListener) {
        // The listener is attached after construction, so creating the map fires no callbacks.
        this();
        propertyChangeListener = onPropertyChangeListener;
    }

    /**
     * Compare changes in properties and notify observers.
     */
    private void compareMapsForPropertyChanges(@NonNull AnnotationPropertyMap oldMap, @NonNull AnnotationPropertyMap newMap) {
        // Only keys present in newMap are visited. A key that exists only in oldMap produces no
        // callback. Nothing is reported during a native sync.
        if (propertyChangeListener != null && !isUpdatingFromNative) {
            for (int i = 0, l = newMap.propertiesMap.size(); i < l; i++) {
                // Values are compared by address, not with equals().
                final int key = newMap.propertiesMap.keyAt(i);
                final Object oldValue = oldMap.propertiesMap.get(key);
                final Object newValue = newMap.propertiesMap.get(key);
                // Comparison is by reference. Two distinct but equal objects, such as two
                // separately boxed equal Floats, still fire a callback.
                if (oldValue != newValue) {
                    propertyChangeListener.onPropertyChanged(key, oldValue, newValue);
                }
            }
        }
    }

    /**
     * Generate string with all properties in the map.
     */
    private String propertiesToString() {
        int propCount = propertiesMap.size();
        // The map's own toString is used when friendly names are disabled or the map is empty.
        if (!logPropertyNames || propCount <= 0) {
            return propertiesMap.toString();
        } else {
            // Capacity is estimated at 28 chars per entry, so 10 properties reserve 280.
            final StringBuilder sb = new StringBuilder(propCount * 28);
            sb.append('{');
            for (int i = 0; i < propCount; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(AnnotationPropertyConstants.friendlyName(propertiesMap.keyAt(i)));
                sb.append('=');
                sb.append(propertiesMap.valueAt(i));
            }
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * A null value removes the key, so the map never stores null. Nulling an absent key is a full
     * no-op and is not marked dirty.
     */
    private synchronized void putValueOrRemoveIfNull(int key, @Nullable Object value) {
        Object oldValue = propertiesMap.get(key);
        if (oldValue == null && value == null) {
            return;
        }

        if (value == null) {
            propertiesMap.remove(key);
        } else {
            propertiesMap.put(key, value);
        }
        // Writes made during a native sync are neither marked dirty nor reported, so values just
        // read from native are not sent back.
        if (!isUpdatingFromNative) {
            dirtyFields.add(key);
            isModified = true;

            // Storing the same instance again still marks the key dirty and the map modified, but
            // skips the callback.
            if (propertyChangeListener != null && oldValue != value) {
                propertyChangeListener.onPropertyChanged(key, oldValue, value);
            }
        }
    }

    /**
     * Reset the dirty state and the modified state of the property map.
     */
    public synchronized void clearModified() {
        dirtyFields.clear();
        isModified = false;
    }

    public synchronized boolean containsKey(int key) {
        // Stored values are never null, so this is a pure presence test.
        return propertiesMap.get(key) != null;
    }

    @Override
    public boolean equals(Object o) {
        return equals(o, null);
    }

    /**
     * Get a property from the map. This method does type checking on the property value
     * and throws an exception if the property can't be cast to the requested type.
     *
     * @param key  The id of the property.
     * @param type Class object that will be used to cast the value.
     */
    @Nullable
    public synchronized <T> T get(int key, @NonNull Class<T> type) {
        Object value = propertiesMap.get(key);

        if (value == null) {
            return null;
        } else if (type.isInstance(value)) {
            return type.cast(value);
        } else {
            throw new IllegalArgumentException("Property with key " + key + " is not a " + type.getName());
        }
    }

    @Nullable
    public Boolean getBoolean(int key) {
        return get(key, Boolean.class);
    }

    @Nullable
    public Date getDate(int key) {
        return get(key, Date.class);
    }

    @NonNull
    OrderedSet<Integer> getDirtyFields() {
        // This is the live set, not a copy. Changes made through it affect the map's dirty state.
        return dirtyFields;
    }

    @Nullable
    public Float getFloat(int key) {
        return get(key, Float.class);
    }

    @Nullable
    public Integer getInteger(int key) {
        return get(key, Integer.class);
    }

    @Nullable
    public String getString(int key) {
        return get(key, String.class);
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (int i = 0, propCount = propertiesMap.size(); i < propCount; i++) {
            // SparseArrayCompat keeps keys sorted, so maps with the same entries hash identically
            // regardless of insertion order.
            result = 37 * result + propertiesMap.keyAt(i);
            result = 37 * result + (propertiesMap.valueAt(i) == null ? 0 : propertiesMap.valueAt(i).hashCode());
        }
        return result;
    }

    public synchronized boolean isDirty() {
        // Dirty means "not yet pushed to native" and is cleared by a successful sync. wasModified
        // stays true until clearModified.
        return !dirtyFields.isEmpty();
    }

    public void put(int key, @Nullable Date value) {
        // Every non-null put stores a new ImmutableDate, so the listener fires even for an equal
        // date.
        putValueOrRemoveIfNull(key, value == null ? null : new ImmutableDate(value));
    }

    /**
     * Removes a property from tracking. This will also remove the property state from the
     * dirty fields list and the underlying properties dictionary.
     *
     * @param key The id of the property.
     */
    public synchronized void removeKey(int key) {
        // Dropping the key from the dirty set means the removal itself is not pushed by the next
        // native sync. The modified flag and the listener are left untouched.
        propertiesMap.remove(key);
        dirtyFields.remove(Integer.valueOf(key));
    }

    /**
     * Set the property change listener directly in case it can't be passed as a constructor param. For example in POJO.
     */
    public void setOnPropertyChangeListener(@Nullable OnPropertyChangeListener propertyChangeListener) {
        this.propertyChangeListener = propertyChangeListener;
    }

    /**
     * Replace the current property map with another.
     *
     * @param other The property map that the current instance should copy.
     */
    public synchronized void setProperties(@NonNull AnnotationPropertyMap other) {
        // Changes are reported before the contents are replaced, while this map still holds the
        // old values.
        compareMapsForPropertyChanges(this, other);

        // The contents are replaced wholesale. Dirty keys and the modified flag are left as they
        // were.
        propertiesMap.clear();
        for (int i = 0, l = other.propertiesMap.size(); i < l; i++) {
            final int key = other.propertiesMap.keyAt(i);
            propertiesMap.put(key, other.propertiesMap.get(key));
        }
    }

    /**
     * Same as {@link #setProperties(AnnotationPropertyMap)} , but keeps all new properties dirty.
     * Use this to mark an annotation with all its properties dirty so they'll be synced back to native.
     */
    public synchronized void setPropertiesDirty(@NonNull AnnotationPropertyMap other) {
        // Existing dirty keys are kept. If other is empty, the map is cleared but nothing is
        // marked dirty or modified.
        compareMapsForPropertyChanges(this, other);

        propertiesMap.clear();
        for (int i = 0, l = other.propertiesMap.size(); i < l; i++) {
            final int key = other.propertiesMap.keyAt(i);
            propertiesMap.put(key, other.propertiesMap.get(key));

            // All properties should be seen as dirty.
            dirtyFields.add(key);
            isModified = true;
        }
    }

    /**
     * Forces the key into the next native sync without changing its value.
     */
    public synchronized void setPropertyDirty(int id) {
        dirtyFields.add(id);
        isModified = true;
    }

    public void put(int key, @Nullable Object value) {
        putValueOrRemoveIfNull(key, value);
    }

    /**
     * Take all metadata from native annotation and apply on top of the current properties map.
     */
    public synchronized void syncPropertiesFromNativeAnnotation(@NonNull NativeAnnotationManager annotationManager,
                                                                @NonNull NativeAnnotation nativeAnnotation) {
        // Disable observing while updating.
        isUpdatingFromNative = true;
        try {

        // A null result aborts the sync with an exception instead of applying partial data.
        final byte[] fileBuf = annotationManager.getProperties(nativeAnnotation);
        if (fileBuf == null) {
            throw new PSPDFKitException(
                    String.format(
                            "Couldn't fetch properties for annotation %s: %s", nativeAnnotation, nativeAnnotation.getAnnotationId()));
        }
        final ByteBuffer bytebuf = ByteBuffer.wrap(fileBuf);
        // The native bytes are a flatbuffer whose root table is AnnotationProperties.
        final AnnotationProperties properties = AnnotationProperties.getRootAsAnnotationProperties(bytebuf);
        final AnnotationFlatbufferReader metadata = AnnotationFlatbufferReader.readFrom(properties);
        metadata.writeTo(this);
        } finally {
            isUpdatingFromNative = false;
        }
    }

    /**
     * The lock order is fixed, provider first and then this map. Any code taking both locks must
     * use the same order to avoid deadlock. Returns true only when dirty properties were sent.
     */
    public boolean syncPropertiesToNativeAnnotation(@NonNull AnnotationProviderImpl providerImpl, @NonNull NativeAnnotation nativeAnnotation) {
        // Lock the provider first, then this map.
        synchronized (providerImpl) {
            synchronized (this) {
                // With nothing dirty, there is no native call and no license check, and the method
                // returns false.
                if (!dirtyFields.isEmpty()) {
                    final boolean isLicensed = Modules.getFeatures().canEditAnnotationsOrSignaturesWithLicense();

                    if (!isLicensed) {
                        throw new InvalidPSPDFKitLicenseException("Your license does not allow annotation editing.");
                    }

                    // Deleted and updated properties go into separate finished buffers. Both are
                    // derived from the current dirty keys before those keys are cleared.
                    final FlatBufferBuilder deletedPropertiesBuilder = new FlatBufferBuilder();
                    deletedPropertiesBuilder.finish(AnnotationFlatbufferWriter.readFrom(this).writeDeletedPropertiesTo(deletedPropertiesBuilder));

                    FlatBufferBuilder updatedPropertiesBuilder = new FlatBufferBuilder();
                    updatedPropertiesBuilder.finish(AnnotationFlatbufferWriter.readFrom(this).writeUpdatedPropertiesTo(updatedPropertiesBuilder));
                    final RectF boundingBox =
                            providerImpl.setProperties(
                                    nativeAnnotation,
                                    updatedPropertiesBuilder.sizedByteArray(),
                                    deletedPropertiesBuilder.sizedByteArray());

                    // Update the new bounding box (property 9); property 8 holds the modification date.
                    if (boundingBox != null) {
                        // This writes directly, bypassing putValueOrRemoveIfNull, so the native
                        // results are not marked dirty or reported to the listener.
                        propertiesMap.put(9, boundingBox);
                    }
                    propertiesMap.put(8, new Date());

                    // Clear all dirty fields.
                    dirtyFields.clear();

                    return true;
                }

                return false;
            }
        }
    }

    /**
     * Generate string with all properties in the map.
     */
    @Override
    @NonNull
    public String toString() {
        return "AnnotationPropertyMap{" + propertiesToString() + '}';
    }

    public synchronized boolean wasModified() {
        return isModified;
    }

    /**
     * Sizes are compared before ignored keys are skipped, so an ignored key present in only one
     * map still makes the maps unequal.
     */
    public boolean equals(final Object o, @Nullable final Set<Integer> ignoredProperties) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AnnotationPropertyMap)) {
            return false;
        }

        final AnnotationPropertyMap propertiesMap = (AnnotationPropertyMap) o;

        if (this.propertiesMap.size() != propertiesMap.propertiesMap.size()) {
            return false;
        }

        for (int i = 0; i < this.propertiesMap.size(); i++) {
            final int key = this.propertiesMap.keyAt(i);

            if (ignoredProperties != null && ignoredProperties.contains(key)) {
                continue;
            }

            // This covers the same instance, or the key absent from both maps.
            if (this.propertiesMap.get(key) == propertiesMap.propertiesMap.get(key)) {
                continue;
            }

            if (this.propertiesMap.get(key) == null && propertiesMap.propertiesMap.get(key) != null) {
                return false;
            }

            // The left value is never null here, because this map stores no nulls. A missing right
            // value makes equals return false.
            if (!this.propertiesMap.get(key).equals(propertiesMap.propertiesMap.get(key))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Get a property from the map. This method does type checking on the property value
     * and throws an exception if the property can't be cast to the requested type.
     *
     * @param key          The id of the property.
     * @param defaultValue Return this value if the property is not set.
     */
    @NonNull
    public Boolean getBoolean(int key, boolean defaultValue) {
        return get(key, Boolean.class, defaultValue);
    }

    /**
     * Get a property from the map. This method does type checking on the property value
     * and throws an exception if the property can't be cast to the requested type.
     *
     * @param key          The id of the property.
     * @param defaultValue Return this value if the property is not set.
     */
    @NonNull
    public Date getDate(int key, @NonNull Date defaultValue) {
        return get(key, Date.class, defaultValue);
    }

    /**
     * Get a property from the map. This method does type checking on the property value
     * and throws an exception if the property can't be cast to the requested type.
     *
     * @param key          The id of the property.
     * @param defaultValue Return this value if the property is not set.
     */
    @NonNull
    public Float getFloat(int key, float defaultValue) {
        return get(key, Float.class, defaultValue);
    }

    /**
     * Get a property from the map. This method does type checking on the property value
     * and throws an exception if the property can't be cast to the requested type.
     *
     * @param key          The id of the property.
     * @param defaultValue Return this value if the property is not set.
     */
    @NonNull
    public Integer getInteger(int key, int defaultValue) {
        return get(key, Integer.class, defaultValue);
    }

    /**
     * Get a property from the map. This method does type checking on the property value
     * and throws an exception if the property can't be cast to the requested type.
     *
     * @param key          The id of the property.
     * @param defaultValue Return this value if the property is not set.
     */
    @NonNull
    public String getString(int key, @NonNull String defaultValue) {
        return get(key, String.class, defaultValue);
    }

    /**
     * Get a property from the map. This method does type checking on the property value
     * and throws an exception if the property can't be cast to the requested type.
     *
     * @param key          The id of the property.
     * @param type         Class object that will be used to cast the value.
     * @param defaultValue Return this value if the property is not set.
     */
    @NonNull
    public synchronized <T> T get(int key, @NonNull Class<T> type, @NonNull T defaultValue) {
        // The default is returned only when the key is absent. A value of the wrong type still
        // throws.
        Object value = propertiesMap.get(key);

        if (value == null) {
            return defaultValue;
        } else if (type.isInstance(value)) {
            return type.cast(value);
        } else {
            throw new IllegalArgumentException("Property with key " + key + " is not a " + type.getName());
        }
    }
}
