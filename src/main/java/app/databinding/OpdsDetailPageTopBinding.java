/*
 * Binds the top part of an OPDS detail page: a LinearLayout root holding an about container, a
 * chip group and a description text. bind looks up the three children in the order
 * about_container, chipgroup, tv_description, and exposes the root a second time as main, so root
 * and main are one object. The first failed lookup ends binding with a NullPointerException naming
 * that id. inflate creates the view detached and attaches it only on request.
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
import com.google.android.material.chip.ChipGroup;

public final class OpdsDetailPageTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout aboutContainer;

  @NonNull
  public final ChipGroup chipgroup;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final TextView tvDescription;

  private OpdsDetailPageTopBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout aboutContainer, @NonNull ChipGroup chipgroup, @NonNull LinearLayout main,
      @NonNull TextView tvDescription) {
    this.root = rootView;
    this.aboutContainer = aboutContainer;
    this.chipgroup = chipgroup;
    this.main = main;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static OpdsDetailPageTopBinding inflate(@NonNull LayoutInflater inflater) {
    return OpdsDetailPageTopBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static OpdsDetailPageTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.opds_detail_page_top, parent, false);
    // attachToParent true needs a non-null parent. The one-argument inflate passes false, so a
    // null parent never reaches addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return OpdsDetailPageTopBinding.bind(root);
  }

  @NonNull
  public static OpdsDetailPageTopBinding bind(@NonNull View rootView) {
    // id holds the view being looked up; a missing one is named in the exception.
    int id;
    // Example: if about_container and chipgroup are found but tv_description is absent, id is left
    // at R.id.tv_description and the exception names it. main has already been cast by then, but
    // it is discarded.
    missingId: {
      id = R.id.about_container;
      LinearLayout aboutContainer = ViewBindings.findChildViewById(rootView, id);
      if (aboutContainer == null) {
        break missingId;
      }

      id = R.id.chipgroup;
      ChipGroup chipgroup = ViewBindings.findChildViewById(rootView, id);
      if (chipgroup == null) {
        break missingId;
      }

      // main is the root itself, taken between the second and third lookups. For a root that is
      // not a LinearLayout, this cast throws ClassCastException before tv_description is looked
      // up.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // root and main receive the same view, so either field reaches the same LinearLayout.
      return new OpdsDetailPageTopBinding((LinearLayout) rootView, aboutContainer, chipgroup, main,
          tvDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
