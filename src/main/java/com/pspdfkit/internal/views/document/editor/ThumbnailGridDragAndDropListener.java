/*
 * Callbacks for the three stages of dragging a grid page: picking it up, each move over another
 * holder, and dropping it.
 */
package com.pspdfkit.internal.views.document.editor;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface ThumbnailGridDragAndDropListener {
    void onPageDropped(@NonNull RecyclerView.ViewHolder viewHolder);

    void onPageMoved(@NonNull RecyclerView.ViewHolder draggedViewHolder, @NonNull RecyclerView.ViewHolder targetViewHolder);

    void onPagePicked(@NonNull RecyclerView.ViewHolder viewHolder);
}
