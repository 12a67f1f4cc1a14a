/*
 * Supplies accessibility data for a single page view, while its paging decisions depend on the
 * document view's current page rather than on this delegate's page. Node info gets scroll forward
 * or backward only when a next or previous page exists, and performAccessibilityAction runs the
 * matching page change under the same bounds. Populated events carry the page's text, read only if
 * the document lock can be taken without waiting.
 */
package com.pspdfkit.internal.views.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.utils.PdfLog;

import java.util.concurrent.locks.Lock;

public class PageViewAccessibilityDelegate extends AccessibilityDelegateCompat {

    private static final String LOG_TAG = "PSPDF.PVAccessibilityDel";
    private final DocumentView documentView;
    private final InternalPdfDocument document;
    /**
     * Fixed at construction and used only to fetch page text.
     */
    private final int pageIndex;

    public PageViewAccessibilityDelegate(@NonNull DocumentView documentView, @NonNull InternalPdfDocument document,
        @IntRange(from = 0) int pageIndex) {
        this.documentView = documentView;
        this.document = document;
        this.pageIndex = pageIndex;
    }

    /**
     * This is the document view's current page, which may differ from pageIndex.
     */
    private int getPage() {
        return documentView.getPage();
    }

    private int getPageCount() {
        return documentView.getPageCount();
    }

    @Override
    public void onInitializeAccessibilityEvent(@NonNull View host, @NonNull AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        // Events report the page view's class, while node info reports the document view's class.
        event.setClassName(PageView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {

        super.onInitializeAccessibilityNodeInfo(host, info);

        // Specify the type.
        info.j1(DocumentView.class.getName());
        info.X1(getPageCount() > 1);

        // Register scroll forward and backward actions.
        if (getPage() >= 0 && getPage() < (getPageCount() - 1)) {
            info.a(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }

        if (getPage() > 0 && getPage() < getPageCount()) {
            info.a(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(@NonNull View host, @NonNull AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);
        PdfLog.d(LOG_TAG, "[POPULATE] %s", event.toString());

        // Add page text.
        Lock lock = document.getDocumentLock();
        // tryLock never waits: if another thread holds the lock, the event goes out without page
        // text.
        if (!lock.tryLock()) {
            return;
        }

        // The finally block releases the lock even if reading the text throws.
        try {
            final String pageText = document.getPageText(pageIndex);
            if (!TextUtils.isEmpty(pageText)) {
                event.getText().add(pageText);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean performAccessibilityAction(@NonNull View host, int action, @Nullable Bundle args) {
        // Actions handled by the base delegate take priority over the page-scroll handling.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }

        switch (action) {
            case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                // These bounds match those in onInitializeAccessibilityNodeInfo, so navigation
                // only happens when that direction was offered; otherwise false is returned.
                if (getPage() >= 0 && getPage() < (getPageCount() - 1)) {
                    documentView.gotoNextPage(true);
                    return true;
                }
                break;
            case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                if (getPage() > 0 && getPage() < getPageCount()) {
                    documentView.gotoPreviousPage(true);
                    return true;
                }
                break;
        }

        return false;
    }
}
