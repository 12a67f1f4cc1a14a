package com.pspdfkit.internal.ui.thumbnail

import androidx.annotation.IntRange
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.configuration.theming.StaticThumbnailBarThemeConfiguration
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.utils.Size
import kotlin.jvm.JvmStatic
import kotlin.math.ceil

/**
 * Calculates the positions and sizes of individual thumbnails to show inside the thumbnail bar.
 * Uses the available space combined with thumbnail and padding sizes to select appropriate
 * pages (taking in account first single page and double page mode for the case of a wider screen).
 * Calculates positions for the thumbnails, taking provided config into account.
 *
 * @property document A pdf document to read data from.
 */
internal class StaticThumbnailLayout(private val document: PdfDocument) {
    /**
     * A cache of thumbnail sizes by page index that will be filled lazily.
     */
    private val thumbnailSizeCache: MutableMap<Int, Size> = LinkedHashMap<Int, Size>()

    /**
     * A property that keeps in memory currently displayed pages
     */
    private val pagePositions: MutableList<ThumbnailPosition> = ArrayList()

    /**
     * The space provided by the parent view in which the thumbnails have to fit
     */
    private var amountOfAvailableSpace = 0

    /**
     * A padding between the thumbnails that can be adjusted through the theme
     */
    private var thumbnailPaddingPx = 0

    /**
     * Defines if we need to show 2 pages sequentially
     */
    private var useDoublePageMode = false

    /**
     * Defines if the thumbnails are laid out in RTL order
     */
    private var isRTLMode = false

    /**
     * Defines if we need to start with only one first page
     */
    private var firstPageSingle = false

    /**
     * A thumbnail configuration that simplifies internal work
     */
    private lateinit var thumbnailBarThemeConfiguration: StaticThumbnailBarThemeConfiguration

    /**
     * Does all the "hard" work of calculating the thumbnail positions taking into account
     * Configuration, page aspect ratios and provided available space.
     * All the "hard" cases are explained in a separate method when we access actual things
     */
    private fun calculatePagePositionsForDoublePage() {
        val pageCount = document.pageCount
        // Never allow more than MAX_THUMBNAILS to be shown. This is somewhat arbitrary but used to
        // not drown the user in lots of thumbnails.
        val max = Math.min(MAX_THUMBNAILS, pageCount)

        // Ensure that we don't choose 0 thumbnails to be displayed. Otherwise we would have an
        // empty grid which is not what we want.
        // Without a single first page the opening pair needs two slots, so one slot is only reached by shrinking.
        var maxPagesToShow = Math.max(if (firstPageSingle || pageCount < 2) 1 else 2, max / 2)
        // This holds the candidate for the current count, while acceptablePagePositions keeps the
        // last one that fitted.
        val bestPagePositions = ArrayList<ThumbnailPosition>()
        val acceptablePagePositions = ArrayList<ThumbnailPosition>()
        // The search starts at half the cap and grows by one while the row fits. It shrinks only
        // while nothing has fitted yet, and the last fitting layout wins.
        do {
            bestPagePositions.clear()

            // Pages are returned 0-indexed.
            var pages = selectDoublePagesToShowInThumbnails(document.pageCount, maxPagesToShow, firstPageSingle)
            // An empty selection means not even the opening pages fit this count, so stop here.
            if (pages.isEmpty()) {
                break
            }
            if (isRTLMode) {
                pages = pages.reversed()
            }

            // Calculate every thumbnail position & size.
            var currentOffset = 0
            // Padding follows only every second thumbnail, so the two pages of a pair touch and
            // gaps fall between spreads. With firstPageSingle the first page stands alone: widths
            // 40, padding 8 and pages [0,1,2] give x values 0, 48 and 88.
            var isFirst = if (isRTLMode && pages.size % 2 == 1) !firstPageSingle else firstPageSingle
            for (page in pages) {
                val widthAndHeight = getThumbnailSize(page)
                val position = ThumbnailPosition(page, currentOffset, widthAndHeight)
                bestPagePositions.add(position)

                // Increase offset for next thumbnail.
                currentOffset += widthAndHeight.width.toInt()
                if (isFirst) {
                    currentOffset += thumbnailPaddingPx
                }
                isFirst = !isFirst
            }

            // Optimize a little here: Remove offset for last thumbnail.
            if (!isFirst) {
                // isFirst is false exactly when the last thumbnail added padding, so that trailing
                // gap is removed. The example above ends at 136 - 8 = 128.
                currentOffset -= thumbnailPaddingPx
            }

            // If currentOffset is too big this scenario will not work
            if (currentOffset > amountOfAvailableSpace) {
                // Shrinking is tried only while nothing has fitted. Once some count fits, the
                // first overflow ends the search.
                if (acceptablePagePositions.isEmpty()) {
                    // Nothing fitted so far, so try again with fewer pages
                    maxPagesToShow--
                    continue
                }

                // If it does not fit anymore and we have something previous that fits
                // we use it as it is
                break
            }

            // Valid scenario in this case, we will add it to acceptable choices
            acceptablePagePositions.clear()
            acceptablePagePositions.addAll(bestPagePositions)
            // The loop condition caps this at max. A selection may return fewer pages than asked,
            // so a larger count can repeat the same layout.
            maxPagesToShow++
        } while (maxPagesToShow in 1..max)

        // Use the latest "acceptable" page positions.
        pagePositions.clear()
        pagePositions.addAll(acceptablePagePositions)
    }

