/*
 * Stand-in for Readium's ReadingProgression (org.readium.kotlin-toolkit shared, which no registry
 * serves): the values the app names, written from its callers.
 */
package org.readium.r2.shared.publication

/** The direction in which a publication is read. */
enum class ReadingProgression(val value: String) {
    LTR("ltr"), RTL("rtl"), TTB("ttb"), BTT("btt");
}
