/*
 * Gives typed access to an inflated header layout: fifteen required child views found by ID, plus
 * the LinearLayout root. The inflate overloads build the view from its layout resource and pass it
 * to bind. bind looks up every child in a fixed order and returns a binding only when all of them
 * exist. bind can also be called directly on a view that was inflated elsewhere. Three of the
 * children are ViewStubs, so the binding holds those placeholders rather than the views they later
 * inflate. Every field is final and is set once by the private constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;
import com.lanredor.android.widgets.AutoLinefeedLayout;

/**
 * Instances can only be obtained through bind or inflate because the constructor is private, and
 * no reference changes after construction.
 */
public final class BookInfoHeaderOpdsBinding implements ViewBinding {
    @NonNull
    public final RecyclerView audioBookRecyclerView;
    @NonNull
    public final AutoLinefeedLayout authorLayout;
    @NonNull
    public final TextView availableDate;
    @NonNull
    public final ViewStub bookInfoHeaderButtonStub;
    @NonNull
    public final ViewStub bookInfoHeaderProgressStub;
    @NonNull
    public final TextView date;
    @NonNull
    public final ImageView headerCover;
    @NonNull
    public final ViewStub moreStub;
    @NonNull
    public final RecyclerView paramRecyclerView;
    @NonNull
    public final TextView publisher;
    @NonNull
    public final Button returnBtn;
    @NonNull
    public final TextView sample;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView tvAudioBook;
    /**
     * Kept private and exposed only through getRoot, which returns it typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvExpireTime;

    /**
     * Does no null checks of its own. The non-null guarantee on every field comes from bind, which
     * calls this only after all fifteen lookups have succeeded.
     */
    private BookInfoHeaderOpdsBinding(@NonNull LinearLayout rootView,
                                      @NonNull RecyclerView audioBookRecyclerView,
                                      @NonNull AutoLinefeedLayout authorLayout,
                                      @NonNull TextView availableDate,
                                      @NonNull ViewStub bookInfoHeaderButtonStub,
                                      @NonNull ViewStub bookInfoHeaderProgressStub,
                                      @NonNull TextView date,
                                      @NonNull ImageView headerCover,
                                      @NonNull ViewStub moreStub,
                                      @NonNull RecyclerView paramRecyclerView,
                                      @NonNull TextView publisher,
                                      @NonNull Button returnBtn,
                                      @NonNull TextView sample,
                                      @NonNull TextView title,
                                      @NonNull TextView tvAudioBook,
                                      @NonNull TextView tvExpireTime) {
        this.rootView = rootView;
        this.audioBookRecyclerView = audioBookRecyclerView;
        this.authorLayout = authorLayout;
        this.availableDate = availableDate;
        this.bookInfoHeaderButtonStub = bookInfoHeaderButtonStub;
        this.bookInfoHeaderProgressStub = bookInfoHeaderProgressStub;
        this.date = date;
        this.headerCover = headerCover;
        this.moreStub = moreStub;
        this.paramRecyclerView = paramRecyclerView;
        this.publisher = publisher;
        this.returnBtn = returnBtn;
        this.sample = sample;
        this.title = title;
        this.tvAudioBook = tvAudioBook;
        this.tvExpireTime = tvExpireTime;
    }

    @NonNull
    public static BookInfoHeaderOpdsBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup, so after a failed lookup it still holds the ID that was
        // not found, and the code after the nested ifs can put that ID in the error.
        int id;
        id = R.id.audioBookRecyclerView;
        // ViewBindings.findChildViewById returns null when no view with the ID exists, and each
        // null check below turns that into the missing-view failure.
        RecyclerView audioBookRecyclerView = ViewBindings.findChildViewById(rootView, id);
        // Each check is nested inside the previous one, so lookups run in a fixed order and stop
        // at the first missing view. For example, if available_date is absent, the twelve IDs
        // after it are never looked up, and the error names available_date.
        if (audioBookRecyclerView != null) {
            id = R.id.author_layout;
            AutoLinefeedLayout authorLayout = ViewBindings.findChildViewById(rootView, id);
            if (authorLayout != null) {
                id = R.id.available_date;
                TextView availableDate = ViewBindings.findChildViewById(rootView, id);
                if (availableDate != null) {
                    id = R.id.book_info_header_button_stub;
                    ViewStub bookInfoHeaderButtonStub = ViewBindings.findChildViewById(rootView, id);
                    if (bookInfoHeaderButtonStub != null) {
                        id = R.id.book_info_header_progress_stub;
                        ViewStub bookInfoHeaderProgressStub = ViewBindings.findChildViewById(rootView, id);
                        if (bookInfoHeaderProgressStub != null) {
                            id = R.id.date;
                            TextView date = ViewBindings.findChildViewById(rootView, id);
                            if (date != null) {
                                id = R.id.header_cover;
                                ImageView headerCover = ViewBindings.findChildViewById(rootView, id);
                                if (headerCover != null) {
                                    id = R.id.more_stub;
                                    ViewStub moreStub = ViewBindings.findChildViewById(rootView, id);
                                    if (moreStub != null) {
                                        id = R.id.paramRecyclerView;
                                        RecyclerView paramRecyclerView = ViewBindings.findChildViewById(rootView, id);
                                        if (paramRecyclerView != null) {
                                            id = R.id.publisher;
                                            TextView publisher = ViewBindings.findChildViewById(rootView, id);
                                            if (publisher != null) {
                                                id = R.id.return_btn;
                                                Button returnBtn = ViewBindings.findChildViewById(rootView, id);
                                                if (returnBtn != null) {
                                                    id = R.id.sample;
                                                    TextView sample = ViewBindings.findChildViewById(rootView, id);
                                                    if (sample != null) {
                                                        id = androidx.media.R.id.title;
                                                        TextView title = ViewBindings.findChildViewById(rootView, id);
                                                        if (title != null) {
                                                            id = R.id.tv_audio_book;
                                                            TextView tvAudioBook = ViewBindings.findChildViewById(rootView, id);
                                                            if (tvAudioBook != null) {
                                                                id = R.id.tv_expire_time;
                                                                TextView tvExpireTime = ViewBindings.findChildViewById(rootView, id);
                                                                if (tvExpireTime != null) {
                                                                    // Reached only when every lookup succeeded. The cast
                                                                    // assumes the root is a LinearLayout and throws
                                                                    // ClassCastException if it is not.
                                                                    return new BookInfoHeaderOpdsBinding((LinearLayout) rootView, audioBookRecyclerView, authorLayout, availableDate, bookInfoHeaderButtonStub, bookInfoHeaderProgressStub, date, headerCover, moreStub, paramRecyclerView, publisher, returnBtn, sample, title, tvAudioBook, tvExpireTime);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a failed lookup. getResourceName turns the numeric ID into its full
        // package:type/entry name, so a missing date view is reported with a name ending in
        // id/date.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BookInfoHeaderOpdsBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root gets no layout parameters from a container and is attached
        // nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookInfoHeaderOpdsBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // attachToRoot is always false so that inflate returns the layout's own root, which bind
        // needs. A given parent still supplies the root's layout parameters, and attaching is done
        // by hand below.
        View root = inflater.inflate(R.layout.book_info_header_opds, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the same LinearLayout that bind received; the return type is narrower than the
        // View declared by ViewBinding.
        return rootView;
    }
}
