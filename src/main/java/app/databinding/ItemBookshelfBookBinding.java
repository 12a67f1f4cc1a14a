/*
 * Binds the bookshelf book item layout, rooted in a MaterialCardView. inflate builds the card and
 * calls bind, which finds six child views in order and throws, naming the first missing id.
 * Otherwise bind returns a binding whose fields all point at those views.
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

import com.lanredor.android.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;

public final class ItemBookshelfBookBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ChipGroup chipgroupCollection;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivMore;

  /**
   * Despite the name this is a TextView, so progress is shown as text here.
   */
  @NonNull
  public final TextView progress;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvTitle;

  private ItemBookshelfBookBinding(@NonNull MaterialCardView rootView,
      @NonNull ChipGroup chipgroupCollection, @NonNull ImageView ivCover, @NonNull ImageView ivMore,
      @NonNull TextView progress, @NonNull TextView tvAuthor, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.chipgroupCollection = chipgroupCollection;
    this.ivCover = ivCover;
    this.ivMore = ivMore;
    this.progress = progress;
    this.tvAuthor = tvAuthor;
    this.tvTitle = tvTitle;
  }

  @NonNull
  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookshelfBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookshelfBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets layout params from parent without being attached during inflation. Attachment
    // happens below only when requested, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_bookshelf_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookshelfBookBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Ids alternate between the two R classes; the lookup uses only each int id.
      id = R.id.chipgroup_collection;
      ChipGroup chipgroupCollection = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (chipgroupCollection == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.iv_cover;
      ImageView ivCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      // Each failed lookup exits the block with id left at that view's id, so a card missing both
      // iv_more and tv_author reports iv_more.
      id = R.id.iv_more;
      ImageView ivMore = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.progress;
      TextView progress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_author;
      TextView tvAuthor = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast requires the layout's top view to be a MaterialCardView; any other type
      // throws ClassCastException.
      return new ItemBookshelfBookBinding((MaterialCardView) rootView, chipgroupCollection, ivCover,
          ivMore, progress, tvAuthor, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
