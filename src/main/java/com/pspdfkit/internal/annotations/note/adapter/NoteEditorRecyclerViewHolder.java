package com.pspdfkit.internal.annotations.note.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;

/**
 * A base class for the viewholders used by the note editor.
 *
 * @param <T> Card item type that will be rendered by this viewholder.
 */
public abstract class NoteEditorRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * @param itemView View to be used as the viewholder is normally built.
     */
    protected NoteEditorRecyclerViewHolder(View itemView) {
        // The view goes to RecyclerView.ViewHolder unchanged. All per-item state belongs in bind,
        // because RecyclerView reuses one holder for many items over its lifetime.
        super(itemView);
    }

    /**
     * Bind the new item to this viewholder, same viewholder can be reused after binding
     * multiple items.
     *
     * @param item New item to be bound to the viewholder.
     * @param adapterCallbacks Callbacks for the user interaction on the note editor.
     */
    public abstract void bind(@NonNull final T item, @Nullable NoteEditorContract.AdapterCallbacks adapterCallbacks);
}
