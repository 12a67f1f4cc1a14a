/*
 * Keeps a back and forward history of reading positions as a list of locators plus a cursor.
 * Calling add drops any forward entries before it appends.
 */
package com.lanredor.android.ui.reading

import org.readium.r2.shared.publication.Locator

/**
 * With the defaults the index is -1, which means the history is empty and has no current entry.
 */
class LocatorHistory(locators: List<Locator> = emptyList(), index: Int = locators.lastIndex) {

    private var locators: MutableList<Locator> = locators.toMutableList()

    /** current index */
    private var currentIndex: Int = index

    val hasPrevious: Boolean
        get() = currentIndex > 0

    val hasNext: Boolean
        get() = currentIndex < locators.size - 1

    fun previous(): Locator? {
        if (!hasPrevious) return null
        return locators[--currentIndex]
    }

    fun next(): Locator? {
        if (!hasNext) return null
        return locators[++currentIndex]
    }

    fun add(locator: Locator) {
        if (currentIndex != -1) {
            // For example, with entries [A,B,C] and the index at 0, adding D keeps [A] and gives
            // [A,D] with the index at 1.
            locators = locators.slice(0..currentIndex).toMutableList()
        }

        locators.add(locator)
        currentIndex = locators.lastIndex
    }

    fun replaceCurrent(locator: Locator) {
        if (currentIndex == -1) {
            add(locator)
        } else {
            locators[currentIndex] = locator
        }
    }

    override fun toString(): String = "LocatorHistory($currentIndex, ${locators.map { it.locations.position } })"
}
