/*
 * An ItemTouchHelper callback that allows long-press dragging in any direction, turns swiping off,
 * and forwards each drag stage to a ThumbnailGridDragAndDropListener. A gesture runs through
 * onSelectedChanged, which reports the picked holder. Then each onMove between holders of the same
 * view type reports a move. Finally clearView reports the drop once the interaction and its
 * animation end.
 */
package com.pspdfkit.internal.views.document.editor;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ThumbnailGridTouchHelper extends ItemTouchHelper.Callback {
    @NonNull
    private final ThumbnailGridDragAndDropListener thumbnailGridDragAndDropListener;

    public ThumbnailGridTouchHelper(@NonNull ThumbnailGridDragAndDropListener listener) {
        this.thumbnailGridDragAndDropListener = listener;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        this.thumbnailGridDragAndDropListener.onPageDropped(viewHolder);
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag in all four directions, no swiping.
        return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
    }

    /**
     * Swiping stays off, so the empty onSwiped below is never reached.
     */
    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * Refuses moves between different view types. Returning true tells ItemTouchHelper that the
     * listener has carried out the move, so the dragged holder now sits at the target's position.
     */
    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder draggedViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        if (draggedViewHolder.getItemViewType() != targetViewHolder.getItemViewType()) {
            return false;
        }
        this.thumbnailGridDragAndDropListener.onPageMoved(draggedViewHolder, targetViewHolder);
        return true;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != 0) {
            this.thumbnailGridDragAndDropListener.onPagePicked(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * Nothing to do here, because swiping is disabled for this grid.
     */
    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