    /**
     * Does all the "hard" work of calculating the thumbnail positions taking into account
     * Configuration, page aspect ratios and provided available space.
     * All the "hard" cases are explained in a separate method when we access actual things
     */
    private fun calculatePagePositionsForSinglePage() {
        val pageCount = document.pageCount
        // Never allow more than MAX_THUMBNAILS to be shown. This is somewhat arbitrary but used to
        // not drown the user in lots of thumbnails.
        val max: Int = Math.min(MAX_THUMBNAILS, pageCount)

        // Ensure that we don't choose 0 thumbnails to be displayed. Otherwise we would have an
        // empty grid which is not what we want.
        var maxPagesToShow = Math.max(1, max / 2)
        val bestPagePositions = ArrayList<ThumbnailPosition>()
        val acceptablePagePositions = ArrayList<ThumbnailPosition>()
        do {
            bestPagePositions.clear()

            // Pages are returned 0-indexed.
            var pages = selectPagesToShowInThumbnails(document.pageCount, maxPagesToShow)
            if (isRTLMode) {
                pages = pages.reversed()
            }

            // Calculate every thumbnail position & size.
            var currentOffset = 0
            // Example: three thumbnails 40 wide with padding 8 sit at 0, 48 and 96, and the row
            // ends at 136 once the trailing padding is removed.
            for (page in pages) {
                val widthAndHeight: Size = getThumbnailSize(page)
                val position = ThumbnailPosition(page, currentOffset, widthAndHeight)
                bestPagePositions.add(position)

                // Increase offset for next thumbnail.
                currentOffset += widthAndHeight.width.toInt() + thumbnailPaddingPx
            }

            // Optimize a little here: Remove offset for last thumbnail.
            currentOffset -= thumbnailPaddingPx

            // If currentOffset is too big this scenario will not work
            if (currentOffset > amountOfAvailableSpace) {
                if (acceptablePagePositions.isEmpty()) {
                    // Nothing fitted so far, so try again with fewer pages
                    maxPagesToShow--
                    continue
                }

                // If it does not fit anymore and we have something previous that fits
                // we use it as it is
                break
            }

            // Valid scenario in this case, we will add it to acceptable choices
            acceptablePagePositions.clear()
            acceptablePagePositions.addAll(bestPagePositions)
            maxPagesToShow++
        } while (maxPagesToShow in 1..max)

        // Use the latest "acceptable" page positions.
        pagePositions.clear()
        // This is empty when the document has no pages or when even one thumbnail is wider than
        // the available space.
        pagePositions.addAll(acceptablePagePositions)
    }

    /**
     * Retrieves an actual thumbnail size from a theme configuration and aspect ratio
     * Then it stores it internally in the cache
     *
     * @param page A page index that we need to access
     * @return A size object supplied with thumbnail width and height
     */
    fun getThumbnailSize(@IntRange(from = 0) page: Int): Size {
        // We need to add this since we need to store it
        // and we need to avoid multiple calculations
        if (!thumbnailSizeCache.containsKey(page)) {
            // This throws if updateThemeAttributes has not run yet, since the configuration is
            // lateinit.
            if (thumbnailBarThemeConfiguration.usePageAspectRatio) {
                // We apply aspect ratio on thumbnails.
                val pageSize = document.getPageSize(page)
                // Width follows the page's aspect ratio at the fixed thumbnail height. A 612×792
                // page at height 100 gives a width of about 77.3.
                val pageRatio = pageSize.width / pageSize.height
                val width = pageRatio * thumbnailBarThemeConfiguration.thumbnailHeight
                val height: Float = thumbnailBarThemeConfiguration.thumbnailHeight
                thumbnailSizeCache[page] = Size(width, height)
            } else thumbnailSizeCache[page] = Size(
                thumbnailBarThemeConfiguration.thumbnailWidth,
                thumbnailBarThemeConfiguration.thumbnailHeight
            )
        }

        // Return it
        return thumbnailSizeCache.getValue(page)
    }

