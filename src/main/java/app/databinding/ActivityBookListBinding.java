/*
 * Wraps the book-list layout, a RelativeLayout holding a floating action button and a
 * RecyclerView, and exposes both children as final fields. inflate builds the layout and passes it
 * to bind, or bind can be called on a view inflated elsewhere. bind finds both children in a fixed
 * order and either returns a binding or throws, so a constructed instance never holds a null view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityBookListBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FloatingActionButton fabAdd;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Private, so instances come only from bind after both required views were found.
     */
    private ActivityBookListBinding(@NonNull RelativeLayout relativeLayout, @NonNull FloatingActionButton floatingActionButton, @NonNull RecyclerView recyclerView) {
        this.rootView = relativeLayout;
        this.fabAdd = floatingActionButton;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static ActivityBookListBinding bind(@NonNull View view) {
        // The two ids come from different R classes: fab_add from com.lanredor.android.R and
        // recyclerView from com.lanredor.ebiblio.R. Both must name children of the inflated
        // layout. id is updated before each lookup, so the error names whichever one is absent.
        int id = R.id.fab_add;
        FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(view, R.id.fab_add);
        if (floatingActionButton != null) {
            id = com.lanredor.ebiblio.R.id.recyclerView;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, com.lanredor.ebiblio.R.id.recyclerView);
            if (recyclerView != null) {
                // The cast assumes the root is a RelativeLayout; any other root type fails here
                // with ClassCastException instead of the missing-view error.
                return new ActivityBookListBinding((RelativeLayout) view, floatingActionButton, recyclerView);
            }
        }
        // Reached when either lookup returns null; getResourceName gives the full
        // package:type/entry name of the failing id, and any view already found is dropped.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static ActivityBookListBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityBookListBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The inflater receives false, so it only uses the parent to build layout params;
        // attaching happens below, which needs a non-null viewGroup whenever attachToParent is
        // true.
        View view = layoutInflater.inflate(R.layout.activity_book_list, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
