package com.lanredor.android.bean.opds

import com.lanredor.android.bean.HomeTitleBean
import org.readium.r2.shared.publication.Link

/** A block of navigation links under a header. */
class OpdsNavigationBean {
    var titleItemBeam: HomeTitleBean? = null
    var linkList: List<Link> = emptyList()
}
