package com.lanredor.android.bean.event

import org.readium.r2.shared.publication.Publication

/** Posted when the download of a catalogue's [publication] starts. */
class PublicationDownloadStartEvent(val publication: Publication)
