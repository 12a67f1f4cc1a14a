/*
 * Binds a LinearLayout root holding two required TextViews, tvTitle and tvValue. inflate builds
 * the view from its layout resource and passes it to bind. bind looks up both IDs in order and
 * throws a NullPointerException that names the first one it cannot find.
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

import com.lanredor.ebiblio.R;

public final class ItemBookMetadataBinding implements ViewBinding {
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvValue;
    @NonNull
    private final LinearLayout rootView;

    private ItemBookMetadataBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle, @NonNull TextView tvValue) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
        this.tvValue = tvValue;
    }

    @NonNull
    public static ItemBookMetadataBinding bind(@NonNull View rootView) {
        int id;
        id = R.id.tv_title;
        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
        // The second lookup runs only if the first succeeds, so when both views are missing the
        // error names tv_title.
        if (tvTitle != null) {
            id = com.lanredor.android.R.id.tv_value;
            TextView tvValue = ViewBindings.findChildViewById(rootView, id);
            if (tvValue != null) {
                // Runs only when both views were found. The cast throws ClassCastException if the
                // root is not a LinearLayout.
                return new ItemBookMetadataBinding((LinearLayout) rootView, tvTitle, tvValue);
            }
        }
        // id still holds whichever lookup failed, and getResourceName turns it into a readable
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemBookMetadataBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemBookMetadataBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // attachToRoot is false so that inflate returns the layout's own root, and attaching is
        // done by hand below.
        View root = inflater.inflate(com.lanredor.android.R.layout.item_book_metadata, parent, false);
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
