package com.lanredor.android.bean

import org.readium.r2.shared.publication.Link

/** A section of a detail page: its header, and the feed its books come from. */
class BlocksModel(val titleItemBeam: HomeTitleBean, val link: Link)
