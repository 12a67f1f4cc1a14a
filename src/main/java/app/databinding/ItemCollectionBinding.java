/*
 * Binds a list item layout rooted at a LinearLayout with two text views, held as sectionHeaderTv
 * and sectionNameTv. bind resolves section_header_tv and then section_name_tv. It builds the
 * binding only when both exist and otherwise throws with the missing view's resource name.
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

public final class ItemCollectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sectionHeaderTv;

  @NonNull
  public final TextView sectionNameTv;

  private ItemCollectionBinding(@NonNull LinearLayout rootView, @NonNull TextView sectionHeaderTv,
      @NonNull TextView sectionNameTv) {
    this.rootView = rootView;
    this.sectionHeaderTv = sectionHeaderTv;
    this.sectionNameTv = sectionNameTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root parent-derived layout params without adding
    // it; addView below adds it only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCollectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.section_header_tv;
      TextView sectionHeaderTv = ViewBindings.findChildViewById(rootView, id);
      if (sectionHeaderTv == null) {
        break missingId;
      }

      id = R.id.section_name_tv;
      TextView sectionNameTv = ViewBindings.findChildViewById(rootView, id);
      if (sectionNameTv == null) {
        break missingId;
      }

      return new ItemCollectionBinding((LinearLayout) rootView, sectionHeaderTv, sectionNameTv);
    }
    // If the header text view is missing, id still holds section_header_tv's id, so the second
    // lookup is skipped and the message names the header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
