package com.pspdfkit.internal.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;

import com.pspdfkit.exceptions.InvalidThemeException;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.exceptions.Exceptions;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import functions.Predicate;

/**
 * Various convenience and other utility functions.
 */
public class Utilities {
    private static final String LOG_TAG = "PSPDF.Utilities";

    /**
     * The comparator interface to compare a list element and an int key.
     *
     * @param <T> The type of list elements.
     */
    public interface KeyComparator<T> {
        /**
         * Compares two arguments, the first a list object, and the second is the chosen key. The result
         * is negative integer, zero, or a positive integer value if the list item lesser than, equal to,
         * or greater than the key.
         *
         * @param object The list object to compare with the key.
         * @param key    The key to compare with the list item.
         * @return Negative integer, zero, or a positive integer if the list item is lesser than, equal to,
         * or greater than the key, respectively.
         */
        int compare(@NonNull T object, int key);
    }

    /**
     * A type-safe entry for the unmodifiable map builder.
     *
     * @param <K> The type of the key.
     * @param <V> The type of the value.
     */
    public static class MapEntry<K, V> {
        public final K key;
        public final V value;

        /**
         * Creates a new Map entry.
         */
        public MapEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        public static <K, V> MapEntry<K, V> put(K key, V value) {
            return new MapEntry<>(key, value);
        }
    }

    /**
     * Null until the first isRunningTest call. Reads and the one-time initialisation happen inside
     * that synchronized method.
     */
    private static AtomicBoolean isRunningTest;

    /**
     * Searches the specified list for the specified key using the binary search algorithm.
     * The list must be sorted into ascending order.
     *
     * @param list The list to be searched.
     * @param key  The value to be searched for.
     * @return If the search key is contained in the list, its index. If the key is not found, then it returns a
     * negative value that can be used to insert a proper object into the list at the position
     * -(return + 1). For example if returned value is -1, then it means the index will be 0. This
     * way the new list will be still sorted into ascending order.
     */
    public static <T> int binarySearchForKey(@NonNull final List<T> list, final int key, final KeyComparator<T> comparator) {
        // An empty list returns -1, meaning insertion point 0.
        if (list.isEmpty()) {
            return -1;
        }

        if (list instanceof RandomAccess) {
            int low = 0;
            int high = list.size() - 1;
            int mid = 0;
            // Never read before being set, because the list is non-empty and the loop runs at
            // least once.
            int result = 1;

            while (low <= high) {
                mid = (low + high) >>> 1;
                final T midVal = list.get(mid);
                result = comparator.compare(midVal, key);

                if (result < 0) {
                    low = mid + 1;
                } else if (result == 0) {
                    return mid;
                } else {
                    high = mid - 1;
                }
            }

            // The mid will be pointing to the last index we could search in and the result is 1, 0, or -1.
            return -mid - (result <= 0 ? 2 : 1);
        } else {
            // For non-RandomAccess lists we're using iterators instead of indexed access.
            final ListIterator<T> it = list.listIterator();
            // Linear scan. With duplicate keys it returns the first match, while the binary branch
            // may return any matching index.
            while (it.hasNext()) {
                final int result = comparator.compare(it.next(), key);
                if (result == 0) {
                    // After next(), previousIndex() is the index of the element just compared.
                    return it.previousIndex();
                } else if (result > 0) {
                    return -it.previousIndex() - 1;
                }
            }
            // Every element is smaller than the key, so the insertion point is the list size.
            return -list.size() - 1;
        }
    }

