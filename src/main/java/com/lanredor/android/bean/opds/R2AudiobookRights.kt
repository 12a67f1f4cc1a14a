package com.lanredor.android.bean.opds

import org.readium.r2.shared.util.Instant

/**
 * A missing, non-string or unparseable value yields null.
 */
private fun Map<String, Any?>.getInstant(key: String): kotlinx.datetime.Instant? =
    (this[key] as? String)
        ?.let { Instant.parse(it)?.toKotlinInstant() }
