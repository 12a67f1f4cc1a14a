/*
 * Turns an inflated book information bottom sheet into one object with typed references to its
 * root and twenty-six of its descendants. Both inflate overloads inflate the layout and hand the
 * result to bind, and bind can also be called on a root inflated elsewhere. bind resolves the ids
 * in a fixed order and stops at the first missing one, throwing with that id's resource name. A
 * layout change that drops or renames any of these views therefore fails at bind time rather than
 * later at use. The root is stored twice: as rootView for getRoot and as the public llRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;

/**
 * Holds typed references to the views of bottom_sheet_dialog_book_info. The layout comes from
 * com.lanredor.android.R, while every id comes from the imported com.lanredor.ebiblio.R. Each id
 * must match what the inflated layout actually sets.
 */
public final class BookInfoDialogBinding implements ViewBinding {
  /**
   * Same object as llRoot; it is kept private and exposed through getRoot, the accessor
   * ViewBinding requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView acsTipsBtn;

  @NonNull
  public final TextView btnAction;

  @NonNull
  public final LinearLayout btnDelete;

  @NonNull
  public final LinearLayout btnEditCategories;

  @NonNull
  public final LinearLayout btnEditCollections;

  @NonNull
  public final TextView btnPrimary;

  @NonNull
  public final TextView btnSecondary;

  @NonNull
  public final LinearLayout btnSwapVersion;

  @NonNull
  public final ImageView btnSwapVersionIcon;

  @NonNull
  public final TextView btnSwapVersionTitle;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivVisibility;

  @NonNull
  public final LinearLayout llActionLocal;

  @NonNull
  public final LinearLayout llAnnotations;

  @NonNull
  public final LinearLayout llExtend;

  @NonNull
  public final LinearLayout llRemote;

  @NonNull
  public final LinearLayout llReturn;

  @NonNull
  public final LinearLayout llStatusOpds;

  @NonNull
  public final LinearLayout llVisibility;

  /**
   * Not looked up by id: bind fills it with the root view itself, so this field and getRoot return
   * the same LinearLayout.
   */
  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final TextView tvAuthor;

  @NonNull
  public final TextView tvProgression;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVisibility;

