/*
 * Computes one scaled size per document page at construction, for layout managers that show single
 * pages. Subclasses read these sizes through the protected pageSizes list. Each page keeps its
 * aspect ratio. It is scaled to the screen width, or, with fitToScreen, to whichever screen
 * dimension it fills first.
 */
package com.pspdfkit.internal.views.document.manager.single_page;

import androidx.annotation.g0_2;
import androidx.annotation.o0_2;

import com.pspdfkit.internal.document.PageIndexConverter;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

public abstract class SinglePageLayoutManager extends LayoutManager {

    /** Width and height of each page after scaling it. */
    protected List<Size> pageSizes;

    /** If this is set to true, the pages will be scaled to fit the screen. */
    protected boolean fitToScreen;

    protected SinglePageLayoutManager(@o0_2 DocumentView dv, int screenWidth, int screenHeight, float startZoomScale, float minZoomScale, float maxZoomScale, int gapPx, boolean fitToScreen, @o0_2 PageIndexConverter pageIndexConverter) {
        super(dv, screenWidth, screenHeight, startZoomScale, minZoomScale, maxZoomScale, gapPx, pageIndexConverter);
        this.fitToScreen = fitToScreen;
        // initPageSizes reads fitToScreen, so that field must be assigned before this call.
        initPageSizes();
    }

    /**
     * Not supported in these layout modes.
     *
     * @return always -1
     */
    @Override
    public int getSiblingPageIndex(@g0_2(from = -1) int direction) {
        return -1;
    }

    private void initPageSizes() {
        final int pageCount = document.getPageCount();
        pageSizes = new ArrayList<>(pageCount);

        Size size;
        float pageScale;
        float pageWidth, pageHeight;
        for (int i = 0; i < pageCount; i++) {
            size = document.getPageSize(i);
            // With a 1080x1200 screen and a 600x800 page, fit mode takes min(1.8, 1.5) = 1.5,
            // giving 900x1200. Otherwise the scale is 1.8, giving 1080x1440, which is taller than
            // the screen.
            pageScale = (fitToScreen) ?
                    Math.min(screenWidth / size.width, screenHeight / size.height) : screenWidth / size.width;
            pageWidth = size.width * pageScale;
            pageHeight = size.height * pageScale;
            pageSizes.add(new Size(pageWidth, pageHeight));
        }
    }
}
