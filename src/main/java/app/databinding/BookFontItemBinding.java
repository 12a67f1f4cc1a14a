/*
 * Binds a single font list item: a LinearLayout root with one label text view, which bind looks up
 * by id and which both inflate overloads reach after inflating the layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;

public final class BookFontItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set once in the constructor from the view bind found under tv_font_lable.
   */
  @NonNull
  public final TextView fontLabel;

  private BookFontItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tvFontLable) {
    this.rootView = rootView;
    this.fontLabel = tvFontLable;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookFontItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookFontItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below rather than by the inflater, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_book_font, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookFontItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.tv_font_lable;
      TextView tvFontLable = ViewBindings.findChildViewById(rootView, id);
      if (tvFontLable == null) {
        break missingId;
      }

      return new BookFontItemBinding((LinearLayout) rootView, tvFontLable);
    }
    // Reached only when the label lookup fails; getResourceName turns its id into a name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
