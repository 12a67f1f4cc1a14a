package com.pspdfkit.internal.views.page.subview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.Size
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.rendering.PageRenderer
import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import com.pspdfkit.internal.rendering.options.RegionRenderOptions
import com.pspdfkit.internal.utilities.ObjectPool
import com.pspdfkit.internal.utilities.Preconditions
import com.pspdfkit.internal.utilities.RxJavaUtils
import com.pspdfkit.internal.utilities.recycler.Recyclable
import com.pspdfkit.internal.utilities.threading.PriorityScheduler
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.internal.views.page.PageView
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * TileSubview is a [PageView.Subview] used to render a Page in tiles at a higher resolution than a full-page render.
 *
 * How this view works:
 *   - Upon rendering, generate the possible tile positions, create tiles for the ones intersecting the visible rect and render them,
 *   then notify when all the tiles have been rendered, so that the outdated tiles can be disposed of.
 *   - Upon visible rect change (scroll) and zoom scale change, update tiles as well, disposing of the ones that are no longer necessary and adding the ones missing.
 *   - Upon recycle, dispose of the disposables and remove all the tiles that this view keeps track of.
 *
 *   How we reuse rects and tiles:
 *   - Possible tile position rects are pooled and reused.
 *   - Tile bitmaps are acquired from the bitmap pool and returned to it when a tile is recycled.
 *
 * Each tile is half the display width and half the display height.
 *
 * While the view is scrolling at low zoom the tiles are cleared instead of rendered.
 *
 * Each tile render is delayed by [TILE_RENDER_DELAY_MS].
 */
public class TileSubview(pageView: PageView, displayMetrics: DisplayMetrics) : PageView.Subview(pageView), Recyclable {
    public companion object {
        private const val TILE_COLUMNS = 3
        private const val TILE_ROWS = 3
        private const val RENDER_ZOOM_SCALE_NOT_SET = 0f
        private const val TILE_RENDER_DELAY_MS: Long = 100
        private const val RECTS_TO_POOL = 500

        private const val LOG_TAG = "PSPDF.TileSubview"
    }

    internal val tileBitmapPaint = Paint()
    private val localVisibleRect = Rect()
    private val rectPool: ObjectPool<Rect> = ObjectPool({ Rect() }, RECTS_TO_POOL)

    private val tilesScheduler: PriorityScheduler = Modules.getThreading().getNewPriorityScheduler("tile-coordinator", 1)
    private var tilesUpdateDisposable: Disposable? = null

    /**
     * List of the defined Tiles of a page. This list is populated on initial rendering and changes when the document is scrolled or the zoom changes.
     */
    private val tiles: MutableList<Tile> = ArrayList(9)

    /**
     * List of the Tiles that we keep around while we render the new ones. Once all the new tiles have been rendered we remove the outdated tiles.
     */
    private val outdatedTiles: MutableList<Tile> = ArrayList(9)

    /**
     * List of all the possible tile positions, regenerated every time the tiles are initialized.
     */
    private val possibleTilePositions: MutableList<Rect> = ArrayList(18)

    /**
     * Current Tile Rendering Scale, this is set to the Zoom Scale when render started.
     */
    private var renderedZoomScale = 0f

    /**
     * The zoom scale at which the outdated tiles were rendered.
     */
    private var outdatedTilesRenderedZoomScale = 0f

    /**
     * Width of each individual Tile, half of the display width. We use this as a size measure to generate Tile Rects.
     */
    private val tileWidth: Int

    /**
     * Height of each individual Tile, half of the display height. We use this as a size measure to generate Tile Rects.
     */
    private val tileHeight: Int

    /**
     * Returns true if all tiles are rendered.
     *
     * @return True if are Tiles are rendered, false otherwise.
     */
    public fun allTilesRendered(): Boolean = tiles.all { it.rendered }

