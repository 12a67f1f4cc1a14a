package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.widgets.MyFab;
import com.lanredor.ebiblio.R;

/**
 * The type Bookshelf fragment item binding.
 */
public final class BookshelfFragmentItemBinding implements ViewBinding {

    /**
     * Both child fields are checked to be non-null in bind().
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * The Fab.
     */
    @NonNull
    public final MyFab fab;
    /**
     * The Recycler view.
     */
    @NonNull
    public final RecyclerView recyclerView;

    private BookshelfFragmentItemBinding(@NonNull FrameLayout rootView,
                                         @NonNull MyFab fab,
                                         @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.fab = fab;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate bookshelf fragment item binding.
     *
     * @param inflater the inflater
     * @return the bookshelf fragment item binding
     */
    @NonNull
    public static BookshelfFragmentItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate bookshelf fragment item binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @param attachToParent the attach to parent
     * @return the bookshelf fragment item binding
     */
    @NonNull
    public static BookshelfFragmentItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind() gets this layout's root, then added by hand.
        // attachToParent set to true with a null parent throws NullPointerException.
        View root = inflater.inflate(com.lanredor.android.R.layout.fragment_bookshelf_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind bookshelf fragment item binding.
     *
     * @param rootView the root view
     * @return the bookshelf fragment item binding
     */
    @NonNull
    public static BookshelfFragmentItemBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block with its id for the error below.
        int id;
        // id holds the last id looked up, so the message names the first missing view: my_fab
        // first, then recyclerView.
        missingId:
        {
            // Looked up under the my_fab id but stored in the field fab.
            id = R.id.my_fab;
            MyFab fab = ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // A root that is not a FrameLayout throws ClassCastException.
            return new BookshelfFragmentItemBinding((FrameLayout) rootView, fab, recyclerView);
        }
        // The message carries the full resource name of the missing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
