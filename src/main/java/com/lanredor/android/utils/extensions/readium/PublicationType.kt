/*
 * Enumerates publication kinds, each pairing a title string resource with an icon drawable;
 * newspaper and periodical share the same icon.
 */
package com.lanredor.android.utils.extensions.readium

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.lanredor.android.R

enum class PublicationType(@StringRes val titleId: Int, @DrawableRes val iconId: Int) {
    EBOOK(R.string.ebook, R.drawable.ic_ebook),
    AUDIOBOOK(R.string.audiobook, R.drawable.ic_headset),
    NEWSPAPER(R.string.newspaper, R.drawable.ic_article),
    PERIODICAL(R.string.periodical, R.drawable.ic_article),
    MOVIE(R.string.movie, R.drawable.ic_movie)
}