    override fun draw(canvas: Canvas): Boolean {
        if (state == null) {
            throw IllegalStateException("Trying to draw the TileSubview while the State is not initialized, meaning that the view " + "was never bound to the page, or already recycled.")
        }

        // The outdated tiles are drawn while the new ones are being rendered, and are kept
        // until all desired tiles have been rendered.
        val currentState = state ?: return false

        val drawTiles = fun (tileSet: List<Tile>, tileSetZoom: Float): Boolean {
            if (tileSet.isEmpty() || tileSetZoom == 0f) {
                return false
            }

            // Tiles are drawn at the zoom they were rendered at and scaled to the current one.
            // Example: rendered at 2 and now at 3 gives a factor of 1.5. A zoom of 0 means the set
            // is unset and is rejected above, which also avoids dividing by zero.
            val scaleFactor = currentState.zoom / tileSetZoom
            canvas.save()
            canvas.scale(scaleFactor, scaleFactor)
            tileSet
                .filter { it.rendered && it.tileBitmap != null }
                .forEach { canvas.drawBitmap(it.tileBitmap!!, it.tilePosition.left.toFloat(), it.tilePosition.top.toFloat(), tileBitmapPaint) }

            canvas.restore()
            return true
        }

        if (pageView.isPageVisibleToUser()) {
            // While outdated tiles exist, only they are drawn. The new tiles appear once
            // notifyTileRendered recycles the outdated set.
            if (drawTiles(outdatedTiles, outdatedTilesRenderedZoomScale)) {
                return true
            }

            return drawTiles(tiles, renderedZoomScale)
        }

        return false
    }

    @Throws(Throwable::class)
    protected fun finalize() {
        // The scheduler is created per instance, so it is shut down when the instance is
        // collected.
        tilesScheduler.shutdown()
    }

    override fun recycle() {
        super.recycle()
        // Stops a pending initialization before the tiles are recycled.
        tilesUpdateDisposable = RxJavaUtils.safelyDispose(tilesUpdateDisposable)
        clearAllTiles()
    }

    /**
     * Render the TiledSubview's tiles, calculate the rendered zoom.
     */
    public fun render() {
        if (pageView.isPageVisibleToUser()) {
            localVisibleRect.set(pageView.localVisibleRect)
            initializeAndRenderTiles()
        }
    }

    override fun updateView() {
        // We don't force render here, instead we update the current tiles.
        updateView(false)
    }

    public fun updateView(forceRender: Boolean) {
        if (state == null) {
            throw IllegalStateException("Trying to update the TileSubview while the State is not initialized, meaning that the view " + "was never bound to the page, or already recycled.")
        }

        val currentState = state ?: return

        val isPageVisibleToUser = pageView.parentView.isPageVisibleToUser()
        localVisibleRect.set(pageView.localVisibleRect)

        val zoomTooSmallToBePixelated = currentState.zoom > 0.9f
        val zoomTooHighToRender = currentState.zoom > 1.1f
        val isScrolling = pageView.parentView.parentView.isScrolling()
        val zoomNotEqual = renderedZoomScale != currentState.zoom && renderedZoomScale != 0f

        if (!isPageVisibleToUser) {
            clearAllTiles()
            return
        }

        // Above 1.1 tiles are always kept up to date, between 0.9 and 1.1 only while not
        // scrolling. At 0.9 or below, tiles are cleared only while scrolling.
        if (zoomTooHighToRender || (zoomTooSmallToBePixelated && !isScrolling)) {
            // A renderedZoomScale of 0 never counts as a zoom change. With the zoom changed and no
            // forced render, existing tiles stay and are drawn scaled.
            if (!zoomNotEqual) {
                updateAndRenderTiles()
            } else if (forceRender) {
                initializeAndRenderTiles()
            }
        } else {
            if (isScrolling) {
                clearAllTiles()
            }
        }
    }

