/*
 * A reusable predicate that is true for any rel starting with the OPDS acquisition prefix.
 */
package com.lanredor.android.utils.extensions.readium

object OpdsAcquisitionRelPredicate : (String) -> Boolean {
    override fun invoke(rel: String) =
        rel.startsWith("http://opds-spec.org/acquisition")
}
