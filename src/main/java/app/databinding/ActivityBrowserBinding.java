/*
 * Binds a layout holding a web view and two progress bars, which is inflated straight into a
 * required parent instead of being built as a separate root. inflate adds the layout's views to
 * parent and then binds parent itself, so getRoot returns the caller's container. bind throws a
 * NullPointerException naming the first of the three ids it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;

public final class ActivityBrowserBinding implements ViewBinding {
  @NonNull
  private final View root;

  @NonNull
  public final ProgressBar progressDialog;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final WebView webview;

  private ActivityBrowserBinding(@NonNull View rootView, @NonNull ProgressBar progressDialog,
      @NonNull ProgressBar progressbar, @NonNull WebView webview) {
    this.root = rootView;
    this.progressDialog = progressDialog;
    this.progressbar = progressbar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not checked at run time, so this explicit test makes a null
    // parent fail here with the message "parent" instead of inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }

    // This two-argument inflate attaches the inflated views to parent. That is why bind is given
    // parent, and why the lookups below search parent's children.
    inflater.inflate(R.layout.activity_browser, parent);
    return ActivityBrowserBinding.bind(parent);
  }

  @NonNull
  public static ActivityBrowserBinding bind(@NonNull View rootView) {
    // id holds the view being looked up; a missing one is named in the exception.
    int id;
    // Lookups run in the order progressDialog, progressbar, webview, and the first null one breaks
    // out and is reported. If both progress bars are absent, only progressDialog is named.
    missingId: {
      id = R.id.progressDialog;
      ProgressBar progressDialog = ViewBindings.findChildViewById(rootView, id);
      if (progressDialog == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root is passed without a cast because the field is typed View, so any parent type is
      // accepted.
      return new ActivityBrowserBinding(rootView, progressDialog, progressbar, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