    /**
     * Updates the space available for the thumbnails and recalculates their positions if it changed.
     *
     * @param amountOfAvailableSpace The new available space.
     */
    fun updateAvailableSpace(amountOfAvailableSpace: Int) {
        // This is necessary to avoid calculating changes twice
        if (amountOfAvailableSpace == this.amountOfAvailableSpace) {
            // The space starts at 0, so a first call with 0 computes nothing and the positions
            // stay empty.
            return
        }
        this.amountOfAvailableSpace = amountOfAvailableSpace

        // Depending on a mode we choose how we process the information
        if (useDoublePageMode) {
            calculatePagePositionsForDoublePage()
        } else {
            calculatePagePositionsForSinglePage()
        }
    }

    /**
     * Updates static theme configured properties including a theme configuration itself
     */
    fun updateThemeAttributes(
        thumbnailPaddingPx: Int,
        useDoublePageMode: Boolean,
        isRTLMode: Boolean,
        firstPageSingle: Boolean,
        thumbnailBarThemeConfiguration: StaticThumbnailBarThemeConfiguration
    ) {
        this.thumbnailPaddingPx = thumbnailPaddingPx
        this.useDoublePageMode = useDoublePageMode
        this.isRTLMode = isRTLMode
        this.firstPageSingle = firstPageSingle
        this.thumbnailBarThemeConfiguration = thumbnailBarThemeConfiguration
        // Cached sizes depend on the old configuration, so they are dropped. Positions are not
        // recalculated here, and updateAvailableSpace skips recalculation while the space is
        // unchanged.
        thumbnailSizeCache.clear()
    }

    /**
     * Returns all relevant thumbnail positions
     * @return A list of page position
     */
    fun getCalculatedPagePositions(): MutableList<ThumbnailPosition> {
        // This is the live list, cleared and refilled on each recalculation.
        return pagePositions
    }

    /**
     * Page indexes come in layout order, so they are reversed in RTL mode.
     */
    fun getDisplayedPages(): MutableList<Int> {
        val pages: MutableList<Int> = ArrayList<Int>(pagePositions.size)
        for (pagePosition in pagePositions) {
            pages.add(pagePosition.pageIndex)
        }
        return pages
    }

