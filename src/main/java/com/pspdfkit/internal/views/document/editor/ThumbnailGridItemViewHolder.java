/*
 * A view holder for one thumbnail grid cell that routes user input by mode. In selection mode, a
 * tap toggles the page through the shared selection manager; otherwise taps and long presses go to
 * the optional grid listener with the holder's adapter position. Drag start and stop lift and
 * lower the cell, tell the item view, the listener and the manager, and so pause or resume
 * selection rendering. The manager drives the selectable flag through setSelectable. The activated
 * state lives on the item view.
 */
package com.pspdfkit.internal.views.document.editor;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PdfViewHolderBindDirtyReporter;

import io.reactivex.rxjava3.disposables.Disposable;

public class ThumbnailGridItemViewHolder extends PdfViewHolderBindDirtyReporter implements View.OnClickListener, View.OnLongClickListener {
    @Nullable
    private final ThumbnailGridRecyclerView.Listener thumbnailGridListener;
    @NonNull
    private final ThumbnailGridPageSelectionManager thumbnailGridPageSelectionManager;
    public Bitmap pageBitmap = null;
    public Disposable disposable = null;
    private boolean isSelectable = false;

    public ThumbnailGridItemViewHolder(@NonNull View itemView, @Nullable ThumbnailGridRecyclerView.Listener thumbnailGridListener, @NonNull ThumbnailGridPageSelectionManager thumbnailGridPageSelectionManager) {
        super(itemView);
        this.thumbnailGridListener = thumbnailGridListener;
        this.thumbnailGridPageSelectionManager = thumbnailGridPageSelectionManager;
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    private boolean isSelectable() {
        return this.isSelectable;
    }

    private void refreshSelectableState() {
        getDocumentEditorPageView().refreshSelectableState(this.isSelectable);
    }

    /**
     * Casts itemView, so the holder must be built with a ThumbnailGridItemView, or every view
     * access throws ClassCastException.
     */
    public ThumbnailGridItemView getDocumentEditorPageView() {
        return (ThumbnailGridItemView) this.itemView;
    }

    public boolean isActivated() {
        return getDocumentEditorPageView().isActivated();
    }

    /**
     * In selection mode, a tap toggles this page instead of opening it. Outside that mode, the
     * click is reported with the current binding position, which can be RecyclerView.NO_POSITION
     * (-1) if the holder is unbound.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (isSelectable()) {
            this.thumbnailGridPageSelectionManager.toggleSelection(this);
            ThumbnailGridRecyclerView.Listener listener = this.thumbnailGridListener;
            if (listener != null) {
                listener.onPageSelectionStateChanged();
                return;
            }
            return;
        }
        ThumbnailGridRecyclerView.Listener listener2 = this.thumbnailGridListener;
        if (listener2 != null) {
            listener2.onPageClick(getBindingAdapterPosition());
        }
    }

    /**
     * Raises elevation by 6 so the dragged cell draws above its neighbours. The manager's dragging
     * flag stops refreshViewHolder from changing activation while positions shift under the drag.
     */
    public void onItemStartDragging() {
        View view = this.itemView;
        view.setElevation(view.getElevation() + 6.0f);
        getDocumentEditorPageView().onItemStartDragging();
        ThumbnailGridRecyclerView.Listener listener = this.thumbnailGridListener;
        if (listener != null) {
            listener.onStartDraggingPages();
        }
        this.thumbnailGridPageSelectionManager.onPageDragging(true);
    }

    /**
     * Must pair with onItemStartDragging: it subtracts the same 6 so the elevation goes back to
     * its value before the drag.
     */
    public void onItemStopDragging() {
        View view = this.itemView;
        view.setElevation(view.getElevation() - 6.0f);
        getDocumentEditorPageView().onItemStopDragging();
        ThumbnailGridRecyclerView.Listener listener = this.thumbnailGridListener;
        if (listener != null) {
            listener.onStopDraggingPages();
        }
        this.thumbnailGridPageSelectionManager.onPageDragging(false);
    }

    /**
     * Always returns true, consuming the long press in both modes. Only outside selection mode,
     * and only with a listener set, is the long click reported.
     */
    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        if (!this.isSelectable) {
            ThumbnailGridRecyclerView.Listener listener = this.thumbnailGridListener;
            if (listener != null) {
                listener.onPageLongClick(getBindingAdapterPosition());
                return true;
            }
            return true;
        }
        return true;
    }

    /**
     * Hands this holder to the manager, which records its current position and re-applies the
     * selectable and activated state for that position.
     */
    @Override // androidx.recyclerview.widget.PdfViewHolderBindDirtyReporter
    protected void onViewHolderBindDirty() {
        this.thumbnailGridPageSelectionManager.onViewHolderDirty(this);
    }

    public void setActivated(boolean activated) {
        getDocumentEditorPageView().setActivated(activated);
    }

    /**
     * Only touches the view when the flag actually flips, because the manager calls this on every
     * refresh of every tracked holder.
     */
    public void setSelectable(boolean selectable) {
        boolean hasChanged = this.isSelectable != selectable;
        this.isSelectable = selectable;
        if (hasChanged) {
            refreshSelectableState();
        }
    }
}
