/*
 * Wraps a tabbed outline screen under a ConstraintLayout root. It has a TabHost, its TabWidget and
 * content FrameLayout, and four tabs, each a LinearLayout paired with a ListView. inflate builds
 * the tree and hands the root to bind. bind looks up all eleven views in a fixed order and either
 * returns an instance holding them or throws on the first one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;

public final class ActivityOutlineContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView bookmarkList;

  @NonNull
  public final LinearLayout bookmarksTab;

  @NonNull
  public final ListView landmarksList;

  @NonNull
  public final LinearLayout landmarksTab;

  @NonNull
  public final ListView pageList;

  @NonNull
  public final LinearLayout pagelistsTab;

  @NonNull
  public final FrameLayout tabContent;

  @NonNull
  public final TabHost tabHost;

  @NonNull
  public final TabWidget tabWidget;

  @NonNull
  public final ListView tocList;

  @NonNull
  public final LinearLayout tocTab;

  /**
   * Stores each view exactly as bind found it; the constructor is private, so bind's lookups are
   * the only source of these references.
   */
  private ActivityOutlineContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView bookmarkList, @NonNull LinearLayout bookmarksTab,
      @NonNull ListView landmarksList, @NonNull LinearLayout landmarksTab,
      @NonNull ListView pageList, @NonNull LinearLayout pagelistsTab,
      @NonNull FrameLayout tabContent, @NonNull TabHost tabHost, @NonNull TabWidget tabWidget,
      @NonNull ListView tocList, @NonNull LinearLayout tocTab) {
    this.rootView = rootView;
    this.bookmarkList = bookmarkList;
    this.bookmarksTab = bookmarksTab;
    this.landmarksList = landmarksList;
    this.landmarksTab = landmarksTab;
    this.pageList = pageList;
    this.pagelistsTab = pagelistsTab;
    this.tabContent = tabContent;
    this.tabHost = tabHost;
    this.tabWidget = tabWidget;
    this.tocList = tocList;
    this.tocTab = tocTab;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOutlineContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOutlineContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root, which bind needs, while
    // the parent still supplies layout params.
    View root = inflater.inflate(com.lanredor.android.R.layout.activity_outline_container, parent,
        false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; the one-argument overload
      // avoids this by passing null with false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOutlineContainerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the error.
    int id;
    missingId: {
      // Lookups run list first, then its tab, for bookmarks, landmarks and page lists, then the
      // tab host parts, then the table of contents. If bookmark_list exists but bookmarks_tab does
      // not, id still holds bookmarks_tab at the break, and the error names that view.
      id = R.id.bookmark_list;
      // If the view found under an id has a different class from the declared local, the generic
      // cast at this assignment throws ClassCastException.
      ListView bookmarkList = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkList == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.bookmarks_tab;
      LinearLayout bookmarksTab = ViewBindings.findChildViewById(rootView, id);
      if (bookmarksTab == null) {
        break missingId;
      }

      id = R.id.landmarks_list;
      ListView landmarksList = ViewBindings.findChildViewById(rootView, id);
      if (landmarksList == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.landmarks_tab;
      LinearLayout landmarksTab = ViewBindings.findChildViewById(rootView, id);
      if (landmarksTab == null) {
        break missingId;
      }

      id = R.id.page_list;
      ListView pageList = ViewBindings.findChildViewById(rootView, id);
      if (pageList == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.pagelists_tab;
      LinearLayout pagelistsTab = ViewBindings.findChildViewById(rootView, id);
      if (pagelistsTab == null) {
        break missingId;
      }

      // The content frame and tab strip use the framework ids android.R.id.tabcontent and
      // android.R.id.tabs, which TabHost looks up by those exact ids when it is set up. Renaming
      // them in the layout would break the tab host even though this binding would still name the
      // missing view.
      id = android.R.id.tabcontent;
      FrameLayout tabContent = ViewBindings.findChildViewById(rootView, id);
      if (tabContent == null) {
        break missingId;
      }

      // The TabHost itself uses an app-defined id, unlike its two children, so only those two are
      // tied to framework ids.
      id = com.lanredor.android.R.id.tabhost;
      TabHost tabHost = ViewBindings.findChildViewById(rootView, id);
      if (tabHost == null) {
        break missingId;
      }

      id = android.R.id.tabs;
      TabWidget tabWidget = ViewBindings.findChildViewById(rootView, id);
      if (tabWidget == null) {
        break missingId;
      }

      id = R.id.toc_list;
      ListView tocList = ViewBindings.findChildViewById(rootView, id);
      if (tocList == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.toc_tab;
      LinearLayout tocTab = ViewBindings.findChildViewById(rootView, id);
      if (tocTab == null) {
        break missingId;
      }

      // This point is reached only after all eleven lookups succeed; the cast throws if the layout
      // root is not a ConstraintLayout.
      return new ActivityOutlineContainerBinding((ConstraintLayout) rootView, bookmarkList,
          bookmarksTab, landmarksList, landmarksTab, pageList, pagelistsTab, tabContent, tabHost,
          tabWidget, tocList, tocTab);
    }
    // Reached only through a break, so id holds the first id that was not found; getResourceName
    // turns it into a package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