    companion object {
        /**
         * Selects the pages to show in double page mode. First and last page (or pair) are always
         * tried to be presented, the remaining space is filled with pairs of pages.
         * Returns an empty list when there is not enough space provided.
         *
         * @param pageCount Total number of pages in our document.
         * @param maxPages The maximum number of thumbnails.
         * @param firstPageSingle Whether the first page is shown on its own.
         * @return A sorted list of page indexes that should be shown in the thumbnails bar.
         */
        @JvmStatic
        fun selectDoublePagesToShowInThumbnails(pageCount: Int, maxPages: Int, firstPageSingle: Boolean): List<Int> {
            if (maxPages == 0 || pageCount == 0) {
                return emptyList()
            }
            val chosenPages: MutableList<Int> = ArrayList<Int>(maxPages)

            // Add first page.
            chosenPages.add(0)
            var pageCounter = 1

            // Add second page, if any and if first page mode is not enabled.
            if (!firstPageSingle && pageCount > 1) {
                chosenPages.add(1)
                pageCounter++
            }

            // Not enough space.
            if (maxPages < pageCounter) return emptyList()

            // Whether the last page is shown as part of a pair.
            val lastPageIsPair = pageCount % 2 == (if (firstPageSingle) 1 else 0)

            // Add last page, if there is none automatically calculated.
            val lastPageIndex: Int = pageCount - (if (lastPageIsPair) 2 else 1)
            // Pairs begin at page 1 when the first page is single, otherwise at page 0. For 5
            // pages with firstPageSingle, the last pair starts at 3. The last page or pair is
            // added only if it lies beyond the opening ones, e.g. not for a two-page document.
            if (lastPageIndex > chosenPages.get(chosenPages.size - 1)) {
                // Check if we have space for the last page (or pair).
                if (maxPages < pageCounter + (if (lastPageIsPair) 2 else 1)) {
                    // Not. Return.
                    return chosenPages
                }
                chosenPages.add(lastPageIndex)
                pageCounter++
                if (lastPageIsPair) {
                    chosenPages.add(lastPageIndex + 1)
                    pageCounter++
                }
            }

            // Calculate slot dimension for the remaining pages.
            // We always add pairs, so we must leave space for an even number!
            var remaining = maxPages - pageCounter
            // Fillers always come in pairs, so an odd leftover slot stays unused.
            if (remaining % 2 == 1) {
                // Remaining is odd, so reduce by one.
                remaining--
            }

            // Not enough space for any filler page. Return what we have.
            if (remaining == 0) {
                return chosenPages
            }

            // Example: 20 pages, maxPages 8, no single first page. Pages 0, 1, 18 and 19 are
            // taken, 4 remain, and the slot size is 40 / 8 = 5. Fillers start at ceil(5) and
            // ceil(10), each with its successor.
            val totalSlotSize = (pageCount * 2).toFloat() / (remaining + pageCounter)
            var curSlotSize = 0f

            // Fill the remaining pages into the slots.
            // We always add pairs of pages, if any.
            do {
                curSlotSize += totalSlotSize
                val page = ceil(curSlotSize.toDouble()).toInt()
                // Skipped slots don't advance pageCounter, so this break ends the loop as
                // curSlotSize keeps growing. The result may hold fewer than maxPages.
                if (page >= pageCount) {
                    break
                }
                // A slot overlapping an already chosen page is skipped entirely.
                if (!chosenPages.contains(page) && !chosenPages.contains(page + 1)) {
                    // Add one page.
                    chosenPages.add(page)
                    pageCounter++

                    // Add the following page as well.
                    chosenPages.add(page + 1)
                    pageCounter++
                }
            } while (pageCounter < maxPages)
            // The last pages were added before the fillers, so sorting restores ascending order.
            chosenPages.sort()
            return chosenPages
        }

        /**
         * Selects the best pages to show in the thumbnail bar depending on the max thumbnails
         * we want to show. This will in some cases result in an empty list when there is not enough
         * space provided.
         *
         * @param pageCount Total number of pages in our document.
         * @param maxThumbnails The maximum number of thumbnails.
         * @return A list of page indexes that should be shown in the thumbnails bar.
         */
        @JvmStatic
        fun selectPagesToShowInThumbnails(pageCount: Int, maxThumbnails: Int): List<Int> {
            if (maxThumbnails == 0 || pageCount == 0) {
                return emptyList()
            }
            val chosenPages: MutableList<Int> = ArrayList<Int>(maxThumbnails)

            // Case 1: PageCount is smaller or equal to maxThumbs - display every page.
            if (pageCount <= maxThumbnails) {
                for (i in 0 until pageCount) {
                    chosenPages.add(i)
                }

                // Case 2: Only room for 1 page.
            } else if (maxThumbnails == 1) {
                // Return first page.
                chosenPages.add(0)
            } else {
                // Case 3: We have more pages than we can display maxThumbnails.

                // First page is 0 and last page is pagecount - 1.
                // The last page is used to make sure that every page fills in the available space.
                val lastPageIndex: Int = pageCount - 1
                // Example: 10 pages and 4 thumbnails give a step of 3, picking 0, 3 and 6, with 9
                // added below.
                val pagesPerRemainingThumbnail = lastPageIndex.toFloat() / (maxThumbnails - 1)
                for (i in 0 until maxThumbnails - 1) {
                    val chosenPage = ceil((i * pagesPerRemainingThumbnail).toDouble()).toInt()
                    // This keeps the index within 0..lastPageIndex whatever the float rounding.
                    val clampedPage: Int = MathUtils.clamp(chosenPage, 0, lastPageIndex)
                    chosenPages.add(clampedPage)
                }
                // Always add the last page to not underflow the available space.
                if (!chosenPages.contains(lastPageIndex)) {
                    chosenPages.add(lastPageIndex)
                }
            }
            return chosenPages
        }

        /**
         * Defines an absolute max number of miniatures to be shown even in case of a space overhead
         */
        const val MAX_THUMBNAILS: Int = 25
    }
}
