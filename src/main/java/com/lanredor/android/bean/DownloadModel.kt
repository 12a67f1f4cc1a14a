package com.lanredor.android.bean

import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

/**
 * The state of a catalogue book's download, posted on the EventBus: [progress] from 0.0 to 1.0
 * (done), -1.0 when it failed.
 */
class DownloadModel {
    var link: Link? = null
    var publication: Publication? = null
    var progress: Double? = null
    var isLCPPublication: Boolean = false
}
