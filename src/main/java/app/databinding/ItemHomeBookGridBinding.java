/*
 * Wraps a grid card for a book under a MaterialCardView root. The card holds three images (cover,
 * overflow and save) and five texts (title, author, price, sample and expiry). inflate builds the
 * card and hands its root to bind. bind resolves the eight children in a fixed order and either
 * returns an instance holding them or throws naming the first absent one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemHomeBookGridBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView moreImage;

  @NonNull
  public final ImageView saveAltImage;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final TextView expiresText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView sampleText;

  @NonNull
  public final TextView titleText;

  /**
   * Fields are set once from bind's lookups and stay final, so an instance always reflects the
   * views found at bind time.
   */
  private ItemHomeBookGridBinding(@NonNull MaterialCardView rootView, @NonNull ImageView coverImage,
      @NonNull ImageView moreImage, @NonNull ImageView saveAltImage, @NonNull TextView authorText,
      @NonNull TextView expiresText, @NonNull TextView priceText, @NonNull TextView sampleText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.moreImage = moreImage;
    this.saveAltImage = saveAltImage;
    this.authorText = authorText;
    this.expiresText = expiresText;
    this.priceText = priceText;
    this.sampleText = sampleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeBookGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeBookGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the card root itself, which bind casts; the
    // parent, if given, only supplies layout params here.
    View root = inflater.inflate(com.lanredor.android.R.layout.item_home_book_grid, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; the one-argument overload passes
      // null with false and skips this.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeBookGridBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      // Lookups run images first (cover, more, save) and then texts (author, expires, price,
      // sample, title). A layout lacking both tv_price and tv_title reports tv_price, because it
      // is reached first.
      id = R.id.iv_cover;
      // Each lookup's generic result is cast at assignment, so a view of another class under this
      // id throws ClassCastException rather than breaking out.
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_more;
      ImageView moreImage = ViewBindings.findChildViewById(rootView, id);
      if (moreImage == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_save_alt;
      ImageView saveAltImage = ViewBindings.findChildViewById(rootView, id);
      if (saveAltImage == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_expires;
      TextView expiresText = ViewBindings.findChildViewById(rootView, id);
      if (expiresText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_price;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_sample;
      TextView sampleText = ViewBindings.findChildViewById(rootView, id);
      if (sampleText == null) {
        break missingId;
      }

      // tv_title is the last check, so it is the only missing view reported when every other child
      // is present.
      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all eight children were found; the cast throws ClassCastException if the
      // root is not a MaterialCardView.
      return new ItemHomeBookGridBinding((MaterialCardView) rootView, coverImage, moreImage,
          saveAltImage, authorText, expiresText, priceText, sampleText, titleText);
    }
    // Reached only through a break, so id names the first failing lookup in the order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
