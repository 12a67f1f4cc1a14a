/*
 * Wraps a navigation item layout whose LinearLayout root holds an ImageView and a TextView, both
 * exposed as final fields. inflate builds the layout and passes it to bind, which finds the two
 * children in order and either returns a complete binding or throws at the first missing one. bind
 * sets no image, text or padding on either view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;

public final class NavContentItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView indentation;

    @NonNull
    public final TextView navigationTextView;

    /**
     * Private, so instances come only from bind once both views have been found.
     */
    private NavContentItemBinding(@NonNull LinearLayout linearLayout, @NonNull ImageView imageView, @NonNull TextView textView) {
        this.rootView = linearLayout;
        this.indentation = imageView;
        this.navigationTextView = textView;
    }

    @NonNull
    public static NavContentItemBinding bind(@NonNull View view) {
        // The ids come from com.lanredor.ebiblio.R, while the layout in inflate comes from
        // com.lanredor.android.R. bind works only if these ids name children of that layout.
        int id = R.id.indentation;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.indentation);
        if (imageView != null) {
            id = R.id.navigation_textView;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.navigation_textView);
            if (textView != null) {
                // The root cast assumes a LinearLayout; any other root type fails here with
                // ClassCastException even when both children exist.
                return new NavContentItemBinding((LinearLayout) view, imageView, textView);
            }
        }
        // If indentation is missing, id still holds its value and the message names it, and
        // navigation_textView is never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static NavContentItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static NavContentItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The inflater never attaches because it receives false; with attachToParent true and a
        // null viewGroup, the addView call below throws NullPointerException.
        View view = layoutInflater.inflate(com.lanredor.android.R.layout.navcontent_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
