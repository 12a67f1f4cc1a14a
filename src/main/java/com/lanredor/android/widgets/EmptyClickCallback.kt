/*
 * A shared no-op click callback, used as a default parameter value.
 */
package com.lanredor.android.widgets

internal object EmptyClickCallback : Function0<Unit> {
    override fun invoke() {}
}
