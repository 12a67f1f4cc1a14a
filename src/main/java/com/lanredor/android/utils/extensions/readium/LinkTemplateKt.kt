/*
 * Lists the parameter names in an LCP license link's templated href.
 */
package com.lanredor.android.utils.extensions.readium

import org.readium.r2.lcp.license.model.components.Link
import org.readium.r2.shared.util.URITemplate

fun Link.templateParameters() =
    URITemplate(href).parameters
