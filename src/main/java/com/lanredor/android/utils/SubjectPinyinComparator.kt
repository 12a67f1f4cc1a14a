package com.lanredor.android.utils

import com.lanredor.android.data.database.bean.MSubject

import java.util.Comparator

/**
 * Class that implements the [Comparator] interface and compare two Chinese-character subjects
 * ([MSubject]) by comparing their Pinyin (via the `pinyin` property).
 * The "#" is put before the "A" and the "@" after the "Z".
 * The other Pinyin values are compared with [String.compareTo].
 */
class SubjectPinyinComparator : Comparator<MSubject> {

    /**
     * A null pinyin throws NullPointerException in the last branch, which is reached when neither
     * value is "@" or "#".
     */
    override fun compare(o1: MSubject, o2: MSubject): Int {

        // Put the "@" after the "Z".
        // Put the "#" before the "A".
        return if (o1.pinyin == o2.pinyin && (o1.pinyin == "@" || o1.pinyin == "#")) {
            0
        } else if (o1.pinyin == "@" || o2.pinyin == "#") {
            1
        } else if (o1.pinyin == "#" || o2.pinyin == "@") {
            -1
        } else {
            // Reached only when neither side is "@" or "#"; the ordering is case-sensitive, by
            // UTF-16 code units.
            o1.pinyin!!.compareTo(o2.pinyin!!)
        }
    }
}
