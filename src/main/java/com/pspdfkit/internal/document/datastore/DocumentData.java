/*
 * Provides typed key-value access to one native document data object. Every method is synchronized
 * on this wrapper, so calls through the same instance run one at a time. Methods taking a key
 * check it with Preconditions before delegating to nativeData. Scalar getters turn a missing value
 * into a caller-supplied or zero default. List putters pass their list through
 * Utilities.listToArrayList first.
 */
package com.pspdfkit.internal.document.datastore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.jni.NativeDocumentData;
import com.pspdfkit.internal.jni.NativeDocumentDataStore;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.Utilities;

import java.util.List;

public class DocumentData {

    @NonNull
    private final NativeDocumentData nativeData;

    @NonNull
    private final NativeDocumentDataStore nativeDataStore;

    /**
     * Package-private, so only code in the datastore package creates these wrappers.
     */
    DocumentData(@NonNull NativeDocumentDataStore nativeDataStore, @NonNull NativeDocumentData nativeData) {
        this.nativeDataStore = nativeDataStore;
        this.nativeData = nativeData;
    }

    public synchronized void clear() {
        this.nativeData.clear();
    }

    public synchronized void clearValue(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        this.nativeData.clearKey(key);
    }

    public synchronized float getFloat(@NonNull String key) {
        // Defaults to 0.0f, so a missing key and a stored 0.0f read the same. Use the two-argument
        // overload to tell them apart.
        return getFloat(key, 0.0f);
    }

    @Nullable
    public synchronized List<Float> getFloatList(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        // Returns whatever the native layer gives; null is allowed here, unlike the scalar
        // getters, which apply a default.
        return this.nativeData.getFloatList(key);
    }

    public synchronized int getInt(@NonNull String key) {
        return getInt(key, 0);
    }

    @Nullable
    public synchronized List<Integer> getIntList(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        return this.nativeData.getIntList(key);
    }

    @NonNull
    public synchronized List<String> getKeys() {
        return this.nativeData.getKeys();
    }

    @Nullable
    public synchronized String getString(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        return this.nativeData.getString(key);
    }

    @Nullable
    public synchronized List<String> getStringList(@NonNull String key) {
        Preconditions.requireArgumentNotNull(key, "key");
        return this.nativeData.getStringList(key);
    }

    public synchronized void putFloat(@NonNull String key, float value) {
        Preconditions.requireArgumentNotNull(key, "key");
        this.nativeData.putFloat(key, value);
    }

    public synchronized void putFloatList(@NonNull String key, @Nullable List<Float> value) {
        Preconditions.requireArgumentNotNull(key, "key");
        // The value may be null; it goes through Utilities.listToArrayList before reaching the
        // native layer.
        this.nativeData.putFloatList(key, Utilities.listToArrayList(value));
    }

    public synchronized void putInt(@NonNull String key, int value) {
        Preconditions.requireArgumentNotNull(key, "key");
        this.nativeData.putInt(key, value);
    }

    public synchronized void putIntList(@NonNull String key, @Nullable List<Integer> value) {
        Preconditions.requireArgumentNotNull(key, "key");
        this.nativeData.putIntList(key, Utilities.listToArrayList(value));
    }

    public synchronized void putString(@NonNull String key, @Nullable String value) {
        Preconditions.requireArgumentNotNull(key, "key");
        // A null value is passed straight to the native layer.
        this.nativeData.putString(key, value);
    }

    public synchronized void putStringList(@NonNull String key, @Nullable List<String> value) {
        Preconditions.requireArgumentNotNull(key, "key");
        this.nativeData.putStringList(key, Utilities.listToArrayList(value));
    }

    public synchronized float getFloat(@NonNull String key, float defaultValue) {
        Preconditions.requireArgumentNotNull(key, "key");
        // A null boxed Float means no value is stored. For example, getFloat("k", 1.5f) returns
        // 1.5 in that case.
        Float value = this.nativeData.getFloat(key);
        if (value != null) {
            return value.floatValue();
        }
        return defaultValue;
    }

    public synchronized int getInt(@NonNull String key, int defaultValue) {
        Preconditions.requireArgumentNotNull(key, "key");
        // Same pattern as getFloat: a null result from nativeData yields defaultValue, and
        // getInt(key) uses 0.
        Integer value = this.nativeData.getInt(key);
        if (value != null) {
            return value.intValue();
        }
        return defaultValue;
    }
}
