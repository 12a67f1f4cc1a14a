/*
 * Stand-in for Readium LCP's licence of a publication (org.readium.kotlin-toolkit's LCP module,
 * which no registry serves), written from the app's callers. A licence comes with an opened
 * protected publication; the stand-in's publications are read from manifests and carry none.
 */
package org.readium.r2.lcp

import java.util.Date
import org.readium.r2.shared.publication.Publication

/** The rights a licence gives: until when. */
class Rights(val end: Date?)

class LicenseDocument(val rights: Rights)

class LcpLicense(val license: LicenseDocument)

/** The LCP licence that protects the publication; null for a publication that is not protected. */
val Publication.lcpLicense: LcpLicense?
    get() = null
