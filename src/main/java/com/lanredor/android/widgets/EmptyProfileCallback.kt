/*
 * A no-op callback that ignores the chosen ReadingMode, used as a default.
 */
package com.lanredor.android.widgets

import com.lanredor.android.ui.reading.ReadingMode

internal object EmptyProfileCallback : Function1<ReadingMode, Unit> {
    override fun invoke(it: ReadingMode) {}
}
