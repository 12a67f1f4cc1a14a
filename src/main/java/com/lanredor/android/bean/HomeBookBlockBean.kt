package com.lanredor.android.bean

import com.lanredor.android.ui.opds.OpdsPublication
import org.readium.r2.shared.publication.Link

/**
 * A block of books under a header: the books once loaded, where their loading stands, and what
 * failed when it failed. [id] tells blocks apart: their kind and the feed they come from.
 */
data class HomeBookBlockBean(
    val bookList: List<OpdsPublication>?,
    val status: Status,
    val error: Exception?,
    val id: HomeBookBlockBeanID,
) {
    enum class Status { START, SUCCESS, EMPTY, SIGNIN, FAILED }

    data class HomeBookBlockBeanID(val type: HomeTitleBean.Type, val link: Link?)

    var titleItemBeam: HomeTitleBean? = null
}
