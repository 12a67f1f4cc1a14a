/*
 * Stand-in for Readium 2.0's user settings (org.readium.r2.shared UserProperties, which no registry
 * serves): the members the app calls, written from its callers. Each property is one ReadiumCSS
 * user variable ([name]) kept under [ref]; its text value is what the pages are given.
 */
package org.readium.r2.shared

import org.json.JSONObject

abstract class UserProperty(val ref: String, val name: String) {
    /** The property as the navigator reads it back from UserProperties.json. */
    val json: JSONObject get() = JSONObject().put("name", name).put("value", toString())
}

/** One of [values], chosen by [index]. */
class Enumerable(var index: Int, val values: List<String>, ref: String, name: String) : UserProperty(ref, name) {
    override fun toString(): String = values.getOrElse(index) { "" }
}

/** A number from [min] to [max] moved by [step], written with [suffix]. */
class Incremental(
    var value: Float,
    val min: Float,
    val max: Float,
    private val step: Float,
    private val suffix: String,
    ref: String,
    name: String,
) : UserProperty(ref, name) {
    fun increment() {
        value = (value + step).coerceAtMost(max)
    }

    fun decrement() {
        value = (value - step).coerceAtLeast(min)
    }

    override fun toString(): String = "$value$suffix"
}

/** [onValue] while [on], else [offValue]. */
class Switchable(private val onValue: String, private val offValue: String, var on: Boolean, ref: String, name: String) : UserProperty(ref, name) {
    override fun toString(): String = if (on) onValue else offValue
}

class StringProperty(var value: String?, ref: String, name: String) : UserProperty(ref, name) {
    override fun toString(): String = value ?: ""
}

class UserProperties {
    val properties: MutableList<UserProperty> = mutableListOf()

    fun addSwitchable(onValue: String, offValue: String, on: Boolean, ref: String, name: String) {
        properties.add(Switchable(onValue, offValue, on, ref, name))
    }

    fun addEnumerable(index: Int, values: List<String>, ref: String, name: String) {
        properties.add(Enumerable(index, values, ref, name))
    }

    fun addIncremental(value: Float, min: Float, max: Float, step: Float, suffix: String, ref: String, name: String) {
        properties.add(Incremental(value, min, max, step, suffix, ref, name))
    }
}

/** The ReadiumCSS settings a publication may lock (Publication.userSettingsUIPreset). */
enum class ReadiumCSSName(val ref: String) {
    fontSize("fontSize"),
    appearance("appearance"),
}

/** The resources the navigator injects in the pages; the user settings live in [Style]'s folder. */
enum class Injectable(val rawValue: String) {
    Style("styles"),
}
