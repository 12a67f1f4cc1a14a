/*
 * Binds the EPUB screen layout to its title text view and to the fragment container. inflate
 * builds the tree from R.layout.activity_r2_epub, and bind looks up book_title and then
 * epub_navigator. It returns a binding only when both exist under a ConstraintLayout root;
 * otherwise it throws a NullPointerException naming the first id it could not find.
 */
package org.readium.r2.navigator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.readium.r2.navigator.R;

public final class ActivityR2EpubBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bookTitle;

  /**
   * This binding only holds the container; nothing here adds a fragment to it.
   */
  @NonNull
  public final FragmentContainerView epubNavigator;

  private ActivityR2EpubBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bookTitle,
      @NonNull FragmentContainerView epubNavigator) {
    this.rootView = rootView;
    this.bookTitle = bookTitle;
    this.epubNavigator = epubNavigator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityR2EpubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets inflation pick layout parameters for it, while attachment is left to the
   * explicit addView; attachToParent true with a null parent fails there.
   */
  @NonNull
  public static ActivityR2EpubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_r2_epub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityR2EpubBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      // book_title is checked before epub_navigator, so if both are missing the error names
      // book_title.
      id = R.id.book_title;
      TextView bookTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookTitle == null) {
        break missingId;
      }

      id = R.id.epub_navigator;
      FragmentContainerView epubNavigator = ViewBindings.findChildViewById(rootView, id);
      if (epubNavigator == null) {
        break missingId;
      }

      return new ActivityR2EpubBinding((ConstraintLayout) rootView, bookTitle, epubNavigator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
