/*
 * Wraps a subjects screen under a RelativeLayout root. It holds an add button, a list, a sidebar,
 * and a floating section indicator made of a layout, an image and a text. inflate builds the tree
 * and passes the root to bind. bind resolves six children in a fixed order and either returns an
 * instance holding them or throws naming the first one it cannot find.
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

public final class SubjectsFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final EasyRecyclerView recyclerView;

  @NonNull
  public final EasyFloatingImageView sectionFloatingImage;

  @NonNull
  public final RelativeLayout sectionFloatingLayout;

  @NonNull
  public final TextView sectionFloatingText;

  @NonNull
  public final EasyRecyclerViewSidebar sectionSidebar;

  private SubjectsFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fabAdd, @NonNull EasyRecyclerView recyclerView,
      @NonNull EasyFloatingImageView sectionFloatingImage,
      @NonNull RelativeLayout sectionFloatingLayout, @NonNull TextView sectionFloatingText,
      @NonNull EasyRecyclerViewSidebar sectionSidebar) {
    this.rootView = rootView;
    this.fabAdd = fabAdd;
    this.recyclerView = recyclerView;
    this.sectionFloatingImage = sectionFloatingImage;
    this.sectionFloatingLayout = sectionFloatingLayout;
    this.sectionFloatingText = sectionFloatingText;
    this.sectionSidebar = sectionSidebar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubjectsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubjectsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root for bind rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_subjects, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; the one-argument overload passes
      // null with false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubjectsFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      // Order of checks: fab_add, recyclerView, section_floating_iv, section_floating_rl,
      // section_floating_tv, section_sidebar. A layout missing the sidebar and the floating text
      // reports section_floating_tv first.
      id = R.id.fab_add;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      // This id comes from a different R class than the others. Whatever view carries it must be
      // an EasyRecyclerView, or the cast at this assignment throws ClassCastException.
      id = com.lanredor.ebiblio.R.id.recyclerView;
      EasyRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.section_floating_iv;
      // The floating image, layout and text are looked up separately under the root, so each must
      // carry its own id even though they form one indicator.
      EasyFloatingImageView sectionFloatingImage = ViewBindings.findChildViewById(rootView, id);
      if (sectionFloatingImage == null) {
        break missingId;
      }

      id = R.id.section_floating_rl;
      RelativeLayout sectionFloatingLayout = ViewBindings.findChildViewById(rootView, id);
      if (sectionFloatingLayout == null) {
        break missingId;
      }

      id = R.id.section_floating_tv;
      TextView sectionFloatingText = ViewBindings.findChildViewById(rootView, id);
      if (sectionFloatingText == null) {
        break missingId;
      }

      id = R.id.section_sidebar;
      EasyRecyclerViewSidebar sectionSidebar = ViewBindings.findChildViewById(rootView, id);
      if (sectionSidebar == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast throws if the root is not a
      // RelativeLayout.
      return new SubjectsFragmentBinding((RelativeLayout) rootView, fabAdd, recyclerView,
          sectionFloatingImage, sectionFloatingLayout, sectionFloatingText, sectionSidebar);
    }
    // id holds the value assigned just before the failing lookup, so the message names that view
    // and not a later one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
