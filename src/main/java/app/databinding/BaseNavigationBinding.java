/*
 * Wraps a layout whose root is a ConstraintLayout holding a FrameLayout with id contentLayout,
 * giving typed access to both. The inflate overloads build the view tree and hand it to bind. bind
 * looks up the child by id and either returns a binding or throws an error naming the absent id.
 * Callers that already have the view can call bind directly.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanredor.ebiblio.R;

public final class BaseNavigationBinding implements androidx.viewbinding.ViewBinding {
    
    @androidx.annotation.NonNull
    private final ConstraintLayout root;
    
    @androidx.annotation.NonNull
    public final FrameLayout contentLayout;
    
    private BaseNavigationBinding(@androidx.annotation.NonNull
    ConstraintLayout rootView, @androidx.annotation.NonNull
    FrameLayout contentLayout) {
        this.root = rootView;
        this.contentLayout = contentLayout;
    }
    
    @java.lang.Override
    @androidx.annotation.NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
    
    @androidx.annotation.NonNull
    public static BaseNavigationBinding inflate(@androidx.annotation.NonNull
    LayoutInflater inflater) {
        // Inflates with no parent, so no container layout params are applied and the view is not
        // attached.
        return inflate(inflater, null, false);
    }
    
    @androidx.annotation.NonNull
    public static BaseNavigationBinding inflate(@androidx.annotation.NonNull
    LayoutInflater inflater, @androidx.annotation.Nullable
    ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching, while a non-null parent still supplies
        // layout params. Attachment is done below only when asked, so parent must not be null when
        // attachToParent is true.
        View root = inflater.inflate(com.lanredor.android.R.layout.activity_base_navigation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @androidx.annotation.NonNull
    public static BaseNavigationBinding bind(@androidx.annotation.NonNull
    View rootView) {
        // Keeps the id being looked up so a missing view can be named in the error.
        int id;
missingId: {
            id = R.id.contentLayout;
            FrameLayout contentLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }
            // The cast requires the root view to be a ConstraintLayout; any other type throws
            // ClassCastException.
            return new BaseNavigationBinding((ConstraintLayout) rootView, contentLayout);
        }
        // getResourceName turns the numeric id into its full resource name for the message, and
        // throws Resources.NotFoundException if the id has no name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
