package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The type Item book select binding.
 */
public final class ItemBookSelectBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * The Checkbox.
     */
    @NonNull
    public final CheckBox checkbox;
    /**
     * The Iv cover.
     */
    @NonNull
    public final ImageView ivCover;
    /**
     * The Tv author.
     */
    @NonNull
    public final TextView tvAuthor;
    /**
     * The Tv title.
     */
    @NonNull
    public final TextView tvTitle;

    private ItemBookSelectBinding(@NonNull LinearLayout rootView,
                                  @NonNull CheckBox checkbox,
                                  @NonNull ImageView ivCover,
                                  @NonNull TextView tvAuthor,
                                  @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.checkbox = checkbox;
        this.ivCover = ivCover;
        this.tvAuthor = tvAuthor;
        this.tvTitle = tvTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate item book select binding.
     *
     * @param inflater the inflater
     * @return the item book select binding
     */
    @NonNull
    public static ItemBookSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate item book select binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @param attachToParent the attach to parent
     * @return the item book select binding
     */
    @NonNull
    public static ItemBookSelectBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind() receives the row itself; attaching with a null parent
        // throws NullPointerException.
        View root = inflater.inflate(com.lanredor.android.R.layout.item_book_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind item book select binding.
     *
     * @param rootView the root view
     * @return the item book select binding
     */
    @NonNull
    public static ItemBookSelectBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block with its id for the error below.
        int id;
        // id holds the last id looked up, so the error names the first missing view in the order
        // checkbox, iv_cover, tv_author, tv_title.
        missingId:
        {
            // This id comes from the androidx.appcompat R class. The lookup matches only the
            // integer value, so it has to be the id the layout actually uses.
            id = R.id.checkbox;
            CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
            if (checkbox == null) {
                break missingId;
            }

            // The remaining ids come from the app's own R class, not from the one imported above.
            id = com.lanredor.ebiblio.R.id.iv_cover;
            ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
            if (ivCover == null) {
                break missingId;
            }

            id = com.lanredor.ebiblio.R.id.tv_author;
            TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
            if (tvAuthor == null) {
                break missingId;
            }

            id = com.lanredor.ebiblio.R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // A root that is not a LinearLayout throws ClassCastException here.
            return new ItemBookSelectBinding((LinearLayout) rootView, checkbox, ivCover, tvAuthor, tvTitle);
        }
        // The error names the missing id by its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
