/*
 * Keeps the set of selected adapter positions and reflects it onto whichever grid holders are
 * currently bound. Holders register through onViewHolderDirty, which stores them by position in a
 * weak-reference tracker and re-applies state. Each change to the selection updates the set,
 * notifies the grid listener and sets the affected holders' activated state. While a drag is in
 * progress, activation is left alone. onPageMoved keeps the set aligned with reordered positions.
 * Selecting by position only works while pages are selectable and a holder for that position is
 * tracked.
 */
package com.pspdfkit.internal.views.document.editor;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.utils.PdfLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThumbnailGridPageSelectionManager {
    private static final String LOG_TAG = "PSPDF.ThumbnailGrid";
    private boolean isDragging;
    private boolean isPageSelectable;
    /**
     * Position whose holder gets highlighted once when it next registers; -1 means none is
     * pending.
     */
    private int pendingHighlightIndex = -1;
    @NonNull
    private final HashSet<Integer> pageSelectionTracker = new HashSet<>();
    @Nullable
    private ThumbnailGridRecyclerView.Listener thumbnailGridListener;
    @NonNull
    private final ViewHolderTracker viewHolderTracker;

    /**
     * Maps adapter positions to holders through weak references, so recycled or discarded holders
     * are not kept alive by this map.
     */
    private class ViewHolderTracker {
        private final SparseArray<WeakReference<ThumbnailGridItemViewHolder>> viewHolderByAdapterPosition;

        private ViewHolderTracker() {
            this.viewHolderByAdapterPosition = new SparseArray<>();
        }

        /**
         * Skips collected holders. It does not check that a holder still sits at its key, which is
         * harmless here because refreshViewHolder reads each holder's own current position.
         */
        @NonNull
        private List<ThumbnailGridItemViewHolder> getAllViewHolders() {
            int totalTrackedViewHolders = this.viewHolderByAdapterPosition.size();
            List<ThumbnailGridItemViewHolder> trackedViewHolders = new ArrayList<>(totalTrackedViewHolders);
            for (int index = 0; index < totalTrackedViewHolders; index++) {
                int key = this.viewHolderByAdapterPosition.keyAt(index);
                WeakReference<ThumbnailGridItemViewHolder> weakRef = this.viewHolderByAdapterPosition.get(key);
                if (weakRef != null) {
                    ThumbnailGridItemViewHolder viewHolder = weakRef.get();
                    if (viewHolder != null) {
                        trackedViewHolders.add(viewHolder);
                    }
                }
            }
            return trackedViewHolders;
        }

        @Nullable
        private ThumbnailGridItemViewHolder getViewHolderByAdapterPosition(int position) {
            WeakReference<ThumbnailGridItemViewHolder> weakRef = this.viewHolderByAdapterPosition.get(position);
            if (weakRef == null) {
                return null;
            }
            ThumbnailGridItemViewHolder viewHolder = weakRef.get();
            if (viewHolder != null && viewHolder.getBindingAdapterPosition() == position) {
                return viewHolder;
            }
            // Drop stale entries whose holder was collected or rebound to another position.
            this.viewHolderByAdapterPosition.remove(position);
            return null;
        }

        /**
         * Stores the holder under its current binding position, replacing any older entry for that
         * slot. A matching pending highlight is applied here and reset to -1, so it fires only
         * once.
         */
        private void refresh(@NonNull ThumbnailGridItemViewHolder viewHolder) {
            this.viewHolderByAdapterPosition.put(viewHolder.getBindingAdapterPosition(), new WeakReference<>(viewHolder));
            int pendingIndex = ThumbnailGridPageSelectionManager.this.pendingHighlightIndex;
            if (pendingIndex != -1 && viewHolder.getBindingAdapterPosition() == ThumbnailGridPageSelectionManager.this.pendingHighlightIndex) {
                viewHolder.getDocumentEditorPageView().setHighlighted(true);
                ThumbnailGridPageSelectionManager.this.pendingHighlightIndex = -1;
            }
        }
    }

    public ThumbnailGridPageSelectionManager() {
        this.viewHolderTracker = new ViewHolderTracker();
    }

    private boolean isPageSelected(int adapterPosition) {
        return this.pageSelectionTracker.contains(Integer.valueOf(adapterPosition));
    }

    private void refreshAllViewHolders() {
        for (ThumbnailGridItemViewHolder currentHolder : this.viewHolderTracker.getAllViewHolders()) {
            refreshViewHolder(currentHolder);
        }
    }

    /**
     * Uses the holder's current position as the key. The listener is told first, and then the
     * holder's activated state is updated from the new set.
     */
    private void setSelected(@NonNull ThumbnailGridItemViewHolder viewHolder, boolean selected) {
        if (selected) {
            this.pageSelectionTracker.add(viewHolder.getBindingAdapterPosition());
        } else {
            this.pageSelectionTracker.remove(viewHolder.getBindingAdapterPosition());
        }
        ThumbnailGridRecyclerView.Listener listener = this.thumbnailGridListener;
        if (listener != null) {
            listener.onPageSelectionStateChanged();
        }
        refreshViewHolder(viewHolder);
    }

    /**
     * Clears the set, then refreshes every tracked holder so all of them deactivate before the
     * listener hears about the change.
     */
    public void clearSelectedPages() {
        this.pageSelectionTracker.clear();
        refreshAllViewHolders();
        ThumbnailGridRecyclerView.Listener listener = this.thumbnailGridListener;
        if (listener != null) {
            listener.onPageSelectionStateChanged();
        }
    }

    /**
     * Returns the live set, not a copy, so changes made by callers alter the selection directly.
     */
    @NonNull
    public HashSet<Integer> getSelectedPages() {
        return this.pageSelectionTracker;
    }

    void onPageDragging(boolean isDragging) {
        this.isDragging = isDragging;
    }

    /**
     * Treats a move as a swap of the two positions' selection. For example, with {2} selected,
     * moving 2→5 gives {5}, and moving 5→2 also gives {5}, because the selected item was shifted
     * to 5. When both or neither position is selected, nothing changes.
     */
    void onPageMoved(int fromPosition, int toPosition) {
        boolean isSelectedAtOldPosition = this.pageSelectionTracker.contains(Integer.valueOf(fromPosition));
        boolean isSelectedAtNewPosition = this.pageSelectionTracker.contains(Integer.valueOf(toPosition));
        if (isSelectedAtOldPosition == isSelectedAtNewPosition) {
            return;
        }
        if (isSelectedAtOldPosition) {
            this.pageSelectionTracker.remove(Integer.valueOf(fromPosition));
            this.pageSelectionTracker.add(Integer.valueOf(toPosition));
            return;
        }
        this.pageSelectionTracker.remove(Integer.valueOf(toPosition));
        this.pageSelectionTracker.add(Integer.valueOf(fromPosition));
    }

    public void onViewHolderDirty(@NonNull ThumbnailGridItemViewHolder viewHolder) {
        this.viewHolderTracker.refresh(viewHolder);
        refreshViewHolder(viewHolder);
    }

    /**
     * The selectable flag is pushed even to an unbound holder, but activation needs a valid
     * position (not -1). During a drag, activation is frozen so shifting positions don't flicker
     * the highlight.
     */
    public void refreshViewHolder(@NonNull ThumbnailGridItemViewHolder viewHolder) {
        viewHolder.setSelectable(this.isPageSelectable);
        if (viewHolder.getBindingAdapterPosition() < 0) {
            return;
        }
        if (!this.isDragging) {
            boolean shouldBeSelected = this.pageSelectionTracker.contains(Integer.valueOf(viewHolder.getBindingAdapterPosition()));
            if (viewHolder.isActivated() != shouldBeSelected) {
                viewHolder.setActivated(shouldBeSelected);
            }
        }
    }

    /**
     * Turning selection off also drops the whole selection and notifies the listener. Turning it
     * on only refreshes holders so they accept taps as toggles.
     */
    public void setPageSelectable(boolean isPageSelectable) {
        this.isPageSelectable = isPageSelectable;
        if (!isPageSelectable) {
            clearSelectedPages();
        } else {
            refreshAllViewHolders();
        }
    }

    /**
     * Needs selection mode to be on, since each toggle is a no-op otherwise. Positions with no
     * tracked holder are logged and skipped. The listener is notified once for the clear and once
     * per toggled page.
     */
    public void setSelectedPages(Set<Integer> selectedPages) {
        clearSelectedPages();
        for (Integer pageIndex : selectedPages) {
            toggleSelection(pageIndex.intValue());
        }
    }

    /**
     * Adds to the existing set without refreshing or notifying. Holders show the restored state
     * when they next register through onViewHolderDirty.
     */
    void setSelectedPagesToRestore(@NonNull HashSet<Integer> selectedPagesToRestore) {
        this.pageSelectionTracker.addAll(selectedPagesToRestore);
    }

    void setThumbnailGridListener(@Nullable ThumbnailGridRecyclerView.Listener thumbnailGridListener) {
        this.thumbnailGridListener = thumbnailGridListener;
    }

    /**
     * Flips membership for the holder's current position, and does nothing when pages are not
     * selectable.
     */
    void toggleSelection(@NonNull ThumbnailGridItemViewHolder viewHolder) {
        if (this.isPageSelectable) {
            setSelected(viewHolder, !isPageSelected(viewHolder.getBindingAdapterPosition()));
        }
    }

    /**
     * Toggles only through a holder that is still bound at this exact position. A position that is
     * off screen or stale is not added to the set.
     */
    void toggleSelection(int adapterPosition) {
        ThumbnailGridItemViewHolder viewHolder = this.viewHolderTracker.getViewHolderByAdapterPosition(adapterPosition);
        if (viewHolder != null) {
            toggleSelection(viewHolder);
        } else {
            PdfLog.w(LOG_TAG, "Could not toggle selection for view holder at position " + adapterPosition + " since no view holder for that position was known.");
        }
    }
}
