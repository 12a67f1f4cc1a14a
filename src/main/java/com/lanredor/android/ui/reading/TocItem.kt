/*
 * One table-of-contents entry with an optional position, an optional bold range and nested child
 * entries.
 */
package com.lanredor.android.ui.reading

import org.readium.r2.shared.publication.Link

data class TocItem(
    val link: Link,
    val position: Int?,
    val boldRange: IntRange?,
    val children: List<TocItem>
){
}
