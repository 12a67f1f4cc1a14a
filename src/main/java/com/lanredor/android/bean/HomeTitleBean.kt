package com.lanredor.android.bean

import org.readium.r2.shared.publication.Link

/**
 * The header of a block of books: its title and subtitle, its kind, and the feed behind its "more"
 * button when [showMore] is set.
 */
class HomeTitleBean {

    enum class Type { FEEDBOOKS, SHELF, EXPRINGSOON, RECENTLYREAD, RECENTLYADDED }

    var title: String = ""
    var subTitle: String? = null
    var type: Type = Type.FEEDBOOKS
    var showMore: Boolean = false
    var moreLink: Link? = null
}
