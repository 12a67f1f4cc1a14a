/*
 * Binds the item_catalog layout, rooted in a MaterialCardView, to typed fields for a ComposeView,
 * an ImageView, a LinearLayout and two TextViews. The inflate overloads create the view and
 * delegate to bind, which looks up each child by id in declaration order and throws
 * NullPointerException for the first one absent, so a returned binding has every field set.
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
import androidx.compose.ui.platform.ComposeView;
import androidx.loader.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

public final class CatalogItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ComposeView actions;

  @NonNull
  public final ImageView moreImage;

  /**
   * commonLayout is a nested LinearLayout found by id ll_common, unlike the root, which is the
   * card itself.
   */
  @NonNull
  public final LinearLayout commonLayout;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private CatalogItemBinding(@NonNull MaterialCardView rootView, @NonNull ComposeView actions,
      @NonNull ImageView moreImage, @NonNull LinearLayout commonLayout,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.actions = actions;
    this.moreImage = moreImage;
    this.commonLayout = commonLayout;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CatalogItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CatalogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the card itself is returned; with attachToParent true the parent
    // must be non-null for addView.
    View root = inflater.inflate(com.lanredor.android.R.layout.item_catalog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CatalogItemBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.actions;
      ComposeView actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.iv_more;
      ImageView moreImage = ViewBindings.findChildViewById(rootView, id);
      if (moreImage == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.ll_common;
      LinearLayout commonLayout = ViewBindings.findChildViewById(rootView, id);
      if (commonLayout == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_sub;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // Written with its full class name because the R imported in this file is a different class.
      id = com.lanredor.ebiblio.R.id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all five children were found; the card cast runs last and throws
      // ClassCastException for a root of another type.
      return new CatalogItemBinding((MaterialCardView) rootView, actions, moreImage, commonLayout,
          subtitle, title);
    }
    // For an absent tv_sub, the message ends with a package-qualified name ending in id/tv_sub.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
