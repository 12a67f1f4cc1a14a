package extensions

import androidx.compose.ui.Modifier

/** This modifier, with [block] applied when [condition] holds. */
fun Modifier.modifyIf(condition: Boolean, block: Modifier.() -> Modifier): Modifier =
    if (condition) block() else this
