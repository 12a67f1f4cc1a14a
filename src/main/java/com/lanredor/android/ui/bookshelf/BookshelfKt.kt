/*
 * Renders a bookshelf as a lazy grid of publication tiles fed by a view model's publication
 * stream. BookshelfScreen collects the fetcher's publications into state and passes them, with
 * click callbacks, to BookshelfLayout. BookshelfLayout picks column rules by device type and hands
 * off to BookGrid, which builds one BookItem per entry. Each BookItem shows its cover through
 * PublicationCover and BookCover, followed by the title, authors and progression. Taps and long
 * presses send the tile's MPublication back up to the view model.
 */
package com.lanredor.android.ui.bookshelf

import android.graphics.Bitmap
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationWithAuthors
import com.lanredor.android.ui.Dimensions
import com.lanredor.android.utils.DisplayUtils
import com.lanredor.android.utils.TimeFormatter
import com.lanredor.android.utils.rememberBitmapState
import java.util.Date

/**
 * Draws a 150dp cover band pinned to the bottom of its box, with an optional dark banner laid over
 * the band's lower edge.
 */
@Composable
fun BookCover(
    cover: Bitmap?,
    sample: Boolean,
    expires: Date?,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
    ) {
        // Fit scaling keeps the whole bitmap inside the 150dp band, so a cover with a different
        // aspect ratio leaves empty margins instead of being cropped.
        if (cover != null) {
            Image(
                cover.asImageBitmap(),
                contentDescription = "",
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(150.dp),
                contentScale = ContentScale.Fit,
            )
        } else {
            // Placeholder shown while no cover is available
            Box(
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(150.dp)
                    .background(color = colorResource(R.color.light_grey), shape = RoundedCornerShape(2.dp))
            )
        }

        // Banner over the cover for samples or publications with an expiry date
        if (expires != null || sample) {
            // The sample string takes priority, so a sample that also has an expiry date still
            // reads as a sample. If formatExpiry returns null, the banner is still drawn, but with
            // empty text.
            val text = if (sample) {
                stringResource(R.string.sample)
            } else {
                if (expires != null) TimeFormatter.formatExpiry(expires, LocalContext.current)
                    ?: "" else ""
            }

            // The 0.7 alpha applies to the whole row, so both the black strip and its white label
            // are partly see-through over the cover. BottomCenter alignment places the strip on
            // the same edge the image is anchored to.
            Row(
                modifier = Modifier
                    .alpha(0.7f)
                    .background(Color.Black, RectangleShape)
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter),
            ) {
                // A single line keeps the banner's height fixed, and longer expiry text is clipped
                // rather than wrapped.
                Text(
                    text = text,
                    modifier = Modifier.padding(Dimensions.padding)
                        .fillMaxWidth(),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    style = MaterialTheme.typography.caption
                )
            }
        }
    }

}

/**
 * Passes the current value of rememberBitmapState straight through, so the grey placeholder shows
 * whenever that value is null.
 */
@Composable
fun PublicationCover(publication: MPublication, modifier: Modifier = Modifier) {
    BookCover(
        cover = rememberBitmapState(publication.cover).value,
        sample = publication.sample,
        expires = publication.expires,
        modifier = modifier,
    )
}

@Composable
fun BookshelfScreen(
    viewModel: BookshelfViewModel,
) {
    // The empty initial value renders an empty grid until the fetcher first emits.
    val books by viewModel.getPublicationFetcher().publications.collectAsState(listOf())
    // Both callbacks forward the tapped MPublication to the view model unchanged.
    BookshelfLayout(
        books = books,
        onClickPublication = {
            viewModel.onClickPublication(it)
        },
        onLongClickPublication = {
            viewModel.onLongClickPublication(it)
        }
    )
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BookGrid(
    books: List<MPublicationWithAuthors>,
    cells: GridCells,
    onClickPublication: (MPublication) -> Unit,
    onLongClickPublication: (MPublication) -> Unit,
) {
    // Spacing stacks in three layers: this content padding around the grid, Dimensions.spacing
    // around each cell's Surface, and Dimensions.padding again inside BookItem.
    LazyVerticalGrid(
        columns = cells,
        contentPadding = PaddingValues(
            start = Dimensions.padding,
            end = Dimensions.padding,
            top = Dimensions.padding,
            bottom = Dimensions.padding
        ),
    ) {
        // Slots are addressed by index, and each BookItem reads books[index] when it composes. A
        // tile's identity within its slot is tied to the publication id in BookItem.
        items(books.size) { index ->
            Surface(
                modifier = Modifier.padding(Dimensions.spacing).fillMaxWidth(),
                elevation = 0.dp
            ) {
                BookItem(
                    item = books[index],
                    onClickPublication = onClickPublication,
                    onLongClickPublication = onLongClickPublication,
                )
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BookshelfLayout(
    books: List<MPublicationWithAuthors>,
    onClickPublication: (MPublication) -> Unit,
    onLongClickPublication: (MPublication) -> Unit,
) {
    BoxWithConstraints {
        val isTablet = DisplayUtils.getInstance(LocalContext.current).isTablet()
        // On tablets, the grid fits as many columns as allow at least 120dp each. For example,
        // about 800dp of usable width gives 6 columns of roughly 133dp. Phones always get exactly
        // 3 columns, whatever their width.
        val cells = if (isTablet) {
            GridCells.Adaptive(120.dp)
        } else {
            GridCells.Fixed(3)
        }
        BookGrid(
            books = books,
            cells = cells,
            onClickPublication = onClickPublication,
            onLongClickPublication = onLongClickPublication,
        )
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BookItem(
    item: MPublicationWithAuthors,
    onClickPublication: (MPublication) -> Unit,
    onLongClickPublication: (MPublication) -> Unit,
) {
    val publication = item.publication
    // Keying on the publication id means that when a different publication lands in this slot, the
    // remembered state inside, such as the cover bitmap, is discarded instead of being reused for
    // the new book.
    key(publication.id) {
        // Because padding comes before combinedClickable, the outer margin is not part of the
        // touch area. A tap calls onClick and a long press calls onLongClick, each with the
        // publication captured here.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimensions.padding)
                .combinedClickable(
                    onLongClick = { onLongClickPublication(publication) },
                    onClick = { onClickPublication(publication) }
                ),
            elevation = 0.dp,
        ) {

            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                PublicationCover(
                    publication = publication,
                    modifier = Modifier.fillMaxSize()
                )

                // Titles use up to two lines and end with an ellipsis when longer.
                Text(
                    text = publication.title,
                    modifier = Modifier.padding(
                        top = Dimensions.spacing
                    ).fillMaxWidth(),
                    textAlign = TextAlign.Left,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.caption,
                )

                // The authors line is left out when authors is null. Medium content alpha makes it
                // dimmer than the title.
                item.authors?.let {
                    CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.medium) {
                        Text(
                            text = it,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Left,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.caption,
                        )
                    }
                }

                // Progression text is right-aligned in the primary color and is left out entirely
                // when progressionString is null.
                publication.progressionString?.let {
                    Text(
                        text = it,
                        modifier = Modifier.fillMaxWidth(),
                        color = colorResource(R.color.colorPrimary_two),
                        textAlign = TextAlign.Right,
                        maxLines = 1,
                        style = MaterialTheme.typography.caption,
                    )
                }
            }
        }
    }
}
