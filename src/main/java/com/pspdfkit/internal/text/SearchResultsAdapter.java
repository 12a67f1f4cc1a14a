package com.pspdfkit.internal.text;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.internal.utilities.LocalizationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for a list of search results: each row shows the page label or number and the snippet,
 * with the matched range highlighted. Rows follow the natural order of SearchResult.
 */
public class SearchResultsAdapter extends BaseAdapter {

    @NonNull
    private final LayoutInflater     inflater;
    @NonNull
    public final BackgroundColorSpan highlightSpan;
    @NonNull
    public final ForegroundColorSpan highlightTextColorSpan;

    private final ListItemTheme itemTheme;
    /**
     * Holds a View, not a Context; its getContext() is used for the inflater and for the localized
     * page string.
     */
    private final View context;
    private final int searchResultViewId;
    private final boolean showPageLabels;

    /**
     * Public and mutable. Edits made here without notifyDataSetChanged() leave the list showing
     * stale rows.
     */
    public final List<SearchResult> results = new ArrayList<>();

    /**
     * Caches the two text views so that findViewById runs once per inflated row, not on every
     * bind.
     */
    static class SearchResultsHolder {
        @Nullable
        public final TextView pageNumberTextView;
        @Nullable
        public final TextView snippetTextView;

        /**
         * Colors are applied once, when the row is first inflated. Recycled rows keep the theme
         * that was in effect at that time.
         */
        private SearchResultsHolder(@Nullable TextView pageNumberTextView, @Nullable TextView snippetTextView, @NonNull ListItemTheme itemTheme) {
            this.snippetTextView = snippetTextView;
            this.pageNumberTextView = pageNumberTextView;

            // Apply the item theme's colors to the text views.
            if (snippetTextView != null) {
                snippetTextView.setTextColor(ListItemTheme.getListItemSubtitleColor(itemTheme));
            }
            if (pageNumberTextView != null) {
                pageNumberTextView.setTextColor(ListItemTheme.getListItemTitleColor(itemTheme));
            }
        }
    }

    /**
     * Mutable color holder whose fields default to 0 until set. Values are read when rows are
     * created, so later changes do not reach existing rows.
     */
    public static class ListItemTheme {
        private int listItemBackgroundColor;
        private int listItemTitleColor;
        private int listItemSubtitleColor;
        private int highlightBackgroundColor;
        private int highlightTextColor;

        /**
         * Gets the current list item background color.
         *
         * @param theme An instance of {@link ListItemTheme}.
         * @return The current list item background color of this instance.
         */
        static int getListItemBackgroundColor(ListItemTheme theme) {
            return theme.listItemBackgroundColor;
        }

        /**
         * Gets the current list item title color.
         *
         * @param theme An instance of {@link ListItemTheme}.
         * @return The current list item title color of this instance.
         */
        static int getListItemTitleColor(ListItemTheme theme) {
            return theme.listItemTitleColor;
        }


        /**
         * Gets the current list item subtitle color.
         *
         * @param theme An instance of {@link ListItemTheme}.
         * @return The current list item subtitle color of this instance.
         */
        static int getListItemSubtitleColor(ListItemTheme theme) {
            return theme.listItemSubtitleColor;
        }


        /**
         * Gets the current highlight background color.
         *
         * @param theme An instance of {@link ListItemTheme}.
         * @return The current highlight background color of this instance.
         */
        static int getHighlightBackgroundColor(ListItemTheme theme) {
            return theme.highlightBackgroundColor;
        }


        /**
         * Gets the current highlight text color.
         *
         * @param theme An instance of {@link ListItemTheme}.
         * @return The current highlight text color of this instance.
         */
        static int getHighlightTextColor(ListItemTheme theme) {
            return theme.highlightTextColor;
        }

        /**
         * Sets the current list item background color.
         *
         * @param backgroundColor A color represented by an 'AARRGGBB' value.
         */
        public void setListItemBackgroundColor(int backgroundColor) {
            this.listItemBackgroundColor = backgroundColor;
        }

        /**
         * Sets the current list item title color.
         *
         * @param titleColor A color represented by an 'AARRGGBB' value.
         */
        public void setListItemTitleColor(int titleColor) {
            this.listItemTitleColor = titleColor;
        }


        /**
         * Sets the current list item subtitle color.
         *
         * @param subtitleColor A color represented by an 'AARRGGBB' value.
         */
        public void setListItemSubtitleColor(int subtitleColor) {
            this.listItemSubtitleColor = subtitleColor;
        }


        /**
         * Sets the current highlight background color.
         *
         * @param highlightBackgroundColor A color represented by an 'AARRGGBB' value.
         */
        public void setHighlightBackgroundColor(int highlightBackgroundColor) {
            this.highlightBackgroundColor = highlightBackgroundColor;
        }


