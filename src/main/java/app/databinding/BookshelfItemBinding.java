package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The type Bookshelf item binding.
 */
public final class BookshelfItemBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The Title.
     */
    @NonNull
    public final TextView title;
    /**
     * The Tv numberofitems.
     */
    @NonNull
    public final TextView numberOfItems;

    /**
     * The parameter tvNumberofitems is stored in the field numberOfItems.
     */
    private BookshelfItemBinding(@NonNull ConstraintLayout rootView,
                                 @NonNull TextView title,
                                 @NonNull TextView tvNumberofitems) {
        this.rootView = rootView;
        this.title = title;
        this.numberOfItems = tvNumberofitems;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate bookshelf item binding.
     *
     * @param inflater the inflater
     * @return the bookshelf item binding
     */
    @NonNull
    public static BookshelfItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate bookshelf item binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @param attachToParent the attach to parent
     * @return the bookshelf item binding
     */
    @NonNull
    public static BookshelfItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached and then added by hand; attachToParent set to true with a null
        // parent throws NullPointerException.
        View root = inflater.inflate(com.lanredor.android.R.layout.bookshelf_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind bookshelf item binding.
     *
     * @param rootView the root view
     * @return the bookshelf item binding
     */
    @NonNull
    public static BookshelfItemBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block with its id for the error below.
        int id;
        // id holds the last id looked up, so the message names the first missing view: title, then
        // tv_numberofitems.
        missingId:
        {
            // This id comes from the androidx.media R class. The lookup matches only the integer
            // value, so it has to be the id the layout uses.
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // This id comes from a different R class than the title id.
            id = com.lanredor.android.R.id.tv_numberofitems;
            TextView tvNumberofitems = ViewBindings.findChildViewById(rootView, id);
            if (tvNumberofitems == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout throws ClassCastException.
            return new BookshelfItemBinding((ConstraintLayout) rootView, title, tvNumberofitems);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
