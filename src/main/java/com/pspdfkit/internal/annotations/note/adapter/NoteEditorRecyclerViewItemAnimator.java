package com.pspdfkit.internal.annotations.note.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Our item animator that adjusts the underlying {@link DefaultItemAnimator}
 * to the note editor needs.
 */
public class NoteEditorRecyclerViewItemAnimator extends DefaultItemAnimator {

    /**
     * Returning true keeps the same holder for change animations, so a change rebinds it in place
     * rather than cross-fading to a new copy.
     */
    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
        // Always reuse view holders in case they will receive updates in the future.
        return true;
    }

    /**
     * RecyclerView calls this overload. It ignores the payloads, so an empty payload list still
     * reuses the holder.
     */
    @Override
    public boolean canReuseUpdatedViewHolder(
        @NonNull RecyclerView.ViewHolder viewHolder,
        @NonNull
        List<Object> payloads
    ) {
        // Always reuse view holders in case they will receive updates in the future.
        return true;
    }
}
