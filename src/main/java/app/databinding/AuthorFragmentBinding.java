/*
 * Binds the author list screen: a RelativeLayout root holding a recycler view, a sidebar, and a
 * floating image, container and text. Both inflate overloads inflate without attaching, optionally
 * add the root to the parent, and hand it to bind. bind looks up the five children in a fixed
 * order and builds the binding only when all are found. A missing child ends the lookup early and
 * raises a NullPointerException naming that child's resource.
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
import com.lanredor.ebiblio.R;

public final class AuthorFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EasyRecyclerView recyclerView;

  @NonNull
  public final EasyFloatingImageView floatingImage;

  @NonNull
  public final RelativeLayout floatingContainer;

  @NonNull
  public final TextView floatingText;

  @NonNull
  public final EasyRecyclerViewSidebar sidebar;

  /**
   * Takes the root and the five children already found by bind; being private, bind is the only
   * way to get an instance.
   */
  private AuthorFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull EasyRecyclerView recyclerView, @NonNull EasyFloatingImageView sectionFloatingIv,
      @NonNull RelativeLayout sectionFloatingRl, @NonNull TextView sectionFloatingTv,
      @NonNull EasyRecyclerViewSidebar sectionSidebar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.floatingImage = sectionFloatingIv;
    this.floatingContainer = sectionFloatingRl;
    this.floatingText = sectionFloatingTv;
    this.sidebar = sectionSidebar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthorFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthorFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately means the root gets layout params from
    // parent but is attached only on request; parent may be null only when attachToParent is
    // false.
    View root = inflater.inflate(com.lanredor.android.R.layout.fragment_author, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthorFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // recyclerView's id comes from the imported R, and the other four come from
      // com.lanredor.android.R. Each id must be present in the inflated layout.
      id = R.id.recyclerView;
      EasyRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.section_floating_iv;
      EasyFloatingImageView sectionFloatingIv = ViewBindings.findChildViewById(rootView, id);
      if (sectionFloatingIv == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.section_floating_rl;
      RelativeLayout sectionFloatingRl = ViewBindings.findChildViewById(rootView, id);
      if (sectionFloatingRl == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.section_floating_tv;
      TextView sectionFloatingTv = ViewBindings.findChildViewById(rootView, id);
      if (sectionFloatingTv == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.section_sidebar;
      EasyRecyclerViewSidebar sectionSidebar = ViewBindings.findChildViewById(rootView, id);
      if (sectionSidebar == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all five lookups succeed, so a wrong root
      // type shows up as ClassCastException rather than the missing-view message.
      return new AuthorFragmentBinding((RelativeLayout) rootView, recyclerView, sectionFloatingIv,
          sectionFloatingRl, sectionFloatingTv, sectionSidebar);
    }
    // id still holds whichever constant was assigned last before the break, e.g. the sidebar id if
    // only the sidebar is absent, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