    /**
     * A workaround to check if a theme that is used is safe to use with our views. Library views aren't
     * designed to be used with themes with those values not set.
     * <p>
     * If an unsafe theme will be used the exception will be thrown.
     *
     * @param context The context used to check for a theme.
     */
    @SuppressLint("PrivateResource")
    public static void checkForValidTheme(@NonNull final Context context) {
        final TypedArray atts = context.obtainStyledAttributes(R.styleable.AppCompatTheme);

        // Check that the theme disables the decor window action bar.
        final boolean windowActionBar = atts.getBoolean(R.styleable.AppCompatTheme_windowActionBar, true);
        final boolean windowNoTitle = atts.getBoolean(R.styleable.AppCompatTheme_windowNoTitle, false);
        if (windowActionBar || !windowNoTitle) {
            atts.recycle();
            throw new InvalidThemeException("The theme used by the provided context does not disable the decor window action bar. "
                + "Please use a theme that sets 'windowActionBar' to false and 'windowNoTitle' to true (e.g. Theme.AppCompat.NoActionBar) "
                + "or define those values in your custom theme and apply it to the context.");
        }
        // Check that colors are set (colorPrimary, colorPrimaryDark, and colorAccent).
        final boolean colorsAreSet = atts.hasValue(R.styleable.AppCompatTheme_colorPrimary)
            && atts.hasValue(R.styleable.AppCompatTheme_colorPrimaryDark)
            && atts.hasValue(R.styleable.AppCompatTheme_colorAccent);

        if (!colorsAreSet) {
            atts.recycle();
            throw new InvalidThemeException("The theme used by the provided context does not specify values for theme color attributes. "
                + "Please use a Theme.AppCompat.NoActionBar theme and define your colors for the colorPrimary, colorPrimaryDark, "
                + "and colorAccent attributes.");
        }

        atts.recycle();
    }

    /**
     * Some rotation values are forbidden as they are not supported by the library.
     *
     * @param rotation Page rotation in degrees.
     */
    public static void checkPageRotationIsAllowed(final int rotation) {
        // Only these exact values pass. Equivalent angles such as 360 or -90 throw.
        switch (rotation) {
            case 0:
            case 90:
            case 180:
            case 270:
                break;
            default: {
                throw new IllegalArgumentException(String.format("Illegal page rotation: %d. Page rotation may be one the following: %d, %d, %d, %d", rotation, 0, 90,
                    180, 270));
            }
        }
    }

    /**
     * Creates a copy of the list. If list is null, null will be returned.
     *
     * @param list List to copy.
     * @return The new list that is a copy of the provided list or {@code null} if provided list is {@code null}.
     */
    @Nullable
    public static <T> List<T> copyOrNull(@Nullable final List<T> list) {
        if (list == null) {
            return null;
        }
        // Shallow copy: the elements themselves are shared with the input.
        return new ArrayList<>(list);
    }

    /**
     * A null safe equality helper.
     */
    public static boolean equals(@Nullable Object o1, @Nullable Object o2) {
        // Both null counts as equal. Otherwise o1.equals decides.
        return (o1 == o2) || (o1 != null && o1.equals(o2));
    }

    /**
     * Returns the first item of the list or {@code null} if the list is null or empty.
     */
    @Nullable
    public static <T> T firstOrNull(@Nullable List<T> list) {
        if (list == null) {
            return null;
        }
        if (list.size() < 1) {
            return null;
        }
        return list.get(0);
    }

    @NonNull
    public static <T> T getLastElementOrDefault(@NonNull Set<T> set, @NonNull T defaultElement) {
        if (set.isEmpty()) {
            return defaultElement;
        }

        // "Last" means last in the set's iteration order. The whole set is iterated to reach it.
        T lastElement = set.iterator().next();
        for (T last : set) {
            lastElement = last;
        }

        return lastElement;
    }

    public static boolean isRobolectric() {
        return Objects.equals(Build.DEVICE, "robolectric");
    }

    /**
     * Will check if this is running in a test context.
     * Currently this means if the Espresso framework is present in classpath.
     * We shouldn't put any condition or test code that depends on this method,
     * the only proper case of using this is the logging - in order to silence the SDK.
     */
    public static synchronized boolean isRunningTest() {
        // The class lookup runs once. Later calls return the cached result.
        if (isRunningTest == null) {
            boolean isRunningTest;
            try {
                Class.forName("androidx.test.espresso.Espresso");
                isRunningTest = true;
            } catch (ClassNotFoundException e) {
                isRunningTest = false;
            }
            Utilities.isRunningTest = new AtomicBoolean(isRunningTest);
            return isRunningTest;
        }
        return isRunningTest.get();
    }

