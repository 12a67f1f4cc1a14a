/*
 * Sorts MCollection items by their pinyin field. "#" is placed before, and "@" after, all other
 * values, which compare as plain strings.
 */
package com.lanredor.android.utils

import com.lanredor.android.data.database.bean.MCollection

// Orders by pinyin, with "#" entries first and "@" entries last
class PinyinComparator : Comparator<MCollection> {
    override fun compare(o1: MCollection, o2: MCollection): Int {
        return if (o1.pinyin == o2.pinyin && (o1.pinyin == "@" || o1.pinyin == "#")) {
            0
        } else if (o1.pinyin == "@" || o2.pinyin == "#") {
            1
        } else if (o1.pinyin == "#" || o2.pinyin == "@") {
            -1
        } else {
            // A null pinyin that is neither "#" nor "@" throws here.
            o1.pinyin!!.compareTo(o2.pinyin!!)
        }
    }
}
