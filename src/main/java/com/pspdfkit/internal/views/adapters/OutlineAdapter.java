/*
 * Feeds a RecyclerView with a flattened, indentable tree of document outline entries whose groups
 * can be folded and which can be narrowed by a case-insensitive title search. The constructor
 * wraps each OutlineElement in an OutlineView tree and walks it depth-first into shallowList and a
 * working list. It then folds every entry whose element is not expanded, hands the result to
 * addCollapsedList, runs filter and reports completion. Filtering builds a separate list of copies
 * of the matching entries plus their ancestors and replaces the shown items, while shallowList
 * stays untouched so exitFilterMode can refill the full list from it. Binding reads titles,
 * colors, page text and indentation from the wrapped elements, and the group arrow toggles folding
 * only outside filter mode and one animation at a time.
 */
package com.pspdfkit.internal.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionType;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.r0_2;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An adapter for the {@link RecyclerView} listing all items in the outline
 */
public class OutlineAdapter extends MultilevelExpandableIndentableListAdapter {

    /**
     * Both view types inflate the same row layout; a group row keeps its arrow, while an item row
     * hides it in onBindViewHolder.
     */
    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Milliseconds value given to the arrow animation chain built in onCreateViewHolder.
     */
    private static final long GROUP_INDICATOR_ANIMATION_MS = 150;

    /**
     * Left inset per outline level, converted to pixels once into insetPx.
     */
    private static final int HIERARCHY_INSET_DP = 16;

    @NonNull
    private final RecyclerView recyclerView;
    @NonNull
    private final LayoutInflater inflater;
    @NonNull
    private final OnMultilevelItemClickListener onMultilevelItemClickListener;
    @NonNull
    private final OnNoMatchesFoundListener onNoMatchesFoundListener;
    @NonNull
    private final OnLoadingOutlineListCompleted onLoadingOutlineListCompleted;
    /**
     * Color.TRANSPARENT leaves the arrow drawable untinted; only onCreateViewHolder reads this, so
     * it must be set before view holders are created.
     */
    private int groupIndicatorIconColor = Color.TRANSPARENT;

    private final int insetPx;

    /**
     * When true and an element has a page label, that label is shown instead of the one-based page
     * number.
     */
    private boolean showPageLabels;

    /**
     * Replaces any element color equal to Color.BLACK; stays 0 until setDefaultTextColor is
     * called.
     */
    private int defaultTextColor;

    /**
     * True while a search result is shown; it makes group arrows unclickable, and the arrow
     * listener ignores clicks.
     */
    private boolean filterMode = false;

    /**
     * Set on an arrow click and cleared in the animation's end lambda, so further arrow clicks are
     * dropped while one toggle is still animating.
     */
    private final AtomicBoolean isAnimationInProgress;

    /**
     * Latest filter run, disposed before each new filter and in exitFilterMode.
     */
    private Disposable filterSubscription;

    /**
     * Every OutlineView of the tree in depth-first pre-order, with parents before their children,
     * whatever their fold state; buildGroup fills it, and it is both the search source and the
     * list restored after filtering.
     */
    @NonNull private final ArrayList<OutlineView> shallowList;

    /**
     * Receives the element of a tapped row; taps on the group arrow go to the arrow's own listener
     * instead.
     */
    public interface OnMultilevelItemClickListener {
        void onOutlineElementContainerClick(OutlineElement element);
    }

    /**
     * Told whether a search found nothing; it is called with false whenever the query is empty or
     * filter mode is left.
     */
    public interface OnNoMatchesFoundListener {
        void showEmptyMessage(boolean show);
    }

    /**
     * Called after the initial list has been applied and filter has been called with the starting
     * query.
     */
    public interface OnLoadingOutlineListCompleted {
        void onLoadingOutlineListCompleted();
    }