    /**
     * Returns i-th item of the list or {@code null} if the list is null or index is out of bounds.
     */
    @Nullable
    public static <T> T itemOrNull(@Nullable List<T> list, @IntRange(from = 0) int index) {
        if (list == null) {
            return null;
        }
        // The index must be non-negative per the annotation. Only indexes past the end return null
        // instead of throwing.
        if (list.size() <= index) {
            return null;
        }
        return list.get(index);
    }

    /**
     * Returns the list if it isn't <code>null</code>. If it is <code>null</code>, returns an empty list.
     */
    @NonNull
    public static <T> List<T> listOrEmpty(@Nullable List<T> list) {
        // A non-null list is returned as the same instance. The empty fallback cannot be modified.
        return list == null ? Collections.<T>emptyList() : list;
    }

    public static <T> ArrayList<T> listToArrayList(@Nullable List<T> list) {
        if (list == null) {
            return null;
        }
        // An ArrayList, subclasses included, is returned as the same instance, so later changes
        // affect the caller's list. Anything else is copied.
        return list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<>(list);
    }

    @Nullable
    public static <K, V> HashMap<K, V> mapToHashMap(@Nullable Map<K, V> map) {
        if (map == null) {
            return null;
        }
        // A HashMap, including subclasses, is returned as the same instance. Other maps are
        // copied.
        return map instanceof HashMap ? (HashMap<K, V>) map : new HashMap<>(map);
    }

    /**
     * Takes a list of numbers and subtracts the first value from each of them, so that they start at zero.
     *
     * @param ns A list of numbers
     */
    public static List<Long> normalize(@Nullable List<Long> ns) {
        if (ns == null) {
            return null;
        }

        List<Long> offsetBarcodes = new ArrayList<>(ns.size());
        if (ns.size() > 0) {
            Long min = ns.get(0);
            for (int i = 0; i < ns.size(); i++) {
                offsetBarcodes.add(ns.get(i) - min);
            }
        }
        return offsetBarcodes;
    }

    /**
     * Remove from {@code collection} the first element that satisfied the predicate {@code condition}
     *
     * @param collection The collections to remove from
     * @param condition  The predicate condition
     * @param <T>        The type of the predicate
     * @return {@code true} if any element was removed
     */
    public static <T> boolean removeIf(@NonNull Collection<? extends T> collection, Predicate<? super T> condition) {
        Iterator<? extends T> each = collection.iterator();
        while (each.hasNext()) {
            boolean conditionResult = false;
            try {
                conditionResult = condition.test(each.next());
            } catch (Throwable e) {
                throw Exceptions.propagate(e);
            }

            if (conditionResult) {
                each.remove();
                return true;
            }
        }

        return false;
    }

    /**
     * Closes an object swallowing any thrown exceptions.
     *
     * @param closable Closable object.
     */
    public static void safelyClose(@Nullable Closeable closable) {
        // Catches every Throwable, Errors included, and only logs it.
        try {
            if (closable != null) {
                closable.close();
            }
        } catch (Throwable t) {
            PdfLog.i(LOG_TAG, "Awaiting for safe closing failed and the exception was ignored.");
        }
    }

    /**
     * Sets a given flag value for the specified enum set.
     *
     * @param enumSet Set to change value to.
     * @param value   Set the value of the specified item.
     * @param enabled If the value in item should be set or not.
     * @param <T>     Any enum type.
     */
    public static <T extends Enum<T>> void setFlag(final @NonNull EnumSet<T> enumSet, final @NonNull T value, final boolean enabled) {
        // Makes the set's membership of value match enabled. Repeated calls with the same
        // arguments leave the set unchanged.
        if (enabled) {
            if (!enumSet.contains(value)) {
                enumSet.add(value);
            }
        } else {
            if (enumSet.contains(value)) {
                enumSet.remove(value);
            }
        }
    }

