/*
 * Holds at most five pages and drops the earliest-inserted one when a sixth is added.
 */
package com.pspdfkit.internal.model

internal class PageCache: LinkedHashMap<Int, PdfPage>() {

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, PdfPage>?): Boolean {
        return size > 5
    }
}
