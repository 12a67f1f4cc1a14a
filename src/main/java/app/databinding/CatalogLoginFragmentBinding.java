/*
 * Gives typed access to the sign-in form's views, inflated from catalog_login_fragment under a
 * ScrollView root. inflate builds the tree, may add it to the parent, and passes it to bind, which
 * casts the root and runs the constructor. The constructor looks up each view by id through find.
 * Since find throws at the first id it cannot resolve, every public field of a binding that exists
 * is set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lanredor.android.R;

/**
 * Binds the views of the catalog_login_fragment layout, the sign-in form.
 */
public final class CatalogLoginFragmentBinding implements ViewBinding {

    /**
     * Returned by getRoot. Because of bind's cast, a root other than a ScrollView fails with
     * ClassCastException before any lookup.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull public final ImageView logo;
    @NonNull public final TextView description;
    @NonNull public final TextInputLayout usernameInputLayout;
    @NonNull public final TextInputEditText usernameInput;
    @NonNull public final TextInputLayout passwordInputLayout;
    @NonNull public final TextInputEditText passwordInput;
    @NonNull public final Button loginButton;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final Button btnHelp;
    @NonNull public final LinearLayout registerContainer;
    @NonNull public final Button registerButton;

    private CatalogLoginFragmentBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
        // Lookups run in field order, so when several views are absent the error names the
        // earliest one in this list.
        logo = find(rootView, R.id.logo);
        description = find(rootView, R.id.description);
        usernameInputLayout = find(rootView, R.id.usernameInputLayout);
        usernameInput = find(rootView, R.id.usernameInput);
        passwordInputLayout = find(rootView, R.id.passwordInputLayout);
        passwordInput = find(rootView, R.id.passwordInput);
        loginButton = find(rootView, R.id.loginButton);
        progressBar = find(rootView, R.id.progressBar);
        btnHelp = find(rootView, R.id.btnHelp);
        registerContainer = find(rootView, R.id.registerContainer);
        registerButton = find(rootView, R.id.registerButton);
    }

    /** Throws, naming the id, when the layout lacks the view. */
    private static <T extends View> T find(View rootView, int id) {
        // findChildViewById searches the root's descendants by id. T is inferred from the field
        // being assigned, so a view of another class only fails at that assignment, with
        // ClassCastException.
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static CatalogLoginFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root, which bind needs, while
        // parent still supplies layout params. When attachToParent is true, parent must not be
        // null.
        View root = inflater.inflate(R.layout.catalog_login_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CatalogLoginFragmentBinding bind(@NonNull View rootView) {
        return new CatalogLoginFragmentBinding((ScrollView) rootView);
    }
}
