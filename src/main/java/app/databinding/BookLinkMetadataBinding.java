/*
 * Binds a link-metadata item: a LinearLayout root with a FlexboxLayout for links and a title text
 * view. Both inflate overloads delegate to bind, which finds the flexbox first and the title
 * second, so when both are absent the exception names the flexbox.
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
import com.google.android.flexbox.FlexboxLayout;

public final class BookLinkMetadataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FlexboxLayout linkLayout;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so instances come only from bind once both children are found; the linklayout
   * parameter fills linkLayout and tvTitle fills titleText.
   */
  private BookLinkMetadataBinding(@NonNull LinearLayout rootView,
      @NonNull FlexboxLayout linklayout, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.linkLayout = linklayout;
    this.titleText = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookLinkMetadataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookLinkMetadataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach; the root is added to parent below only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_book_for_link_metadata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookLinkMetadataBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.linklayout;
      FlexboxLayout linklayout = ViewBindings.findChildViewById(rootView, id);
      if (linklayout == null) {
        break missingId;
      }

      // This tv_title id is the com.lanredor.ebiblio.R constant, the same one
      // UserProfileInfoBinding uses, while linklayout comes from the imported R.
      id = com.lanredor.ebiblio.R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new BookLinkMetadataBinding((LinearLayout) rootView, linklayout, tvTitle);
    }
    // getResourceName receives whichever of the two ids was assigned last before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
