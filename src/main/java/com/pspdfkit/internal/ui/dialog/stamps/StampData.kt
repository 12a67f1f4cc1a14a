package com.pspdfkit.internal.ui.dialog.stamps

import android.graphics.PointF
import com.pspdfkit.annotations.stamps.StampPickerItem

/**
 * Stores the current state of stamp picker dialog.
 *
 * @param items Items shown in the stamp picker.
 * @param touchedPoint The point where the user touched the page view and the stamp picker was shown.
 * @param pageIndex The index of the page over which the stamp picker was shown.
 * @param isCustomCreatorOpen Whether the custom stamp creator dialog is open.
 */
internal data class StampData(val items: List<StampPickerItem> = emptyList(), val touchedPoint: PointF? = null, val pageIndex: Int = -1, val isCustomCreatorOpen: Boolean = false)
