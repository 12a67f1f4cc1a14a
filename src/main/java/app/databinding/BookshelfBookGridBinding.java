/*
 * Wraps one inflated item_bookshelf_book_grid view, whose root is a MaterialCardView, with typed
 * references to its three ImageViews and five TextViews. inflate produces the view and hands it to
 * bind, or a caller calls bind on a view it already holds. bind either returns a binding with all
 * eight children found or throws NullPointerException naming the first one it could not find.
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

public final class BookshelfBookGridBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Field names differ from the layout ids they hold: coverImage is iv_cover, moreImage is
   * iv_more, saveAltImage is iv_save_alt, and the TextViews drop the tv_ prefix, so search by id
   * when tracing a view from the layout.
   */
  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView moreImage;

  @NonNull
  public final ImageView saveAltImage;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView expires;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView sample;

  @NonNull
  public final TextView title;

  private BookshelfBookGridBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView coverImage, @NonNull ImageView moreImage,
      @NonNull ImageView saveAltImage, @NonNull TextView author, @NonNull TextView expires,
      @NonNull TextView price, @NonNull TextView sample, @NonNull TextView title) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.moreImage = moreImage;
    this.saveAltImage = saveAltImage;
    this.author = author;
    this.expires = expires;
    this.price = price;
    this.sample = sample;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BookshelfBookGridBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent form leaves the card without parent layout params and unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookshelfBookGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is always told not to attach, so it returns the card itself. A parent only shapes
    // the layout params, and when attachToParent is true addView attaches the card and requires
    // parent to be non-null.
    View root = inflater.inflate(com.lanredor.android.R.layout.item_bookshelf_book_grid, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookshelfBookGridBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.iv_cover;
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
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_expires;
      TextView expires = ViewBindings.findChildViewById(rootView, id);
      if (expires == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_sample;
      TextView sample = ViewBindings.findChildViewById(rootView, id);
      if (sample == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Casting the root to MaterialCardView throws ClassCastException if bind is given a view of
      // another type, after all child lookups have already succeeded.
      return new BookshelfBookGridBinding((MaterialCardView) rootView, coverImage, moreImage,
          saveAltImage, author, expires, price, sample, title);
    }
    // getResourceName turns the failed id into a package:type/entry name, for example one ending
    // in id/tv_price when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