    /**
     * @param context           A context used to obtain the layout inflater and convert dimensions
     * @param outlineElements   Outline outlineElements to populate the {@link ArrayList} with
     * @param searchQuery       If not empty, applies search on {@param outlineElements}
     */
    public OutlineAdapter(@NonNull final Context context, final List<OutlineElement> outlineElements,
                          @NonNull final RecyclerView recyclerView,
                          @NonNull final OnMultilevelItemClickListener onMultilevelItemClickListener,
                          @NonNull final OnNoMatchesFoundListener onNoMatchesFoundListener,
                          @NonNull final OnLoadingOutlineListCompleted onLoadingOutlineListCompleted,
                          @Nullable final String searchQuery) {
        super();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // For example, 16 dp becomes 32 px on a screen with density 2.
        insetPx = ViewUtils.dpToPx(context, HIERARCHY_INSET_DP);

        this.recyclerView = recyclerView;
        this.onMultilevelItemClickListener = onMultilevelItemClickListener;
        this.onNoMatchesFoundListener = onNoMatchesFoundListener;
        this.onLoadingOutlineListCompleted = onLoadingOutlineListCompleted;
        isAnimationInProgress = new AtomicBoolean(false);
        shallowList = new ArrayList<>();

        // Must run last, because it uses shallowList and the listeners assigned above.
        buildExpandableList(outlineElements, searchQuery);
    }

    /**
     * Adds the ancestor chain of a match to list in root-first order by recursing to the parent
     * before handling the element itself. An ancestor that is already present, found through
     * OutlineView.equals, is unfolded via expandSearched, because an earlier match may have added
     * it folded. A new ancestor is added as a fresh copy, which the copy constructor leaves
     * unfolded.
     */
    private void addParents(@Nullable OutlineView outlineElement, @NonNull ArrayList<OutlineView> list) {
        if (outlineElement == null) {
            return;
        }
        addParents(outlineElement.parent, list);
        final int elementIndex = list.indexOf(outlineElement);
        if (elementIndex == -1) {
            list.add(new OutlineView(outlineElement));
        } else {
            // For example, with A holding child B and both matching: A is first added folded with
            // size 1, then B's call finds A here and resets its size to 0, so B shows beneath it.
            expandSearched(list.get(elementIndex));
        }
    }

    /**
     * Marks a matched copy as folded with its direct child count, so its arrow shows and its
     * children stay hidden in results; a leaf keeps size 0.
     */
    private OutlineView collapseSearched(OutlineView element) {
        if (element.children != null && !element.children.isEmpty()) {
            element.collapsedGroupSize = element.children.size();
        }
        return element;
    }

    private OutlineView expandSearched(OutlineView element) {
        element.collapsedGroupSize = 0;
        return element;
    }

