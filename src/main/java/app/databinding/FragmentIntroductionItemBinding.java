/*
 * Binds an introduction page item: a ConstraintLayout root with a text description and an
 * SVGImageView. inflate creates the view detached, optionally adds it to parent, and hands it to
 * bind. bind resolves the description first and then the image. If either child is absent, binding
 * stops with a NullPointerException naming the id that failed.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caverock.androidsvg.SVGImageView;
import com.lanredor.android.R;

public final class FragmentIntroductionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final TextView description;

  @NonNull
  public final SVGImageView image;

  private FragmentIntroductionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView description, @NonNull SVGImageView image) {
    this.root = rootView;
    this.description = description;
    this.image = image;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentIntroductionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return FragmentIntroductionItemBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIntroductionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only to supply layout params. The view is attached below, so the
    // binding's root is the inflated view rather than parent.
    View root = inflater.inflate(R.layout.fragment_introduction_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return FragmentIntroductionItemBinding.bind(root);
  }

  @NonNull
  public static FragmentIntroductionItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up; a missing one is named in the exception.
    int id;
    missingId: {
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // Unlike description, this id is read from a library's R class rather than the imported one.
      // The lookup matches only if the image view in the layout carries that same integer id.
      id = org.readium.r2.lcp.R.id.image;
      SVGImageView image = ViewBindings.findChildViewById(rootView, id);
      // If description is found and image is not, id still holds the library image id when the
      // block is left, so the message names that resource.
      if (image == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and throws ClassCastException otherwise.
      return new FragmentIntroductionItemBinding((ConstraintLayout) rootView, description, image);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
