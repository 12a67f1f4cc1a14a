/*
 * Builds the footer binding in two steps. inflate creates item_page_load_state detached and, when
 * asked, adds it to parent. bind then finds the progress bar and the retry button by id and keeps
 * them with the LinearLayout root. A binding exists only if both views were found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;

/**
 * Binds the item_page_load_state layout: the progress bar and the retry button of a list's
 * footer, under a LinearLayout root.
 */
public final class ItemPageLoadStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button retry;

  private ItemPageLoadStateBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull Button retry) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.retry = retry;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPageLoadStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies layout params here. attachToParent true with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.item_page_load_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPageLoadStateBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.retry;
      Button retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      // Reached only past both null checks. A root of another class makes the cast throw
      // ClassCastException.
      return new ItemPageLoadStateBinding((LinearLayout) rootView, progressBar, retry);
    }
    // Turns the failing id into its resource name, so the message names the layout's missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
