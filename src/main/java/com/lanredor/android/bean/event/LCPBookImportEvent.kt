package com.lanredor.android.bean.event

import java.io.File
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

/**
 * An LCP licence ([file]) downloaded from a catalogue, to acquire and import its publication, with
 * the hashed passphrase the catalogue gave ([pass]), the [link] and the catalogue's [publication].
 */
class LCPBookImportEvent(val file: File, val pass: String?, val link: Link?, val publication: Publication?)
