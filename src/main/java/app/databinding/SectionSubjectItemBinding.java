/*
 * Binds a subject list item: a LinearLayout root with a section header text view and a section
 * name text view. Both inflate overloads inflate without attaching, add the root to parent on
 * request, and call bind. bind resolves the header, then the name, and throws a
 * NullPointerException naming the first one missing.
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

public final class SectionSubjectItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sectionHeader;

  @NonNull
  public final TextView sectionName;

  /**
   * Private; sectionHeaderTv fills sectionHeader and sectionNameTv fills sectionName, both
   * supplied by bind.
   */
  private SectionSubjectItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView sectionHeaderTv, @NonNull TextView sectionNameTv) {
    this.rootView = rootView;
    this.sectionHeader = sectionHeaderTv;
    this.sectionName = sectionNameTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionSubjectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionSubjectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_subject, parent, false);
    // parent may be null only when attachToParent is false, since this branch calls addView on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionSubjectItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      id = R.id.section_header_tv;
      TextView sectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (sectionHeader == null) {
        break missingId;
      }

      id = R.id.section_name_tv;
      TextView sectionName = ViewBindings.findChildViewById(rootView, id);
      if (sectionName == null) {
        break missingId;
      }

      // The root cast runs after both lookups, so a wrong root type surfaces as
      // ClassCastException, not the missing-view message.
      return new SectionSubjectItemBinding((LinearLayout) rootView, sectionHeader, sectionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
