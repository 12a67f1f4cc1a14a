/*
 * Supplies sample bookmarks for Compose previews. The title, position and total progression are
 * dropped one at a time across the samples.
 */
package com.lanredor.android.ui.annotations

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.lanredor.android.data.database.bean.Bookmark
import org.readium.r2.shared.publication.Locator

class BookmarkPreviewProvider : PreviewParameterProvider<Bookmark> {

    /**
     * The samples run from fullest to emptiest: all three set, then the title removed, then the
     * position, then the progression. The progression and position values repeat, so only the
     * missing fields differ.
     */
    override val values = sequenceOf(
        createBookmark(
            progression = 0.4223435,
            title = "Chapter 1",
            position = 42
        ),
        createBookmark(
            progression = 0.4223435,
            title = null,
            position = 42
        ),
        createBookmark(
            progression = 0.4223435,
            title = null,
            position = null
        ),
        createBookmark(
            progression = null,
            title = null,
            position = null
        ),
    )

    /**
     * The publication id and the other Locator arguments are fixed here, so only the three
     * parameters vary between samples.
     */
    private fun createBookmark(
        title: String?,
        progression: Double?,
        position: Int?
    ): Bookmark = Bookmark(
        publicationId = 0,
        locator = Locator(
            "",
            "",
            title,
            Locator.Locations(
                position = position,
                totalProgression = progression,
            )
        )
    )
}
