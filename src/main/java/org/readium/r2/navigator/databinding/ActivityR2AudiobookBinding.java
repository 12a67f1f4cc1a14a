/*
 * Binds the audiobook screen's layout to typed fields: inflate builds the view tree from
 * R.layout.activity_r2_audiobook and hands its root to bind, which looks up each required child by
 * id and passes them all to the private constructor. After construction the instance only holds
 * these references, and no field changes. A missing child ends binding with a NullPointerException
 * naming that child's resource, so a caller gets either a complete binding or none.
 */
package org.readium.r2.navigator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.readium.r2.navigator.R;

public final class ActivityR2AudiobookBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView chapterTime;

  @NonNull
  public final TextView chapterView;

  /**
   * Refers to the same ConstraintLayout object as the root view, not to a separate child.
   */
  @NonNull
  public final ConstraintLayout constraintView;

  @NonNull
  public final LinearLayout controls;

  @NonNull
  public final ImageButton fastBack;

  @NonNull
  public final ImageButton fastForward;

  @NonNull
  public final ImageView imageView;

  /**
   * Found under the id linearLayout but typed as a ConstraintLayout, so the view under that id
   * must be a ConstraintLayout or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final ImageButton nextChapter;

  @NonNull
  public final ImageButton playPause;

  @NonNull
  public final ImageButton prevChapter;

  @NonNull
  public final TextView progressTime;

  @NonNull
  public final SeekBar seekBar;

  private ActivityR2AudiobookBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView chapterTime, @NonNull TextView chapterView,
      @NonNull ConstraintLayout constraintView, @NonNull LinearLayout controls,
      @NonNull ImageButton fastBack, @NonNull ImageButton fastForward,
      @NonNull ImageView imageView, @NonNull ConstraintLayout linearLayout,
      @NonNull ImageButton nextChapter, @NonNull ImageButton playPause,
      @NonNull ImageButton prevChapter, @NonNull TextView progressTime, @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.chapterTime = chapterTime;
    this.chapterView = chapterView;
    this.constraintView = constraintView;
    this.controls = controls;
    this.fastBack = fastBack;
    this.fastForward = fastForward;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
    this.nextChapter = nextChapter;
    this.playPause = playPause;
    this.prevChapter = prevChapter;
    this.progressTime = progressTime;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityR2AudiobookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets inflation give the root layout parameters suited to that parent, but the
   * root is never attached during inflation; attaching is done afterwards with addView. With
   * attachToParent true the parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static ActivityR2AudiobookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_r2_audiobook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires the root to be a ConstraintLayout, because it is cast to that type both for
   * constraintView and for the root field.
   */
  @NonNull
  public static ActivityR2AudiobookBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below; the return inside
    // runs only when all twelve children are found.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing only the earliest is
      // reported; for example, if both chapterView and seekBar are absent, id still holds
      // R.id.chapterView at the break.
      id = R.id.chapterTime;
      TextView chapterTime = ViewBindings.findChildViewById(rootView, id);
      if (chapterTime == null) {
        break missingId;
      }

      id = R.id.chapterView;
      TextView chapterView = ViewBindings.findChildViewById(rootView, id);
      if (chapterView == null) {
        break missingId;
      }

      // The root itself is used for constraintView, so no id lookup or missing-view check happens
      // here.
      ConstraintLayout constraintView = (ConstraintLayout) rootView;

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.fast_back;
      ImageButton fastBack = ViewBindings.findChildViewById(rootView, id);
      if (fastBack == null) {
        break missingId;
      }

      id = R.id.fast_forward;
      ImageButton fastForward = ViewBindings.findChildViewById(rootView, id);
      if (fastForward == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      ConstraintLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.next_chapter;
      ImageButton nextChapter = ViewBindings.findChildViewById(rootView, id);
      if (nextChapter == null) {
        break missingId;
      }

      id = R.id.play_pause;
      ImageButton playPause = ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.prev_chapter;
      ImageButton prevChapter = ViewBindings.findChildViewById(rootView, id);
      if (prevChapter == null) {
        break missingId;
      }

      id = R.id.progressTime;
      TextView progressTime = ViewBindings.findChildViewById(rootView, id);
      if (progressTime == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      return new ActivityR2AudiobookBinding((ConstraintLayout) rootView, chapterTime, chapterView,
          constraintView, controls, fastBack, fastForward, imageView, linearLayout, nextChapter,
          playPause, prevChapter, progressTime, seekBar);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // names the view instead of showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
