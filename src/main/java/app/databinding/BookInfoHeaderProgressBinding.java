/*
 * Binds a LinearLayout root and four required children, three TextViews and one LinearLayout, so
 * callers use typed fields instead of repeated ID lookups. inflate builds the view from its layout
 * resource and hands it to bind. bind looks up the IDs in a fixed order and throws on the first
 * one that is missing.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;

public final class BookInfoHeaderProgressBinding implements ViewBinding {
    @NonNull
    public final TextView createDate;
    @NonNull
    public final TextView lastReadDate;
    @NonNull
    public final TextView progress;
    @NonNull
    public final LinearLayout progressbar;
    @NonNull
    private final LinearLayout rootView;

    private BookInfoHeaderProgressBinding(@NonNull LinearLayout rootView,
                                          @NonNull TextView createDate,
                                          @NonNull TextView lastReadDate,
                                          @NonNull TextView progress,
                                          @NonNull LinearLayout progressbar) {
        this.rootView = rootView;
        this.createDate = createDate;
        this.lastReadDate = lastReadDate;
        this.progress = progress;
        this.progressbar = progressbar;
    }

    @NonNull
    public static BookInfoHeaderProgressBinding bind(@NonNull View rootView) {
        // Updated before each lookup, so after a failure it holds the ID that was not found.
        int id;
        id = R.id.create_date;
        TextView createDate = ViewBindings.findChildViewById(rootView, id);
        // The checks are nested, so if create_date is missing, none of the other three lookups run
        // and the error names create_date.
        if (createDate != null) {
            id = R.id.last_read_date;
            TextView lastReadDate = ViewBindings.findChildViewById(rootView, id);
            if (lastReadDate != null) {
                id = R.id.progress;
                TextView progress = ViewBindings.findChildViewById(rootView, id);
                if (progress != null) {
                    id = R.id.progressbar;
                    LinearLayout progressbar = ViewBindings.findChildViewById(rootView, id);
                    if (progressbar != null) {
                        // Runs only after all four views were found. The cast throws
                        // ClassCastException if the root is not a LinearLayout.
                        return new BookInfoHeaderProgressBinding((LinearLayout) rootView,
                                createDate, lastReadDate, progress, progressbar);
                    }
                }
            }
        }
        // Resolves the failing numeric ID to its resource name, so the exception message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static BookInfoHeaderProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookInfoHeaderProgressBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // Inflates with attachToRoot set to false so that the layout's own root is returned. The
        // parent, if any, only supplies layout parameters until addView is called.
        View root = inflater.inflate(R.layout.book_info_header_progress, parent, false);
        // A true attachToParent requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