    /**
     * Generate all the possible tiles that can be rendered on screen. This list will then be iterated over to determine which tiles are needed.
     */
    private fun generatePossibleTileRects() {
        val currentState = state ?: return

        // Returns the previous generation's rects before taking new ones, so the pool is reused
        // rather than grown.
        returnRectsToPool()

        // Start half a tile before the top-left corner of the visible rect.
        var left = localVisibleRect.left - tileWidth / 2
        var top = localVisibleRect.top - tileHeight / 2

        // Initial translation to allow for "dynamic" visible rect.
        if (left > 0) {
            // Shifts the start so it lies in [-tileWidth, 0), keeping the grid aligned to the
            // visible rect modulo the tile size. Example: tileWidth 540 and visible left 2000 give
            // 1730, and 1730 - (3 + 1) * 540 = -430.
            left -= (left / tileWidth + 1) * tileWidth
        }

        if (top > 0) {
            top -= (top / tileHeight + 1) * tileHeight
        }

        val scaledWidth: Int = (currentState.zoom * currentState.unscaledPageLayoutSize.width).toInt()
        val scaledHeight: Int = (currentState.zoom * currentState.unscaledPageLayoutSize.height).toInt()

        // Enough columns to reach from the negative start to the right edge of the scaled page.
        // Example: left -430, scaledWidth 3000 and tileWidth 540 give (430 + 3000) / 540 + 1 = 7
        // columns, covering -430 to 3350.
        val columns = (abs(left) + scaledWidth) / tileWidth + 1
        val rows = (abs(top) + scaledHeight) / tileHeight + 1

        for (columnIndex in 0 until columns) {
            for (rowIndex in 0 until rows) {
                val tilePositionLeft = left + columnIndex * tileWidth
                val tilePositionTop = top + rowIndex * tileHeight

                val rect = rectPool.getObject()
                rect.set(tilePositionLeft, tilePositionTop, tilePositionLeft + tileWidth, tilePositionTop + tileHeight)

                possibleTilePositions.add(rect)
            }
        }
    }