        /**
         * Sets the current highlight text color.
         *
         * @param highlightTextColor A color represented by an 'AARRGGBB' value.
         */
        public void setHighlightTextColor(int highlightTextColor) {
            this.highlightTextColor = highlightTextColor;
        }

    }


    /**
     * Creates a new SearchResultsAdapter instance with the specified context and layout resource.
     *
     * @param context            The view whose context is used.
     * @param itemTheme          An instance of {@link ListItemTheme}.
     * @param searchResultViewId An integer that defines a layout resource id that can be used to
     *                           inflate the {@link View} for this {@code SearchResultsAdapter} instance.
     */
    public SearchResultsAdapter(View context, @NonNull ListItemTheme itemTheme, @LayoutRes int searchResultViewId) {
        this(context, itemTheme, searchResultViewId, true);
    }

    /**
     * Creates a new SearchResultsAdapter instance with the specified context and layout resource.
     *
     * @param context            The view whose context is used.
     * @param itemTheme          An instance of {@link ListItemTheme}.
     * @param searchResultViewId An integer that defines a layout resource id that can be used to
     *                           inflate the {@link View} for this {@code SearchResultsAdapter} instance.
     * @param showPageLabels     If {@code true}, the document's page label is shown instead of the
     *                           page number where one is available.
     */
    public SearchResultsAdapter(View context, @NonNull ListItemTheme itemTheme, @LayoutRes int searchResultViewId, boolean showPageLabels) {
        this.context = context;
        inflater = (LayoutInflater) context.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both spans capture the theme colors now. Changing the theme afterwards does not change
        // the highlight, and every row reuses these same span objects.
        this.highlightSpan = new BackgroundColorSpan(ListItemTheme.getHighlightBackgroundColor(itemTheme));
        this.highlightTextColorSpan = new ForegroundColorSpan(ListItemTheme.getHighlightTextColor(itemTheme));
        this.itemTheme = itemTheme;
        this.searchResultViewId = searchResultViewId;
        this.showPageLabels = showPageLabels;
    }

    private void setPageNumber(@NonNull TextView textView, @NonNull SearchResult searchResult) {
        // Page labels are only looked up when enabled. If no label is found, the text falls back
        // to the 1-based number, so pageIndex 0 shows as page 1.
        final String pageLabel = showPageLabels ? searchResult.document.getPageLabel(searchResult.pageIndex, false) : null;
        textView.setText(pageLabel == null ? LocalizationUtils.getString(context.getContext(), R.string.pspdf__page_with_number, textView, searchResult.pageIndex + 1) : pageLabel);
    }

    /**
     * New results are appended and the whole list is re-sorted, so batches that arrive out of page
     * order still display in order.
     */
    public void addResults(@NonNull List<SearchResult> newResults) {
        results.addAll(newResults);
        Collections.sort(results);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows SearchResult.hashCode(), so equal results share an id.
        return results.get(position).hashCode();
    }

    @NonNull
    public List<SearchResult> getResults() {
        // Returns the backing list itself, not a copy.
        return results;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation, background color and the holder tag are set only for new views. Recycled
        // views keep them.
        if (convertView == null) {
            convertView = inflater.inflate(searchResultViewId, parent, false);
            convertView.setBackgroundColor(ListItemTheme.getListItemBackgroundColor(itemTheme));
            convertView.setTag(new SearchResultsHolder(convertView.findViewById(R.id.pspdf__search_item_page), convertView.findViewById(R.id.pspdf__search_item_snippet), itemTheme));
        }
        // Assumes convertView was created by this adapter. Any other tag makes this cast throw.
        SearchResultsHolder holder = (SearchResultsHolder) convertView.getTag();
        SearchResult searchResult = results.get(position);
        // A layout may leave out either text view, and missing views are skipped.
        if (holder.pageNumberTextView != null) {
            setPageNumber(holder.pageNumberTextView, searchResult);
        }
        if (holder.snippetTextView != null) {
            if (searchResult.snippet != null) {
                SpannableString spannable = new SpannableString(searchResult.snippet.text);
                // Start and end are passed straight to setSpan. A range outside the snippet text
                // makes setSpan throw IndexOutOfBoundsException.
                int start = searchResult.snippet.rangeInSnippet.getStartPosition();
                int end = searchResult.snippet.rangeInSnippet.getEndPosition();
                // SpannableString text cannot change after creation, so the differing span flags
                // have no visible effect here.
                spannable.setSpan(highlightSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannable.setSpan(highlightTextColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.snippetTextView.setText(spannable);
            } else {
                // Clears the text so that a recycled row does not keep the previous result's
                // snippet.
                holder.snippetTextView.setText("");
            }
        }
        return convertView;
    }
}
