/*
 * Binds a menu laid out in a LinearLayout with RadioButtons blue, green, red and yellow and
 * ImageViews annotation, del, dragHandle and kindButton. The inflate overloads create the menu and
 * pass it to bind. bind looks up the eight children one after another and builds the binding only
 * when every lookup succeeds. A failed lookup breaks out of the labeled block with id still set to
 * the view just searched, so the error names that view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lanredor.android.R;

public final class ReaderHighlightMenuBinding implements androidx.viewbinding.ViewBinding {
    
    @androidx.annotation.NonNull
    private final LinearLayout root;
    
    @androidx.annotation.NonNull
    public final ImageView annotation;
    
    @androidx.annotation.NonNull
    public final RadioButton blue;
    
    @androidx.annotation.NonNull
    public final ImageView del;
    
    @androidx.annotation.NonNull
    public final ImageView dragHandle;
    
    @androidx.annotation.NonNull
    public final RadioButton green;
    
    @androidx.annotation.NonNull
    public final ImageView kindButton;
    
    @androidx.annotation.NonNull
    public final RadioButton red;
    
    @androidx.annotation.NonNull
    public final RadioButton yellow;
    
    /**
     * The constructor is private, so instances come only from bind, which passes only non-null
     * views found in the tree.
     */
    private ReaderHighlightMenuBinding(@androidx.annotation.NonNull
    LinearLayout rootView, @androidx.annotation.NonNull
    ImageView annotation, @androidx.annotation.NonNull
    RadioButton blue, @androidx.annotation.NonNull
    ImageView del, @androidx.annotation.NonNull
    ImageView dragHandle, @androidx.annotation.NonNull
    RadioButton green, @androidx.annotation.NonNull
    ImageView kindButton, @androidx.annotation.NonNull
    RadioButton red, @androidx.annotation.NonNull
    RadioButton yellow) {
        this.root = rootView;
        this.annotation = annotation;
        this.blue = blue;
        this.del = del;
        this.dragHandle = dragHandle;
        this.green = green;
        this.kindButton = kindButton;
        this.red = red;
        this.yellow = yellow;
    }
    
    @java.lang.Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }
    
    @androidx.annotation.NonNull
    public static ReaderHighlightMenuBinding inflate(@androidx.annotation.NonNull
    LayoutInflater inflater) {
        // Inflates without a parent, so the menu stays detached and gets no container layout
        // params.
        return inflate(inflater, null, false);
    }
    
    @androidx.annotation.NonNull
    public static ReaderHighlightMenuBinding inflate(@androidx.annotation.NonNull
    LayoutInflater inflater, @androidx.annotation.Nullable
    ViewGroup parent, boolean attachToParent) {
        // Attaching is left to the check below. With attachToParent true, a null parent would fail
        // at addView.
        View root = inflater.inflate(R.layout.menu_reader_highlight_reverse, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @androidx.annotation.NonNull
    public static ReaderHighlightMenuBinding bind(@androidx.annotation.NonNull
    View rootView) {
        // Keeps the id being looked up so a missing view can be named in the error.
        int id;
missingId: {
            // Lookups run in a fixed order. If both annotation and del were absent, only
            // annotation would be reported, since the first null stops the search.
            id = R.id.annotation;
            ImageView annotation = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (annotation == null) {
                break missingId;
            }
            id = R.id.blue;
            RadioButton blue = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (blue == null) {
                break missingId;
            }
            id = R.id.del;
            ImageView del = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (del == null) {
                break missingId;
            }
            // Each id assignment comes before its lookup, so the value read after a break is the
            // id of the view that came back null.
            id = com.lanredor.ebiblio.R.id.dragHandle;
            ImageView dragHandle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (dragHandle == null) {
                break missingId;
            }
            id = R.id.green;
            RadioButton green = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (green == null) {
                break missingId;
            }
            // The kindButton field maps to the kind_button id in the layout.
            id = R.id.kind_button;
            ImageView kindButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (kindButton == null) {
                break missingId;
            }
            id = R.id.red;
            RadioButton red = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (red == null) {
                break missingId;
            }
            id = R.id.yellow;
            RadioButton yellow = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (yellow == null) {
                break missingId;
            }
            // Reached only after all eight lookups returned non-null views; the root must be a
            // LinearLayout or the cast throws ClassCastException.
            return new ReaderHighlightMenuBinding((LinearLayout) rootView, annotation, blue, del, dragHandle, green, kindButton, red, yellow);
        }
        // getResourceName throws Resources.NotFoundException if the id has no name, in which case
        // that exception surfaces instead of the NullPointerException below.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
