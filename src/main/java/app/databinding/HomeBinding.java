/*
 * Binds a screen layout rooted in a LinearLayout with an included app bar, a RecyclerView and a
 * SwipeRefreshLayout. The inflate overloads build the tree and pass it to bind. bind looks up the
 * three children in a fixed order: it first wraps the app bar view with AppBarBinding.bind, then
 * finds the list and the refresh container. The first lookup that returns null ends the labeled
 * block, and the id held at that moment is named in the thrown NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanredor.android.R;

public final class HomeBinding implements androidx.viewbinding.ViewBinding {
    
    @androidx.annotation.NonNull
    private final LinearLayout root;
    
    @androidx.annotation.NonNull
    public final AppBarBinding baseAppBar;
    
    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;
    
    @androidx.annotation.NonNull
    public final SwipeRefreshLayout swiperefresh;
    
    private HomeBinding(@androidx.annotation.NonNull
    LinearLayout rootView, @androidx.annotation.NonNull
    AppBarBinding baseAppBar, @androidx.annotation.NonNull
    RecyclerView recyclerView, @androidx.annotation.NonNull
    SwipeRefreshLayout swiperefresh) {
        this.root = rootView;
        this.baseAppBar = baseAppBar;
        this.recyclerView = recyclerView;
        this.swiperefresh = swiperefresh;
    }
    
    @java.lang.Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }
    
    @androidx.annotation.NonNull
    public static HomeBinding inflate(@androidx.annotation.NonNull
    LayoutInflater inflater) {
        // Inflates detached, with no parent to supply layout params.
        return inflate(inflater, null, false);
    }
    
    @androidx.annotation.NonNull
    public static HomeBinding inflate(@androidx.annotation.NonNull
    LayoutInflater inflater, @androidx.annotation.Nullable
    ViewGroup parent, boolean attachToParent) {
        // false stops the inflater from attaching. Attachment happens below and requires a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @androidx.annotation.NonNull
    public static HomeBinding bind(@androidx.annotation.NonNull
    View rootView) {
        // Keeps the id being looked up so a missing view can be named in the error.
        int id;
        missingId: {
            id = R.id.baseAppBar;
            // The included layout is found as a plain View and then wrapped in its own binding, so
            // its children are resolved by AppBarBinding.bind rather than here; anything that call
            // throws passes straight out of this method.
            View baseAppBar = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (baseAppBar != null) {
                AppBarBinding binding_baseAppBar = AppBarBinding.bind(baseAppBar);
                // id is reassigned before each lookup. For example, if the RecyclerView is
                // missing, id still holds the recyclerView id when the break reaches the throw.
                id = com.lanredor.ebiblio.R.id.recyclerView;
                RecyclerView recyclerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                if (recyclerView != null) {
                    id = R.id.swiperefresh;
                    SwipeRefreshLayout swiperefresh = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
                    if (swiperefresh != null) {
                        // All three children were found; the root must be a LinearLayout or the
                        // cast throws ClassCastException.
                        return new HomeBinding((LinearLayout) rootView, binding_baseAppBar, recyclerView, swiperefresh);
                    }
                    else {
                        break missingId;
                    }
                }
                else {
                    break missingId;
                }
            }
            else {
                break missingId;
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
