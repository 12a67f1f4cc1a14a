package com.lanredor.android.utils.extensions.android

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Returns a [Lazy] delegate to access the Fragment's argument, allows a default value to be
 * passed, in case the Fragment has no arguments or an exception is raised when reading the argument.
 *
 * @param key the argument's key.
 * @param defaultValue the fallback value used when the argument can't be read.
 */
fun <T> Fragment.argumentOrDefault(
    key: String,
    defaultValue: T? = null
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    // requireNotNull throws when the Fragment has no arguments Bundle, which sends control to the
    // fallback below. The cast to T is unchecked, so a value of the wrong type is not caught here.
    try {
        requireNotNull(arguments)[key] as T
    } catch (e: Exception) {
        // Without a default the original exception is rethrown, so a missing Bundle still fails
        // loudly.
        defaultValue ?: throw e
    }
}

/**
 * Returns a [Lazy] delegate to access the Fragment's argument, returns null, in case
 * the argument is not found.
 *
 * @param key the argument's key.
 */
fun <T> Fragment.argumentOrNull(
    key: String
): Lazy<T?> = lazy(LazyThreadSafetyMode.NONE) {
    // Yields null both when the Fragment has no arguments and when the key is absent.
    arguments?.get(key) as? T
}

/**
 * Returns the [Fragment]'s arguments, creating a [Bundle], in case the [Fragment] does not have
 * any arguments passed.
 */
fun Fragment.ensureArguments(): Bundle {
    // The inner return hands back the new Bundle after attaching it, so later writes to it land in
    // the Fragment's arguments.
    return arguments ?: return Bundle().also {
        arguments = it
    }
}

/**
 * Returns a [FragmentArgumentProperty] delegate for the `Boolean` type.
 *
 * @param defaultValue the default fallback value if the argument is not found.
 */
fun booleanArgument(
    defaultValue: Boolean? = null
) = FragmentArgumentProperty(
    defaultValue = defaultValue,
    getter = { k -> if (containsKey(k)) getBoolean(k) else null },
    setter = { k, v -> putBoolean(k, v) }
)

/**
 * Returns a [FragmentArgumentProperty] delegate for the `Int` type.
 *
 * @param defaultValue the default fallback value if the argument is not found.
 */
fun intArgument(
    defaultValue: Int? = null
) = FragmentArgumentProperty(
    defaultValue = defaultValue,
    getter = { k -> if (containsKey(k)) getInt(k) else null },
    setter = { k, v -> putInt(k, v) }
)

/**
 * Returns a [FragmentArgumentProperty] delegate for the `Long` type.
 *
 * @param defaultValue the default fallback value if the argument is not found.
 */
fun longArgument(
    defaultValue: Long? = null
) = FragmentArgumentProperty(
    defaultValue = defaultValue,
    getter = { k -> if (containsKey(k)) getLong(k) else null },
    setter = { k, v -> putLong(k, v) }
)

/**
 * Returns a [FragmentArgumentProperty] delegate for the [Parcelable] type.
 *
 * @param defaultValue the default fallback value if the argument is not found.
 */
fun <T : Parcelable> parcelableArgument(
    defaultValue: T? = null
) = FragmentArgumentProperty(
    defaultValue = defaultValue,
    getter = { k -> getParcelable<T>(k) },
    setter = { k, v -> putParcelable(k, v) }
)

/**
 * Returns a [FragmentArgumentProperty] delegate for the `List<Parcelable>` type.
 *
 * @param defaultValue the default fallback value if the argument is not found.
 */
fun <T : Parcelable> parcelableListArgument(
    defaultValue: List<T> = emptyList()
) = FragmentArgumentProperty(
    defaultValue = defaultValue,
    getter = { k -> getParcelableArrayList<T>(k)?.toList() },
    setter = { k, v -> putParcelableArrayList(k, ArrayList(v)) }
)

/**
 * Returns a [FragmentArgumentProperty] delegate for the [Serializable] type.
 *
 * @param defaultValue the default fallback value if the argument is not found.
 */
fun <T : Serializable> serializableArgument(
    defaultValue: T? = null
) = FragmentArgumentProperty(
    defaultValue = defaultValue,
    getter = { k -> getSerializable(k) as? T },
    setter = { k, v -> putSerializable(k, v) }
)

/**
 * Returns a [FragmentArgumentProperty] delegate for the `String` type.
 *
 * @param defaultValue the default fallback value if the argument is not found.
 */
fun stringArgument(
    defaultValue: String? = null
) = FragmentArgumentProperty(
    defaultValue = defaultValue,
    getter = { k -> getString(k) },
    setter = { k, v -> putString(k, v) }
)

/**
 * Creates a new [Bundle] and initializes a [Fragment] with that [Bundle].
 */
fun <T : Fragment> T.withArguments(
    argsBuilder: Bundle.() -> Unit
): T =
    this.also {
        // The Bundle is filled completely before being attached, and it replaces any arguments
        // already set. The builder still sees the old arguments, and the same Fragment is returned
        // for chaining.
        val args = Bundle()
        argsBuilder(args)
        arguments = args
    }
