/*
 * Binds the catalogs fragment layout: a CoordinatorLayout root plus twelve child views. They
 * include a list, a progress bar, two floating buttons, a dim overlay, a card sheet, a reveal
 * layout and five text views. inflate builds the tree and calls bind, which resolves the twelve
 * ids in order and either constructs the binding or throws, naming the first id not found. Once
 * built, every field is final and non-null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;
import com.lanredor.android.widgets.MyFab;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gordonwong.materialsheetfab.DimOverlayFrameLayout;

import io.codetail.widget.RevealLinearLayout;

public final class FragmentCatalogsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * fab and myFab are separate views with separate ids: one a Material FloatingActionButton, the
   * other the app's own MyFab.
   */
  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final MaterialCardView fabSheet;

  @NonNull
  public final MyFab myFab;

  /**
   * Its class comes from an external sheet-fab library; bind checks only that a view with the
   * overlay id exists and is of this type.
   */
  @NonNull
  public final DimOverlayFrameLayout overlay;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RevealLinearLayout rllayout;

  @NonNull
  public final TextView tvAddAUrl;

  @NonNull
  public final TextView tvCalibre;

  @NonNull
  public final TextView tvDropbox;

  @NonNull
  public final TextView tvGoogleDrive;

  @NonNull
  public final TextView tvLibraries;

  /**
   * Thirteen parameters, the first being the root; bind supplies them in the same order the fields
   * are declared.
   */
  private FragmentCatalogsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fab, @NonNull MaterialCardView fabSheet, @NonNull MyFab myFab,
      @NonNull DimOverlayFrameLayout overlay, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull RevealLinearLayout rllayout,
      @NonNull TextView tvAddAUrl, @NonNull TextView tvCalibre, @NonNull TextView tvDropbox,
      @NonNull TextView tvGoogleDrive, @NonNull TextView tvLibraries) {
    this.rootView = rootView;
    this.fab = fab;
    this.fabSheet = fabSheet;
    this.myFab = myFab;
    this.overlay = overlay;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.rllayout = rllayout;
    this.tvAddAUrl = tvAddAUrl;
    this.tvCalibre = tvCalibre;
    this.tvDropbox = tvDropbox;
    this.tvGoogleDrive = tvGoogleDrive;
    this.tvLibraries = tvLibraries;
  }

  @NonNull
  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCatalogsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCatalogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater apply the root's layout params.
    // The root is then attached by hand, so bind always receives the root view. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_catalogs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCatalogsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // fab is resolved through the first R class and the other eleven through the second; the
      // lookup uses only each int id.
      id = R.id.fab;
      FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.fab_sheet;
      MaterialCardView fabSheet = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (fabSheet == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.my_fab;
      MyFab myFab = (MyFab) ViewBindings.findChildViewById(rootView, id);
      if (myFab == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.overlay;
      // A view of another class under this id causes a ClassCastException here rather than the
      // missing-view error.
      DimOverlayFrameLayout overlay =
          (DimOverlayFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.rllayout;
      RevealLinearLayout rllayout = (RevealLinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (rllayout == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_add_a_url;
      TextView tvAddAUrl = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAddAUrl == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_calibre;
      TextView tvCalibre = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCalibre == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_dropbox;
      TextView tvDropbox = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDropbox == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_google_drive;
      TextView tvGoogleDrive = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvGoogleDrive == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_libraries;
      TextView tvLibraries = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLibraries == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the root cast requires the inflated
      // layout's top view to be a CoordinatorLayout.
      return new FragmentCatalogsBinding((CoordinatorLayout) rootView, fab, fabSheet, myFab,
          overlay, progressBar, recyclerView, rllayout, tvAddAUrl, tvCalibre, tvDropbox,
          tvGoogleDrive, tvLibraries);
    }
    // With the order above, a layout lacking both tv_calibre and tv_libraries reports tv_calibre,
    // since its check comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
