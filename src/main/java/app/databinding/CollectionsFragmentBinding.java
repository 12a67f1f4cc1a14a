/*
 * Exposes the fragment_collections layout, a RelativeLayout root, through typed fields for a
 * FloatingActionButton, an EasyRecyclerView, an EasyRecyclerViewSidebar and the floating section
 * views. A caller inflates it through either inflate overload or wraps an existing view with bind.
 * Both paths go through bind, which resolves the six children in order and throws
 * NullPointerException naming the first missing one, so every field of a returned binding is set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.camnter.easyrecyclerview.widget.EasyRecyclerView;
import com.camnter.easyrecyclerviewsidebar.EasyFloatingImageView;
import com.camnter.easyrecyclerviewsidebar.EasyRecyclerViewSidebar;
import com.lanredor.android.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class CollectionsFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final EasyRecyclerView recyclerView;

  @NonNull
  public final EasyFloatingImageView sectionFloatingIv;

  /**
   * sectionFloatingRl is a separate RelativeLayout found by id, not the root; the two are distinct
   * fields.
   */
  @NonNull
  public final RelativeLayout sectionFloatingRl;

  @NonNull
  public final TextView sectionFloatingTv;

  @NonNull
  public final EasyRecyclerViewSidebar sectionSidebar;

  private CollectionsFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fabAdd, @NonNull EasyRecyclerView recyclerView,
      @NonNull EasyFloatingImageView sectionFloatingIv,
      @NonNull RelativeLayout sectionFloatingRl, @NonNull TextView sectionFloatingTv,
      @NonNull EasyRecyclerViewSidebar sectionSidebar) {
    this.rootView = rootView;
    this.fabAdd = fabAdd;
    this.recyclerView = recyclerView;
    this.sectionFloatingIv = sectionFloatingIv;
    this.sectionFloatingRl = sectionFloatingRl;
    this.sectionFloatingTv = sectionFloatingTv;
    this.sectionSidebar = sectionSidebar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectionsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectionsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflate, so the RelativeLayout root comes back directly; attachToParent
    // true adds it with addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_collections, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectionsFragmentBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.fab_add;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      // Only this id is taken from com.lanredor.ebiblio.R, while the others use the imported
      // com.lanredor.android.R, so renaming or moving the recyclerView id means changing this
      // line.
      id = com.lanredor.ebiblio.R.id.recyclerView;
      EasyRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.section_floating_iv;
      EasyFloatingImageView sectionFloatingIv = ViewBindings.findChildViewById(rootView, id);
      if (sectionFloatingIv == null) {
        break missingId;
      }

      id = R.id.section_floating_rl;
      RelativeLayout sectionFloatingRl = ViewBindings.findChildViewById(rootView, id);
      if (sectionFloatingRl == null) {
        break missingId;
      }

      id = R.id.section_floating_tv;
      TextView sectionFloatingTv = ViewBindings.findChildViewById(rootView, id);
      if (sectionFloatingTv == null) {
        break missingId;
      }

      id = R.id.section_sidebar;
      EasyRecyclerViewSidebar sectionSidebar = ViewBindings.findChildViewById(rootView, id);
      if (sectionSidebar == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the view passed to bind is not a
      // RelativeLayout.
      return new CollectionsFragmentBinding((RelativeLayout) rootView, fabAdd, recyclerView,
          sectionFloatingIv, sectionFloatingRl, sectionFloatingTv, sectionSidebar);
    }
    // id holds the first failed lookup, so with both fab_add and section_sidebar missing the
    // message names fab_add.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
