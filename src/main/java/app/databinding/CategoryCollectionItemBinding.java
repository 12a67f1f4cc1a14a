/*
 * Binds a row layout rooted in a LinearLayout that contains a single TextView with id titleView.
 * Either inflate overload builds the row and passes it to bind. bind finds the TextView and
 * returns the binding, or throws a NullPointerException naming the missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanredor.android.R;

public final class CategoryCollectionItemBinding implements androidx.viewbinding.ViewBinding {
    
    @androidx.annotation.NonNull
    private final LinearLayout root;
    
    @androidx.annotation.NonNull
    public final TextView titleView;
    
    private CategoryCollectionItemBinding(@androidx.annotation.NonNull
    LinearLayout rootView, @androidx.annotation.NonNull
    TextView titleView) {
        this.root = rootView;
        this.titleView = titleView;
    }
    
    @java.lang.Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }
    
    @androidx.annotation.NonNull
    public static CategoryCollectionItemBinding inflate(@androidx.annotation.NonNull
    LayoutInflater inflater) {
        // A null parent means the row gets no layout params from a container and stays detached.
        return inflate(inflater, null, false);
    }
    
    @androidx.annotation.NonNull
    public static CategoryCollectionItemBinding inflate(@androidx.annotation.NonNull
    LayoutInflater inflater, @androidx.annotation.Nullable
    ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches here. When attachToParent is true the row is added with
        // addView, which needs a non-null parent.
        View root = inflater.inflate(R.layout.item_category_collection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @androidx.annotation.NonNull
    public static CategoryCollectionItemBinding bind(@androidx.annotation.NonNull
    View rootView) {
        // Keeps the id being looked up so a missing view can be named in the error.
        int id;
missingId: {
            id = R.id.titleView;
            TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }
            // Reached only when titleView was found; the root is cast to LinearLayout, so another
            // root type throws ClassCastException.
            return new CategoryCollectionItemBinding((LinearLayout) rootView, titleView);
        }
        // Converts the numeric id to its resource name in package:type/entry form, so the message
        // shows the layout name rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
