package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;

/**
 * The type Bookmark item binding.
 */
public final class BookmarkItemBinding implements ViewBinding {
    /**
     * Holds the views of one bookmark row. Every field is checked to be non-null in bind().
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The Bookmark chapter.
     */
    @NonNull
    public final TextView bookmarkChapter;
    /**
     * The Bookmark item.
     */
    @NonNull
    public final ConstraintLayout bookmarkItem;
    /**
     * The Bookmark progression.
     */
    @NonNull
    public final TextView bookmarkProgression;
    /**
     * The Bookmark timestamp.
     */
    @NonNull
    public final TextView bookmarkTimestamp;
    /**
     * The Overflow.
     */
    @NonNull
    public final ImageView overflow;

    private BookmarkItemBinding(@NonNull ConstraintLayout rootView,
                                @NonNull TextView bookmarkChapter,
                                @NonNull ConstraintLayout bookmarkItem,
                                @NonNull TextView bookmarkProgression,
                                @NonNull TextView bookmarkTimestamp,
                                @NonNull ImageView overflow) {
        this.rootView = rootView;
        this.bookmarkChapter = bookmarkChapter;
        this.bookmarkItem = bookmarkItem;
        this.bookmarkProgression = bookmarkProgression;
        this.bookmarkTimestamp = bookmarkTimestamp;
        this.overflow = overflow;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate bookmark item binding.
     *
     * @param inflater the inflater
     * @return the bookmark item binding
     */
    @NonNull
    public static BookmarkItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate bookmark item binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @param attachToParent the attach to parent
     * @return the bookmark item binding
     */
    @NonNull
    public static BookmarkItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent set to false so that bind() receives the row itself, then
        // added by hand; the parent only supplies layout params. Passing true with a null parent
        // throws NullPointerException at addView.
        View root = inflater.inflate(com.lanredor.android.R.layout.bookmark_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind bookmark item binding.
     *
     * @param rootView the root view
     * @return the bookmark item binding
     */
    @NonNull
    public static BookmarkItemBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block with its id for the error below.
        int id;
        // id always holds the last id looked up, so the error names the first missing view in
        // lookup order.
        missingId:
        {
            id = R.id.bookmark_chapter;
            // findChildViewById searches only below the root, never the root itself.
            TextView bookmarkChapter = ViewBindings.findChildViewById(rootView, id);
            if (bookmarkChapter == null) {
                break missingId;
            }

            // The root serves as bookmarkItem, so bookmarkItem and getRoot() are the same object.
            ConstraintLayout bookmarkItem = (ConstraintLayout) rootView;

            id = R.id.bookmark_progression;
            TextView bookmarkProgression = ViewBindings.findChildViewById(rootView, id);
            if (bookmarkProgression == null) {
                break missingId;
            }

            id = R.id.bookmark_timestamp;
            TextView bookmarkTimestamp = ViewBindings.findChildViewById(rootView, id);
            if (bookmarkTimestamp == null) {
                break missingId;
            }

            id = R.id.overflow;
            ImageView overflow = ViewBindings.findChildViewById(rootView, id);
            if (overflow == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException here.
            return new BookmarkItemBinding((ConstraintLayout) rootView, bookmarkChapter, bookmarkItem,
                    bookmarkProgression, bookmarkTimestamp, overflow);
        }
        // getResourceName returns "package:type/name", for example "<package>:id/overflow". It
        // throws NotFoundException for an id that has no name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