    @Nullable
    public static <T> HashSet<T> setToHashSet(@Nullable Set<T> set) {
        if (set == null) {
            return null;
        }
        // A HashSet, including subclasses, is returned as the same instance. Other sets are
        // copied.
        return set instanceof HashSet ? (HashSet<T>) set : new HashSet<>(set);
    }

    /**
     * Null-safe string equality check.
     *
     * @return true if strings are equal or both are null or empty, false otherwise.
     */
    public static boolean stringsEquals(@Nullable final String s1, @Nullable final String s2) {
        // && binds before ||, so null and "" compare equal. Example: stringsEquals(null, "") is
        // true.
        return TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2) || s1 != null && s1.equals(s2);
    }

    public static <T> ArrayList<T> toArrayList(@Nullable T item) {
        // A null item gives null, not an empty list.
        if (item == null) {
            return null;
        }
        ArrayList<T> tArrayList = new ArrayList<>(1);
        tArrayList.add(item);
        return tArrayList;
    }

    public static Float[] toBoxedArray(@Nullable float[] array) {
        if (array == null) {
            return null;
        }

        Float[] boxedArray = new Float[array.length];
        for (int i = 0; i < array.length; i++) {
            boxedArray[i] = array[i];
        }
        return boxedArray;
    }

    public static List<Integer> toBoxedList(@Nullable int[] array) {
        if (array == null) {
            return null;
        }

        List<Integer> boxedList = new ArrayList<>(array.length);
        for (int number : array) {
            boxedList.add(number);
        }
        return boxedList;
    }

    public static List<Float> toFloatList(@Nullable final List<Long> ns) {
        if (ns == null) {
            return null;
        }

        List<Float> converted = new ArrayList<>(ns.size());
        for (long value : ns) {
            // Longs beyond 2^24 in magnitude may lose precision. Example: 16777217 becomes
            // 16777216.
            converted.add((float) value);
        }
        return converted;
    }

    public static int[] toPrimitiveArray(@Nullable List<Integer> list) {
        if (list == null) {
            return null;
        }

        int[] array = new int[list.size()];
        int index = 0;
        for (Integer i : list) {
            // A null element throws on unboxing.
            array[index++] = i;
        }
        return array;
    }

    //@formatter:off
    /**
     * Makes a {@link Map} unmodifiable using {@link MapEntry} builder
     * <pre>
     * <code>unmodifiableMap(MapEntry.put(1,"1"), MapEntry.put(2,"2"));</code>
     * </pre>
     * <p/>
     *
     * @param first The entries.
     * @return An unmodifiable map.
     */
    @SafeVarargs //@formatter:on
    @NonNull
    public static <K, V> Map<K, V> unmodifiableMap(MapEntry<K, V>... first) {
        // A later entry with the same key overwrites an earlier one. Only the unmodifiable wrapper
        // is returned, so the backing map cannot be reached.
        final Map<K, V> map = new HashMap<>(first.length);
        for (final MapEntry<K, V> entry : first) {
            map.put(entry.key, entry.value);
        }
        return Collections.unmodifiableMap(map);
    }

    public static Long[] toBoxedArray(@Nullable long[] array) {
        if (array == null) {
            return null;
        }

        Long[] boxedArray = new Long[array.length];
        for (int i = 0; i < array.length; i++) {
            boxedArray[i] = array[i];
        }
        return boxedArray;
    }

    public static float[] toPrimitiveArray(@Nullable Float[] array) {
        if (array == null) {
            return null;
        }

        final float[] primitiveArray = new float[array.length];
        for (int i = 0; i < array.length; i++) {
            // A null element throws on unboxing.
            primitiveArray[i] = array[i];
        }
        return primitiveArray;
    }

    public static long[] toPrimitiveArray(@Nullable Long[] array) {
        if (array == null) {
            return null;
        }

        final long[] primitiveArray = new long[array.length];
        for (int i = 0; i < array.length; i++) {
            // A null element throws on unboxing.
            primitiveArray[i] = array[i];
        }
        return primitiveArray;
    }
}
