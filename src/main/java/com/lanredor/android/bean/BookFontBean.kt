package com.lanredor.android.bean

import com.lanredor.android.widgets.FontFamily

/** A row of the font list: the font and whether it is the one chosen. */
data class BookFontBean(val font: FontFamily, val isSelected: Boolean)