    /**
     * Generates the first set of tiles and calculates their positions. Will iterate over all the possible tiles defined and verify
     * whether they intersect or not with our Local Visible Rect.
     *
     * Once the tiles are ready we call their render method.
     */
    private fun initializeAndRenderTiles() {
        val currentState = state ?: return

        // If all current tiles are rendered, keep them as outdated tiles to be drawn until the new ones are rendered,
        // otherwise recycle them.
        if (allTilesRendered()) {
            recycleOutdatedTiles()
            outdatedTiles.addAll(tiles)
            outdatedTilesRenderedZoomScale = renderedZoomScale
        } else {
            recycleTiles(tiles)
        }

        tiles.clear()
        // Set before the asynchronous work, so the new tiles are rendered and later drawn at this
        // zoom.
        renderedZoomScale = currentState.zoom

        // Disposes any pending initialization so its result no longer replaces the tiles.
        RxJavaUtils.safelyDispose(tilesUpdateDisposable)
        // The possible positions are regenerated on the main thread, where the visible rect is
        // written, and reused by updateAndRenderTiles until the next initialization.
        generatePossibleTileRects()
        val visibleRect = Rect(localVisibleRect)
        val tilePositions = possibleTilePositions.map { Rect(it) }
        tilesUpdateDisposable = Single.fromCallable {
            val updatedTilePositions = ArrayList<Rect>(9)

            // Runs on the tile scheduler, not the main thread, and only works on copies.
            tilePositions.forEach { possibleTile ->
                if (Rect.intersects(possibleTile, visibleRect)) {
                    updatedTilePositions.add(possibleTile)
                }
            }

            return@fromCallable updatedTilePositions
        }.subscribeOn(tilesScheduler.priority(5))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updatedTilePositions ->
                tiles.clear()
                updatedTilePositions.forEach { position -> tiles.add(Tile(currentState, position)) }
                tiles.forEach { tileView -> tileView.render() }
            }
    }

    private fun notifyTileRendered() {
        // Proceeds only once every current tile has delivered its bitmap.
        if (!allTilesRendered()) {
            return
        }

        // All tiles have been rendered, we recycle all old tiles and notify that the detail subview was rendered.
        recycleOutdatedTiles()
        pageView.onSubviewRendered(PageView.RenderType.Detail)

        // Invalidate the view and draw generated tiles.
        pageView.postInvalidateOnAnimation()
    }

    private fun recycleOutdatedTiles() {
        recycleTiles(outdatedTiles)
        outdatedTiles.clear()
        // A zoom of 0 makes draw() skip the outdated set.
        outdatedTilesRenderedZoomScale = RENDER_ZOOM_SCALE_NOT_SET
    }

    /**
     * Recycle the provided Tile references.
     */
    private fun recycleTiles(list: List<Tile>) {
        list.forEach { tile -> tile.recycle() }
    }

    /**
     * Recycles all the tiles and returns their Bitmaps to the pool.
     */
    private fun clearAllTiles() {
        // We recycle old or Outdated tiles.
        recycleOutdatedTiles()

        // Recycle the tiles and clear the list.
        val hadTiles = tiles.isNotEmpty()
        recycleTiles(tiles)

        tiles.clear()
        // With 0, the next update sees no zoom change and goes to updateAndRenderTiles, which
        // reinitializes because the list is empty.
        renderedZoomScale = 0f

        // Invalidate if there were tiles to remove from the screen.
        if (hadTiles) {
            pageView.postInvalidateOnAnimation()
        }
    }

    private fun returnRectsToPool() {
        rectPool.returnObjects(possibleTilePositions)
        possibleTilePositions.clear()
    }

    /**
     * Update tile list, do NOT recycle all the tiles, just remove and recycle the tiles that are no longer visible.
     * Add the tiles that were previously not part of the list but are included in the newly generated set of tiles.
     * Re-render all the newly added tiles.
     */
    private fun updateAndRenderTiles() {
        val currentState = this.state ?: return

        // Without any tiles to update, initialize them unless that is already in progress.
        if (tiles.isEmpty()) {
            // Nothing new is started while an earlier initialization is still pending.
            if (tilesUpdateDisposable == null || tilesUpdateDisposable!!.isDisposed) {
                initializeAndRenderTiles()
            }

            return
        }

        renderedZoomScale = currentState.zoom

        var tileListChanged = false
        // Holds the kept positions. contains() relies on Rect.equals comparing coordinates, so a
        // possible position matches a kept tile with the same bounds. New tiles are placed on the
        // grid from the last initialization.
        val keptTiles: MutableList<Rect> = ArrayList()

        // First we remove and recycle the tiles no longer visible.
        val tileIterator: MutableIterator<Tile> = tiles.iterator()
        while (tileIterator.hasNext()) {
            val tile = tileIterator.next()
            if (!Rect.intersects(tile.tilePosition, localVisibleRect)) {
                tileListChanged = true
                tile.recycle()
                tileIterator.remove()
            } else {
                // Still visible as a tile, keep it.
                keptTiles.add(tile.tilePosition)
            }
        }

        // Update tile list, we add the missing Tiles from the set we generated earlier.
        possibleTilePositions.forEach { possibleTilePosition ->
            if (Rect.intersects(possibleTilePosition, localVisibleRect) && !keptTiles.contains(possibleTilePosition)) {
                val newTile = Tile(currentState, possibleTilePosition)
                tiles.add(newTile)
                newTile.render()
            }
        }

        // Invalidate the view if tiles were removed.
        if (tileListChanged) {
            pageView.postInvalidateOnAnimation()
        }
    }

    init {
        val visibleRect = pageView.localVisibleRect
        localVisibleRect.set(visibleRect)

        // Integer halves of the display. Example: 1080x2340 gives 540x1170 tiles.
        tileWidth = displayMetrics.widthPixels / 2
        tileHeight = displayMetrics.heightPixels / 2

        // Initialize the tile pool in order to have the bitmaps ready.
        Modules.getBitmapPool().initializeBitmapTilePool(tileWidth, tileHeight)
    }

    /**
     * Class that represents one tile of the TileSubview. Has its tile rendering task and its assigned Bitmap.
     */
    private inner class Tile(state: PageLayout.State, tilePosition: Rect) {
        val tilePosition: Rect
        private val state: PageLayout.State
        var tileBitmap: Bitmap?
        var rendered = false
        private var renderDisposable: Disposable? = null

        /**
         * Base set of [InternalPageRenderConfig] for this tile, copied with the tile's region when rendering.
         */
        private val initialRenderOptions: InternalPageRenderConfig

        /**
         * Generates the render options for this tile's region of the page at the rendered zoom scale.
         */
        private fun generateRenderOptions(): InternalPageRenderConfig {
            // The region size is the whole page at the rendered zoom, and the negative tile offset
            // shifts the page so only this tile's area lands in the tile-sized bitmap. Example: a
            // 600x800 page at zoom 3 is 1800x2400, and a tile at (540, 960) is offset by (-540,
            // -960).
            val tileBitmapSize = Size(
                (state.unscaledPageLayoutSize.width * renderedZoomScale).toInt(),
                (state.unscaledPageLayoutSize.height * renderedZoomScale).toInt(),
            )
            // Picks quality 3 when the scaled page is less than 1.2 times the visible rect in
            // either dimension. Example: visible width 1080 * 1.2 = 1296 exceeds a page width of
            // 1200.
            val highQuality = localVisibleRect.width() * 1.2f > tileBitmapSize.width || localVisibleRect.height() * 1.2f > tileBitmapSize.height
            val expandedTileBounds = RegionRenderOptions(Point(-tilePosition.left, -tilePosition.top), tileBitmapSize)
            return initialRenderOptions.copy(
                quality = if (highQuality) 3 else 10,
                regionRenderOptions = expandedTileBounds,
                excludedAnnotations = state.rendererExcludedAnnotations,
                excludedAnnotationTypes = state.rendererExcludedAnnotationTypes!!,
                isRedactionsPreview = state.isRedactionPreviewEnabled,
            )
        }

        /**
         * Cancels the rendering request for this tile.
         */
        public fun cancelRenderingInProgress() {
            renderDisposable = RxJavaUtils.safelyDispose(renderDisposable)
            // A cancelled tile counts as unrendered, which holds back notifyTileRendered until it
            // is rendered again.
            rendered = false
        }

        public fun recycle() {
            cancelRenderingInProgress()
            // The bitmap goes back to the pool. draw() skips tiles whose bitmap is null.
            Modules.getBitmapPool().putTileBitmap(tileBitmap)
            tileBitmap = null
        }

        /**
         * Renders this tile's region of the page after a short delay.
         */
        public fun render() {
            cancelRenderingInProgress()

            // Weak references keep a pending render from holding the tile or the subview in
            // memory.
            val tileRef = WeakReference(this)
            val tiledSubviewRef = WeakReference(this@TileSubview)
            renderDisposable = PageRenderer.renderPageRegion(generateRenderOptions())
                .delay(TILE_RENDER_DELAY_MS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ renderedBitmap ->
                    val tile = tileRef.get()
                    val tiledSubview = tiledSubviewRef.get()
                    if (tile != null && tiledSubview != null) {
                        // Either reference might have been cleared by the GC before the result arrives,
                        // so the new Bitmap and rendered status are only applied while both are still alive.
                        tile.tileBitmap = renderedBitmap
                        tile.rendered = true
                        tiledSubview.notifyTileRendered()
                        // Invalidate in order to draw the newly rendered tile.
                        tiledSubview.pageView.postInvalidateOnAnimation()
                    }
                }
                ) { throwable: Throwable -> PdfLog.e(LOG_TAG, "Failed when trying to render a tile at position " + tilePosition.toString() + ", reason: " + throwable.message) }
        }

        init {
            Preconditions.requireNotNull(state, "state was null")
            this.state = state
            // Copied, so returning pooled position rects for reuse never moves an existing tile.
            this.tilePosition = Rect(tilePosition)
            // Throws when the pool has no tile bitmap to hand out.
            tileBitmap = Modules.getBitmapPool().tileBitmap ?: throw IllegalStateException("tileBitmap was null")
            // Generate the fixed render options, the Tile itself will provide copies with its expected settings.
            val initialRenderConfig = InternalPageRenderConfig.fromUserConfiguration(
                state.document,
                state.pageIndex,
                Size(tileBitmap!!.width, tileBitmap!!.height),
                state.pageRenderConfiguration,
            )
            initialRenderOptions = initialRenderConfig.copy(
                isTextRenderingEnabled = !state.dontRenderText,
                bitmap = tileBitmap,
            )
        }
    }
}
