package com.lanredor.android.utils.extensions

import android.text.format.DateUtils
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import java.text.NumberFormat
import java.util.Date

/** A progression from 0 to 1 as a whole percentage: 0.456 gives "46%". */
fun String.Companion.formatPercent(progression: Double): String =
    NumberFormat.getPercentInstance().format(progression)

/** How long ago [date] was, in words ("5 minutes ago"). */
fun String.Companion.formatRelativeTime(date: Date): String =
    DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()

/** [text] with the characters in [range] (its end excluded) in bold; plain when there is none. */
fun String.Companion.highlightRange(range: IntRange?, text: String): AnnotatedString = buildAnnotatedString {
    append(text)
    if (range != null) addStyle(SpanStyle(fontWeight = FontWeight.Bold), range.first, range.last.coerceAtMost(text.length))
}

/** [date] as a medium date of the user's locale ("Jan 12, 2024"). */
fun String.Companion.formatDate(date: Date): String =
    java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(date)