    /**
     * Case-insensitive substring test: a null text never matches and an empty query always does.
     */
    private static boolean containsIgnoreCase(@Nullable final String str, @NonNull final String searchStr) {
        if (str == null) {
            return false;
        }

        final int len = searchStr.length();
        if (len == 0) {
            return true;
        }

        final char firstLower = Character.toLowerCase(searchStr.charAt(0));
        final char firstUpper = Character.toUpperCase(searchStr.charAt(0));

        // Only do a full region comparison where the first character already matches.
        for (int i = str.length() - len; i >= 0; i--) {
            final char current = str.charAt(i);
            if (current != firstLower && current != firstUpper) {
                continue;
            }
            if (str.regionMatches(true, i, searchStr, 0, len)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the tree and the folded layout inside the callable, which is also where shallowList
     * gets filled. The lambda given to K1 then receives a pair: the visible list, and a map from
     * each folded group to its hidden descendants.
     */
    private void buildExpandableList(final List<OutlineElement> outlineElements, final String query) {
        r0_2.fromCallable(() -> {
            final ArrayList<OutlineView> fullList = new ArrayList<>();
            final HashMap<ExpandableItem, List<? extends ExpandableItem>> collapsedGroupsMap = new HashMap<>();

            // Each top-level element starts at indentation 0 with no parent; its OutlineView
            // constructor builds the whole subtree.
            for (int i = 0; i < outlineElements.size(); i++) {
                buildGroup(new OutlineView(outlineElements.get(i), 0, null), fullList);
            }

            // Collapse groups.
            for (int i = shallowList.size() - 1; i >= 0; i--) {
                final OutlineView item = shallowList.get(i);

                if (!item.outlineElement.isExpanded()) {
                    collapseElement(item, fullList, collapsedGroupsMap);
                }
            }

            return new Pair<>(fullList, collapsedGroupsMap);
        })
                .O1(Modules.getThreading().getBackgroundScheduler())
                .h1(AndroidSchedulers.mainThread())
                .K1(result -> {
                    // With a query present the full folded list is not added, so only the filter
                    // result fills the adapter.
                    if (query == null || query.isEmpty()) {
                        addCollapsedList(result.first, result.second);
                    }

                    // An empty query only hides the empty message and keeps the list added above.
                    filter(query == null ? "" : query);
                    onLoadingOutlineListCompleted.onLoadingOutlineListCompleted();
                });
    }

    /**
     * Pre-order walk: a node is appended before its children, so both lists follow the reading
     * order of the outline.
     */
    private void buildGroup(final OutlineView item, final ArrayList<OutlineView> fullList) {
        shallowList.add(item);
        fullList.add(item);

        for (final OutlineView children : item.getChildren()) {
            buildGroup(children, fullList);
        }
    }

    /**
     * Removes from fullList every descendant that would be visible under item, records them in
     * visit order under item in collapsedGroupsMap, and stores their count as item's group size.
     */
    private void collapseElement(final OutlineView item,
                                 final ArrayList<OutlineView> fullList, final HashMap<ExpandableItem, List<? extends ExpandableItem>> collapsedGroupsMap) {
        if (item.getChildren() == null || item.getChildren().isEmpty()) {
            return;
        }

        final List<OutlineView> subItems = new ArrayList<>();
        // Children are pushed in reverse so the stack pops them first to last, keeping outline
        // order in subItems.
        final List<OutlineView> buffer = new ArrayList<>();
        for (int i = item.getChildren().size() - 1; i >= 0; i--) {
            buffer.add(item.getChildren().get(i));
        }

        int groupSize = 0;
        while (!buffer.isEmpty()) {
            final OutlineView listItem = buffer.remove(buffer.size() - 1);
            subItems.add(listItem);
            groupSize++;
            // Descendants of an already folded child are not pushed, because they stay in that
            // child's own entry. For example, with A holding B and C, B holding D, and A and B
            // both folded: B is handled first and gets [D] with size 1; A then gets [B, C] with
            // size 2, and fullList keeps only A.
            if (listItem.getChildren() != null && !listItem.getChildren().isEmpty() && !listItem.isGroupCollapsed()) {
                for (int i = listItem.getChildren().size() - 1; i >= 0; i--) {
                    buffer.add(listItem.getChildren().get(i));
                }
            }
            fullList.remove(listItem);
        }
        collapsedGroupsMap.put(item, subItems);
        item.setGroupSize(groupSize);
    }

    /**
     * Cancels a running search, hides the empty message and refills the adapter from shallowList,
     * whose entries keep the fold sizes set while building; restoreGroups then receives
     * restoredSelectedItems and false.
     */
    public void exitFilterMode(@Nullable final List<Integer> restoredSelectedItems) {
        RxJavaUtils.safelyDispose(filterSubscription);
        filterMode = false;
        onNoMatchesFoundListener.showEmptyMessage(false);
        clear();
        addAll(shallowList);
        restoreGroups(restoredSelectedItems, false);
    }

    public void filter(@NonNull String query) {
        RxJavaUtils.safelyDispose(filterSubscription);

        // An empty query returns before filterMode is set, so the shown list stays as it is.
        if (query.isEmpty()) {
            onNoMatchesFoundListener.showEmptyMessage(false);
            return;
        }

        // Matches and ancestors go into a new list as copies, so the fold sizes set here never
        // touch the OutlineView objects in shallowList.
        filterSubscription = r0_2.fromCallable(() -> {
            final ArrayList<OutlineView> filteredList = new ArrayList<>();

            for (OutlineView outlineElement : shallowList) {
                if (containsIgnoreCase(outlineElement.outlineElement.getTitle(), query)) {
                    addParents(outlineElement.parent, filteredList);
                    filteredList.add(collapseSearched(new OutlineView(outlineElement)));
                }
            }

            return filteredList;
        })
            .O1(Modules.getThreading().getIoScheduler(10))
            .h1(AndroidSchedulers.mainThread())
            .K1(filteredList -> {
                // For example, when nothing matches, the adapter is emptied and
                // showEmptyMessage(true) is called.
                filterMode = true;
                clear();
                addAll(filteredList);
                onNoMatchesFoundListener.showEmptyMessage(filteredList.isEmpty());
            });
    }

    /**
     * Elements colored exactly Color.BLACK take defaultTextColor; for example, a red entry keeps
     * red while a black one follows the configured default.
     */
    private int getColor(final OutlineView outlineElementItem) {
        if (outlineElementItem.outlineElement.getColor() == Color.BLACK) {
            return defaultTextColor;
        } else {
            return outlineElementItem.outlineElement.getColor();
        }
    }

    @Override
    public int getItemViewType(@IntRange(from = 0L) int position) {
        final ExpandableItem item = getItemAt(position);

        // Group item.
        if (item.isGroupCollapsed() || item.getChildren().size() != 0) {
            return VIEW_TYPE_GROUP;
        }

        return VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_GROUP:
                final OutlineView outlineElementItem = (OutlineView) getItemAt(position);
                final OutlineElementViewHolder outlineElementViewHolder = getOutlineElementViewHolder(holder, outlineElementItem);

                // In filter mode the arrow takes no clicks, and its listener checks filterMode as
                // well.
                outlineElementViewHolder.expandGroup.setClickable(!filterMode);
                // Toggle indicator if group is expanded.
                if (outlineElementItem.isGroupCollapsed()) {
                    outlineElementViewHolder.expandGroup.setRotation(180);
                } else {
                    outlineElementViewHolder.expandGroup.setRotation(0);
                }
                break;
            case VIEW_TYPE_ITEM:
                getOutlineElementViewHolder(
                        holder, (OutlineView) getItemAt(position)).expandGroup.setVisibility(View.INVISIBLE);
                break;
            default:
                throw new IllegalStateException("unknown viewType");
        }
    }

    /**
     * Fills the title, colors, typeface, page text and indentation shared by both row types, and
     * returns the holder already cast.
     */
    private OutlineElementViewHolder getOutlineElementViewHolder(RecyclerView.ViewHolder holder, OutlineView outlineElementView) {
        final OutlineElementViewHolder outlineElementViewHolder = (OutlineElementViewHolder) holder;
        outlineElementViewHolder.outlineText.setText(outlineElementView.outlineElement.getTitle());
        outlineElementViewHolder.pageLabel.setText(outlineElementView.outlineElement.getPageLabel());
        outlineElementViewHolder.outlineText.setTextColor(getColor(outlineElementView));
        outlineElementViewHolder.outlineText.setTypeface(null, outlineElementView.outlineElement.getStyle());

        final Action action = outlineElementView.outlineElement.getAction();
        // Only GoTo actions have a page to show; the page label text set just above is replaced
        // here by getPageLabelOrPageNumber.
        if (action != null && action.getType() == ActionType.GOTO) {
            outlineElementViewHolder.pageLabel.setVisibility(View.VISIBLE);
            outlineElementViewHolder.pageLabel.setText(getPageLabelOrPageNumber(outlineElementView.outlineElement));
            outlineElementViewHolder.pageLabel.setTextColor(getColor(outlineElementView));
        } else {
            outlineElementViewHolder.pageLabel.setVisibility(View.GONE);
        }

        if (outlineElementView.getIndentation() == 0) {
            outlineElementViewHolder.setPaddingLeft(0);
        } else {
            // For example, indentation 2 gives a left padding of twice insetPx.
            outlineElementViewHolder.setPaddingLeft(insetPx * outlineElementView.getIndentation());
        }

        return outlineElementViewHolder;
    }

    @Nullable
    private String getPageLabelOrPageNumber(@NonNull final OutlineElement element) {
        final Action action = element.getAction();
        if (action == null || action.getType() != ActionType.GOTO) {
            return null;
        }

        if (element.getPageLabel() != null && showPageLabels) {
            return element.getPageLabel();
        }

        return String.valueOf(((GoToAction) action).getPageIndex() + 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_GROUP:
            case VIEW_TYPE_ITEM:
                // Both view types share this layout and the same holder class.
                final View view = inflater.inflate(R.layout.pspdf__outline_pager_outline_list_item, parent, false);
                final OutlineElementViewHolder outlineElementViewHolder = new OutlineElementViewHolder(view, groupIndicatorIconColor);
                view.findViewById(R.id.pspdf__outline_expand_group).setOnClickListener(expandGroupIcon -> {
                    //on click disable clicking on any other element until the animation is complete
                    if (!filterMode && isAnimationInProgress.compareAndSet(false, true)) {

                        // The position is read at click time rather than captured, since rows are
                        // reused and move as groups fold.
                        toggleGroup(recyclerView.getChildLayoutPosition(view));

                        ViewCompat.animate(expandGroupIcon)
                            .r(GROUP_INDICATOR_ANIMATION_MS)
                            .h(expandGroupIcon.getRotation() == 180 ? 0 : 180)
                            .E(
                                () -> {
                                    // The position is read again because the list may have changed
                                    // during the animation; the rotation is then set from the fold
                                    // state, not from the animation target.
                                    final int clickPosition = recyclerView.getChildLayoutPosition(view);
                                    //check if position is valid
                                    if (clickPosition >= 0 && clickPosition < getItemCount()) {
                                        expandGroupIcon.setRotation(getItemAt(clickPosition).isGroupCollapsed() ? 180 : 0);
                                    }
                                    //animation finished
                                    isAnimationInProgress.set(false);
                                }
                            );
                    }
                });
                // Looks up the row at tap time and ignores the tap when the view has no layout
                // position or no item exists there.
                view.setOnClickListener(containerView -> {
                    final int position = recyclerView.getChildLayoutPosition(view);
                    if (position != RecyclerView.NO_POSITION && exists(position)) {
                        final OutlineView oe = (OutlineView) getItemAt(position);
                        onMultilevelItemClickListener.onOutlineElementContainerClick(oe.outlineElement);
                    }
                });
                return outlineElementViewHolder;
            default:
                throw new IllegalStateException("unknown viewType");
        }
    }

    /**
     * Read on each bind, so a change shows once rows are rebound.
     */
    public void setDefaultTextColor(@ColorInt final int textColor) {
        this.defaultTextColor = textColor;
    }

    /**
     * Only view holders created after this call use the new color.
     */
    public void setGroupIndicatorIconColor(@ColorInt final int color) {
        groupIndicatorIconColor = color;
    }

    /**
     * Tree node wrapping one OutlineElement together with its level, its parent and its fold size;
     * it is the ExpandableItem type that this adapter hands to the inherited list methods.
     */
    private static class OutlineView implements ExpandableItem {
        final OutlineElement outlineElement;
        int indentation;
        @Nullable private final OutlineView parent;
        /**
         * Number of hidden descendant rows; a value above 0 means folded.
         */
        private int collapsedGroupSize;

        private final List<OutlineView> children;

        /**
         * Children sit one level deeper and point back to this node, so recursion through the
         * constructor builds the whole subtree.
         */
        private void initChildren() {
            for (OutlineElement child : outlineElement.getChildren()) {
                children.add(new OutlineView(child, indentation + 1, this));
            }
        }

        /**
         * Copy used for search results: it shares the children list and the parent but starts
         * unfolded, and it equals its source.
         */
        private OutlineView(@NonNull final OutlineView outlineElementItem) {
            this.outlineElement = outlineElementItem.outlineElement;
            this.indentation = outlineElementItem.indentation;
            this.children = outlineElementItem.getChildren();
            this.parent = outlineElementItem.parent;
            this.collapsedGroupSize = 0;
        }

        private OutlineView(@NonNull final OutlineElement outlineElement, final int indentation, @Nullable final OutlineView parent) {
            this.outlineElement = outlineElement;
            this.indentation = indentation;
            this.children = new ArrayList<>(outlineElement.getChildren().size());
            this.parent = parent;
            initChildren();
        }

        /**
         * Identity comes from indentation, element and parent chain, not from fold state, so a
         * copy equals its source; this is what lets indexOf find ancestors already placed in
         * search results.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (!(o instanceof OutlineView)) {
                return false;
            }

            OutlineView that = (OutlineView) o;

            if (indentation != that.indentation) {
                return false;
            }

            if (!outlineElement.equals(that.outlineElement)) {
                return false;
            }

            return parent != null ? parent.equals(that.parent) : that.parent == null;
        }

        @Override
        public List<OutlineView> getChildren() {
            return children;
        }

        @Override
        public int getGroupSize() {
            return collapsedGroupSize;
        }

        @Override
        @IntRange(from = 0L)
        public int getIndentation() {
            return indentation;
        }

        /**
         * Hashes the same three parts that equals compares, so OutlineView keys in the
         * folded-groups HashMap agree with equals.
         */
        @Override
        public int hashCode() {
            int result = indentation;
            result = 31 * result + outlineElement.hashCode();
            result = 31 * result + (parent != null ? parent.hashCode() : 0);
            return result;
        }

        @Override
        public boolean isGroupCollapsed() {
            return collapsedGroupSize > 0;
        }

        @Override
        public void setGroupSize(int groupSize) {
            collapsedGroupSize = groupSize;
        }

        @Override
        public void setIndentation(@IntRange(from = 0L) int indentation) {
            this.indentation = indentation;
        }
    }

    /**
     * Holds the row views found by id; the arrow background is cleared and its icon tinted once,
     * at creation.
     */
    public static class OutlineElementViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView outlineText;
        TextView pageLabel;
        LinearLayout container;
        ImageView expandGroup;

        OutlineElementViewHolder(@NonNull View itemView, @ColorInt int indicatorIconColor) {
            super(itemView);
            view = itemView;
            outlineText = (TextView) view.findViewById(R.id.pspdf__outline_text);
            pageLabel = (TextView) view.findViewById(R.id.pspdf__outline_page_number);
            container = (LinearLayout) view.findViewById(R.id.pspdf__outline_bookmark_item_container);
            expandGroup = (ImageView) view.findViewById(R.id.pspdf__outline_expand_group);

            expandGroup.setBackgroundColor(Color.TRANSPARENT);
            if (indicatorIconColor != Color.TRANSPARENT) {
                expandGroup.setImageDrawable(ViewUtils.tintDrawable(expandGroup.getDrawable(), indicatorIconColor));
            }
        }

        /**
         * Replaces all padding, setting top, right and bottom to 0.
         */
        public void setPaddingLeft(final int padding) {
            view.setPadding(padding, 0, 0, 0);
        }
    }

    /**
     * Read on each bind, so rows show the change once they are rebound.
     */
    public void setShowPageLabels(final boolean showPageLabels) {
        this.showPageLabels = showPageLabels;
    }
}
