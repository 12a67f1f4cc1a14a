/*
 * Binds the highlight menu layout through two paths: inflate creates the view, and bind takes an
 * existing root. Both return an object holding the LinearLayout root and eight required child
 * views. bind checks each id in turn and throws, naming the first one absent, so a returned
 * binding always has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;

public final class ReaderHighlightBinding implements ViewBinding {
  /**
   * The root itself; it is never searched for by id, only cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView annotation;

  @NonNull
  public final RadioButton blue;

  @NonNull
  public final ImageView del;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final RadioButton green;

  @NonNull
  public final ImageView kindButton;

  @NonNull
  public final RadioButton red;

  @NonNull
  public final RadioButton yellow;

  /**
   * Reached only from bind, with a non-null view for every parameter.
   */
  private ReaderHighlightBinding(@NonNull LinearLayout rootView, @NonNull ImageView annotation,
      @NonNull RadioButton blue, @NonNull ImageView del, @NonNull ImageView dragHandle,
      @NonNull RadioButton green, @NonNull ImageView kindButton, @NonNull RadioButton red,
      @NonNull RadioButton yellow) {
    this.rootView = rootView;
    this.annotation = annotation;
    this.blue = blue;
    this.del = del;
    this.dragHandle = dragHandle;
    this.green = green;
    this.kindButton = kindButton;
    this.red = red;
    this.yellow = yellow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderHighlightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderHighlightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; attaching is done by addView below, so bind receives the new view
    // itself rather than the parent.
    View root = inflater.inflate(R.layout.menu_reader_highlight, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderHighlightBinding bind(@NonNull View rootView) {
    // Set before every lookup so that, after a break, it holds the id of the missing view.
    int id;
    missingId: {
      id = R.id.annotation;
      // Lookups skip rootView itself and search only its descendants; a view with this id but
      // another widget class throws ClassCastException rather than breaking.
      ImageView annotation = ViewBindings.findChildViewById(rootView, id);
      if (annotation == null) {
        break missingId;
      }

      // The four RadioButtons (blue, green, red, yellow) are each found by their own id, not as a
      // group, and each one is required.
      id = R.id.blue;
      RadioButton blue = ViewBindings.findChildViewById(rootView, id);
      if (blue == null) {
        break missingId;
      }

      id = R.id.del;
      ImageView del = ViewBindings.findChildViewById(rootView, id);
      if (del == null) {
        break missingId;
      }

      // The lookup matches on the integer id alone. This one comes from com.lanredor.ebiblio.R,
      // and it must equal the id set on the view in the inflated layout.
      id = com.lanredor.ebiblio.R.id.dragHandle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.green;
      RadioButton green = ViewBindings.findChildViewById(rootView, id);
      if (green == null) {
        break missingId;
      }

      id = R.id.kind_button;
      ImageView kindButton = ViewBindings.findChildViewById(rootView, id);
      if (kindButton == null) {
        break missingId;
      }

      id = R.id.red;
      RadioButton red = ViewBindings.findChildViewById(rootView, id);
      if (red == null) {
        break missingId;
      }

      id = R.id.yellow;
      RadioButton yellow = ViewBindings.findChildViewById(rootView, id);
      if (yellow == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, after all eight lookups
      // have passed.
      return new ReaderHighlightBinding((LinearLayout) rootView, annotation, blue, del, dragHandle,
          green, kindButton, red, yellow);
    }
    // getResourceName maps the failing integer to its resource name for the message, and it throws
    // Resources.NotFoundException if these resources do not know that integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