  /**
   * Called only from bind once all lookups have succeeded; the first parameter and llRoot receive
   * the same reference.
   */
  private BookInfoDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView acsTipsBtn,
      @NonNull TextView btnAction, @NonNull LinearLayout btnDelete,
      @NonNull LinearLayout btnEditCategories, @NonNull LinearLayout btnEditCollections,
      @NonNull TextView btnPrimary, @NonNull TextView btnSecondary,
      @NonNull LinearLayout btnSwapVersion, @NonNull ImageView btnSwapVersionIcon,
      @NonNull TextView btnSwapVersionTitle, @NonNull ImageView ivCover,
      @NonNull ImageView ivVisibility, @NonNull LinearLayout llActionLocal,
      @NonNull LinearLayout llAnnotations, @NonNull LinearLayout llExtend,
      @NonNull LinearLayout llRemote, @NonNull LinearLayout llReturn,
      @NonNull LinearLayout llStatusOpds, @NonNull LinearLayout llVisibility,
      @NonNull LinearLayout llRoot, @NonNull ProgressBar progressBar, @NonNull ProgressBar spinner,
      @NonNull TextView tvAuthor, @NonNull TextView tvProgression, @NonNull TextView tvStatus,
      @NonNull TextView tvTitle, @NonNull TextView tvVisibility) {
    this.rootView = rootView;
    this.acsTipsBtn = acsTipsBtn;
    this.btnAction = btnAction;
    this.btnDelete = btnDelete;
    this.btnEditCategories = btnEditCategories;
    this.btnEditCollections = btnEditCollections;
    this.btnPrimary = btnPrimary;
    this.btnSecondary = btnSecondary;
    this.btnSwapVersion = btnSwapVersion;
    this.btnSwapVersionIcon = btnSwapVersionIcon;
    this.btnSwapVersionTitle = btnSwapVersionTitle;
    this.ivCover = ivCover;
    this.ivVisibility = ivVisibility;
    this.llActionLocal = llActionLocal;
    this.llAnnotations = llAnnotations;
    this.llExtend = llExtend;
    this.llRemote = llRemote;
    this.llReturn = llReturn;
    this.llStatusOpds = llStatusOpds;
    this.llVisibility = llVisibility;
    this.llRoot = llRoot;
    this.progressBar = progressBar;
    this.spinner = spinner;
    this.tvAuthor = tvAuthor;
    this.tvProgression = tvProgression;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
    this.tvVisibility = tvVisibility;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookInfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_* attributes on the sheet's root are dropped and the view is left
    // unattached; callers that need them use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookInfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is named through the fully qualified R class, while ids come from the imported
    // one, so the ids resolved in bind must equal those this layout sets. attachToParent is never
    // passed on, so the returned view is the inflated root, not the parent.
    View root = inflater.inflate(com.lanredor.android.R.layout.bottom_sheet_dialog_book_info,
        parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookInfoDialogBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; because each id is stored before its lookup, a break leaves it
    // on the first view that was not found.
    int id;
    missingId: {
      // Lookups run in the same order as the constructor parameters. If both acs_tips_btn and
      // btn_delete are missing, the break happens at acs_tips_btn, and only that name reaches the
      // message.
      id = R.id.acs_tips_btn;
      // Searches only descendants of rootView, not rootView itself; a match of the wrong widget
      // class throws ClassCastException at this assignment instead of breaking.
      TextView acsTipsBtn = ViewBindings.findChildViewById(rootView, id);
      if (acsTipsBtn == null) {
        break missingId;
      }

      id = R.id.btn_action;
      TextView btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      LinearLayout btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_edit_categories;
      LinearLayout btnEditCategories = ViewBindings.findChildViewById(rootView, id);
      if (btnEditCategories == null) {
        break missingId;
      }

      id = R.id.btn_edit_collections;
      LinearLayout btnEditCollections = ViewBindings.findChildViewById(rootView, id);
      if (btnEditCollections == null) {
        break missingId;
      }

      id = R.id.btn_primary;
      TextView btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btn_secondary;
      TextView btnSecondary = ViewBindings.findChildViewById(rootView, id);
      if (btnSecondary == null) {
        break missingId;
      }

      // Each of the three swap-version views is required on its own. The icon and title are
      // searched from rootView, not from the container, so any descendant of the root with the
      // right id satisfies them.
      id = R.id.btn_swapVersion;
      LinearLayout btnSwapVersion = ViewBindings.findChildViewById(rootView, id);
      if (btnSwapVersion == null) {
        break missingId;
      }

      id = R.id.btn_swapVersionIcon;
      ImageView btnSwapVersionIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnSwapVersionIcon == null) {
        break missingId;
      }

      id = R.id.btn_swapVersionTitle;
      TextView btnSwapVersionTitle = ViewBindings.findChildViewById(rootView, id);
      if (btnSwapVersionTitle == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.iv_visibility;
      ImageView ivVisibility = ViewBindings.findChildViewById(rootView, id);
      if (ivVisibility == null) {
        break missingId;
      }

      id = R.id.ll_action_local;
      LinearLayout llActionLocal = ViewBindings.findChildViewById(rootView, id);
      if (llActionLocal == null) {
        break missingId;
      }

      id = R.id.ll_annotations;
      LinearLayout llAnnotations = ViewBindings.findChildViewById(rootView, id);
      if (llAnnotations == null) {
        break missingId;
      }

      id = R.id.ll_extend;
      LinearLayout llExtend = ViewBindings.findChildViewById(rootView, id);
      if (llExtend == null) {
        break missingId;
      }

      id = R.id.ll_remote;
      LinearLayout llRemote = ViewBindings.findChildViewById(rootView, id);
      if (llRemote == null) {
        break missingId;
      }

      id = R.id.ll_return;
      LinearLayout llReturn = ViewBindings.findChildViewById(rootView, id);
      if (llReturn == null) {
        break missingId;
      }

      id = R.id.ll_status_opds;
      LinearLayout llStatusOpds = ViewBindings.findChildViewById(rootView, id);
      if (llStatusOpds == null) {
        break missingId;
      }

      id = R.id.ll_visibility;
      LinearLayout llVisibility = ViewBindings.findChildViewById(rootView, id);
      if (llVisibility == null) {
        break missingId;
      }

      // The cast sits between lookups, so a root that is not a LinearLayout throws
      // ClassCastException only after the nineteen earlier views have been found; a missing
      // earlier view is reported first.
      LinearLayout llRoot = (LinearLayout) rootView;

      // progressBar and spinner have the same widget class and are told apart only by their ids.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.spinner;
      ProgressBar spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.tv_author;
      TextView tvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthor == null) {
        break missingId;
      }

      id = R.id.tv_progression;
      TextView tvProgression = ViewBindings.findChildViewById(rootView, id);
      if (tvProgression == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_visibility;
      TextView tvVisibility = ViewBindings.findChildViewById(rootView, id);
      if (tvVisibility == null) {
        break missingId;
      }

      // llRoot is passed twice, filling both the private rootView and the public llRoot field.
      return new BookInfoDialogBinding(llRoot, acsTipsBtn, btnAction, btnDelete,
          btnEditCategories, btnEditCollections, btnPrimary, btnSecondary, btnSwapVersion,
          btnSwapVersionIcon, btnSwapVersionTitle, ivCover, ivVisibility, llActionLocal,
          llAnnotations, llExtend, llRemote, llReturn, llStatusOpds, llVisibility, llRoot,
          progressBar, spinner, tvAuthor, tvProgression, tvStatus, tvTitle, tvVisibility);
    }
    // Reached only through a break from the block; the resource name is produced from the failing
    // integer, and getResourceName throws Resources.NotFoundException if these resources do not
    // know it.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that name; no binding is returned, so a caller
    // never receives a partly filled instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
