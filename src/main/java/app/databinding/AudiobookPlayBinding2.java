/*
 * Wraps an inflated audiobook player layout in typed references to its views. Both inflate
 * overloads end in bind, and callers can also pass an already inflated root to bind directly. bind
 * looks up thirteen child views by id in a fixed order. It either builds an instance holding all
 * of them or throws at the first one it cannot find. Every field is final and set once in the
 * private constructor, so a binding never changes after bind returns.
 */
package app.databinding;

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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;

public final class AudiobookPlayBinding2 implements ViewBinding {
  /**
   * The root passed to bind, cast to LinearLayout and returned by getRoot; it is not one of the
   * children looked up by id.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnForward;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final ImageButton btnReplay;

  @NonNull
  public final ImageButton btnSnooze;

  @NonNull
  public final TextView btnSpeed;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final LinearLayout timeline;

  @NonNull
  public final TextView tvChapter;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvProgression;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, after every lookup has returned a non-null view, so no argument here is
   * null.
   */
  private AudiobookPlayBinding2(@NonNull LinearLayout rootView, @NonNull ImageButton btnForward,
      @NonNull ImageButton btnPlay, @NonNull ImageButton btnReplay,
      @NonNull ImageButton btnSnooze, @NonNull TextView btnSpeed, @NonNull ImageView ivCover,
      @NonNull SeekBar seekBar, @NonNull LinearLayout timeline, @NonNull TextView tvChapter,
      @NonNull TextView tvEndTime, @NonNull TextView tvProgression, @NonNull TextView tvStartTime,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnForward = btnForward;
    this.btnPlay = btnPlay;
    this.btnReplay = btnReplay;
    this.btnSnooze = btnSnooze;
    this.btnSpeed = btnSpeed;
    this.ivCover = ivCover;
    this.seekBar = seekBar;
    this.timeline = timeline;
    this.tvChapter = tvChapter;
    this.tvEndTime = tvEndTime;
    this.tvProgression = tvProgression;
    this.tvStartTime = tvStartTime;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudiobookPlayBinding2 inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_* attributes on the layout's root are not applied, and the new view
    // is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudiobookPlayBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when a parent is given, so the returned view
    // is the inflated root itself rather than the parent; the parent only supplies layout params,
    // and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_audiobookplay_two, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudiobookPlayBinding2 bind(@NonNull View rootView) {
    // id is declared outside the labelled block and set before each lookup, so after a break it
    // still holds the id that failed, and the message below is built from it.
    int id;
    missingId: {
      id = R.id.btn_forward;
      // findChildViewById searches the root's descendants but not the root itself; the result type
      // comes from the variable, so a view with this id but another widget class throws
      // ClassCastException instead of breaking.
      ImageButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      // Ids here come from two different R classes; each lookup matches on the integer alone, so
      // it succeeds only if that value equals the id set in the inflated layout.
      id = com.lanredor.ebiblio.R.id.btn_play;
      ImageButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_replay;
      ImageButton btnReplay = ViewBindings.findChildViewById(rootView, id);
      if (btnReplay == null) {
        break missingId;
      }

      id = R.id.btn_snooze;
      ImageButton btnSnooze = ViewBindings.findChildViewById(rootView, id);
      if (btnSnooze == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.btn_speed;
      TextView btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      // Field names need not match id names: music_seekBar fills seekBar, and timeline_layout
      // below fills timeline.
      id = com.lanredor.ebiblio.R.id.music_seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.timeline_layout;
      LinearLayout timeline = ViewBindings.findChildViewById(rootView, id);
      if (timeline == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_chapter;
      TextView tvChapter = ViewBindings.findChildViewById(rootView, id);
      if (tvChapter == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_end_time;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_progression;
      TextView tvProgression = ViewBindings.findChildViewById(rootView, id);
      if (tvProgression == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here, after all thirteen lookups have passed.
      return new AudiobookPlayBinding2((LinearLayout) rootView, btnForward, btnPlay, btnReplay,
          btnSnooze, btnSpeed, ivCover, seekBar, timeline, tvChapter, tvEndTime, tvProgression,
          tvStartTime, tvTitle);
    }
    // Reached only through a break. getResourceName turns the failing integer into its full
    // resource name for the message, and it throws Resources.NotFoundException itself if these
    // resources do not know that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
