package com.lanredor.android.utils.extensions.android

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A delegate for [Fragment] argument properties.
 * If value wasn't found in arguments and the property is being accessed, it will fail with an
 * exception or the [defaultValue] will be returned.
 */
class FragmentArgumentProperty<T : Any>(
    private val defaultValue: T? = null,
    private val getter: Bundle.(String) -> T?,
    private val setter: Bundle.(String, T) -> Unit
) : ReadWriteProperty<Fragment, T> {

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        return try {
            // Missing arguments, a missing key or a getter error fall back to defaultValue;
            // without a default the exception propagates.
            requireNotNull(thisRef.arguments?.getter(property.name))
        } catch (e: Exception) {
            defaultValue ?: throw e
        }
    }

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        // Uses the property name as the key, just as getValue does.
        thisRef.ensureArguments().setter(property.name, value)
    }
}
