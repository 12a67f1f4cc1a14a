/*
 * Reading modes keyed by stored string. The companion looks up a string and falls back to DEFAULT
 * when no mode matches.
 */
package com.lanredor.android.ui.reading

import org.readium.r2.shared.util.MapWithDefaultCompanion

enum class ReadingMode(val value: String) {
    PAGINATED("paginated"),
    SCROLLED("scrolled"),
    DEFAULT("default");

    companion object : MapWithDefaultCompanion<String, ReadingMode>(values(), ReadingMode::value, DEFAULT)
}
