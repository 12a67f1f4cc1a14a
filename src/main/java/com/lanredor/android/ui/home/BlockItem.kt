/*
 * Pairs a bookshelf model with its home-block loading state, which BlockAdapter uses to pick the
 * visible status view.
 */
package com.lanredor.android.ui.home

import com.lanredor.android.bean.OPDSBookshelfModel

data class BlockItem(val status: BlockStatus, val opdsBookshelfModel: OPDSBookshelfModel) {
    enum class BlockStatus {
        START, EMPTY, SIGN_IN, SUCCESS, FAILURE
    }

    override fun toString(): String =
        "OpdsPublicationCollection(status=$status, opdsBookshelfModel=$opdsBookshelfModel)"
}
