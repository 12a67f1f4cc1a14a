package com.lanredor.android.utils

import com.lanredor.android.data.database.bean.MContributor

import java.util.Comparator

/**
 * Class that implements the [Comparator] interface and compare two Chinese-character contributors
 * ([MContributor]) by comparing their Pinyin (via the `pinyin` property).
 * The "#" is put before the "A" and the "@" after the "Z".
 * The other Pinyin values are compared with [String.compareTo].
 */
class ContributorPinyinComparator : Comparator<MContributor> {

    /**
     * A null pinyin on either side throws NullPointerException when neither value is "@" or "#",
     * because the last branch dereferences both.
     */
    override fun compare(o1: MContributor, o2: MContributor): Int {

        // Put the "@" after the "Z".
        // Put the "#" before the "A".
        return if (o1.pinyin == o2.pinyin && (o1.pinyin == "@" || o1.pinyin == "#")) {
            0
        } else if (o1.pinyin == "@" || o2.pinyin == "#") {
            1
        } else if (o1.pinyin == "#" || o2.pinyin == "@") {
            -1
        } else {
            // Reached only when neither pinyin is "@" or "#"; the comparison is case-sensitive, by
            // UTF-16 code units.
            o1.pinyin!!.compareTo(o2.pinyin!!)
        }
    }
}
