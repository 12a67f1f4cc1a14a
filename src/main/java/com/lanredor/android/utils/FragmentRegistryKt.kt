/*
 * Registers a factory keyed by the reified type F, so callers omit the class.
 */
package com.lanredor.android.utils

import androidx.fragment.app.Fragment

inline fun <reified F : Fragment> FragmentRegistry.register(
    noinline factory: () -> F
) {
    registerFactory(F::class, factory)
}
