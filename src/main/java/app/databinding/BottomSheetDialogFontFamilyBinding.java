/*
 * Binds the font family bottom sheet: a LinearLayout root containing a RecyclerView for the font
 * list. bind needs only one child lookup, because llRoot is the root itself, so llRoot and root
 * hold the same object. If the recycler view cannot be found, bind throws a NullPointerException
 * naming its id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;

public final class BottomSheetDialogFontFamilyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final RecyclerView fontFamilyRecyclerView;

  @NonNull
  public final LinearLayout llRoot;

  private BottomSheetDialogFontFamilyBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView fontFamilyRecyclerView, @NonNull LinearLayout llRoot) {
    this.root = rootView;
    this.fontFamilyRecyclerView = fontFamilyRecyclerView;
    this.llRoot = llRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BottomSheetDialogFontFamilyBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form passes a null parent and false, so the view gets no parent-based
    // layout params and is not attached.
    return BottomSheetDialogFontFamilyBinding.inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDialogFontFamilyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(com.lanredor.android.R.layout.bottom_sheet_dialog_font_family,
        parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return BottomSheetDialogFontFamilyBinding.bind(root);
  }

  @NonNull
  public static BottomSheetDialogFontFamilyBinding bind(@NonNull View rootView) {
    // id holds the view being looked up; a missing one is named in the exception.
    int id;
    missingId: {
      id = R.id.fontFamilyRecyclerView;
      // This is the only lookup that can fail. Its id comes from com.lanredor.ebiblio.R, while the
      // layout comes from com.lanredor.android.R.
      RecyclerView fontFamilyRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fontFamilyRecyclerView == null) {
        break missingId;
      }

      // No lookup is made here. A root that is not a LinearLayout throws ClassCastException at
      // this line, before the constructor's own cast is reached.
      LinearLayout llRoot = (LinearLayout) rootView;

      return new BottomSheetDialogFontFamilyBinding((LinearLayout) rootView,
          fontFamilyRecyclerView, llRoot);
    }
    // This line is reached only through break missingId, so id always holds
    // R.id.fontFamilyRecyclerView here. getResourceName turns that id into a package:type/entry
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
