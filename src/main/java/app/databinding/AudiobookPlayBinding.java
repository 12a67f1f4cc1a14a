/*
 * Holds typed references to the thirteen child views of the activity_audiobookplay layout and its
 * LinearLayout root. A binding comes from either inflate overload, which inflates the layout and
 * passes it to bind, or from calling bind directly on an existing view. bind looks the children up
 * one by one and returns a binding only when all are present, so every public field is non-null
 * once a caller has an instance.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;

public final class AudiobookPlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button bookmarkList;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final ImageButton btnForward;

  @NonNull
  public final ImageButton btnNext;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final ImageButton btnPre;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final SeekBar musicSeekBar;

  @NonNull
  public final SeekBar seekbarVolume;

  @NonNull
  public final TextView tvChapter;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvTotalTime;

  /**
   * Arguments are positional and several neighbours share a type, such as the five ImageButtons,
   * so swapping two in the call from bind still compiles but binds the wrong views.
   */
  private AudiobookPlayBinding(@NonNull LinearLayout rootView, @NonNull Button bookmarkList,
      @NonNull ImageButton btnBack, @NonNull ImageButton btnForward, @NonNull ImageButton btnNext,
      @NonNull ImageButton btnPlay, @NonNull ImageButton btnPre, @NonNull ImageView ivCover,
      @NonNull SeekBar musicSeekBar, @NonNull SeekBar seekbarVolume, @NonNull TextView tvChapter,
      @NonNull TextView tvEndTime, @NonNull TextView tvStartTime, @NonNull TextView tvTotalTime) {
    this.rootView = rootView;
    this.bookmarkList = bookmarkList;
    this.btnBack = btnBack;
    this.btnForward = btnForward;
    this.btnNext = btnNext;
    this.btnPlay = btnPlay;
    this.btnPre = btnPre;
    this.ivCover = ivCover;
    this.musicSeekBar = musicSeekBar;
    this.seekbarVolume = seekbarVolume;
    this.tvChapter = tvChapter;
    this.tvEndTime = tvEndTime;
    this.tvStartTime = tvStartTime;
    this.tvTotalTime = tvTotalTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AudiobookPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent layout params and is not attached anywhere;
    // the caller must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AudiobookPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so inflate returns the layout root. When attachToParent is true
    // the root is added by addView instead, which needs a non-null parent.
    View root = inflater.inflate(com.lanredor.android.R.layout.activity_audiobookplay, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AudiobookPlayBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its resource name.
    int id;
    // The label shares its name with the String declared after the block; labels and variables
    // occupy separate namespaces, so both are legal.
    missingId: {
      id = R.id.bookmark_list;
      Button bookmarkList = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkList == null) {
        break missingId;
      }

      // Ids in this method come from two R classes, com.lanredor.android.R written out in full and
      // the imported com.lanredor.ebiblio.R, so each lookup uses whichever class its line names.
      id = com.lanredor.android.R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.btn_forward;
      ImageButton btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.btn_next;
      ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btn_play;
      ImageButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.btn_pre;
      ImageButton btnPre = ViewBindings.findChildViewById(rootView, id);
      if (btnPre == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.music_seekBar;
      SeekBar musicSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (musicSeekBar == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.seekbar_volume;
      SeekBar seekbarVolume = ViewBindings.findChildViewById(rootView, id);
      if (seekbarVolume == null) {
        break missingId;
      }

      id = R.id.tv_chapter;
      TextView tvChapter = ViewBindings.findChildViewById(rootView, id);
      if (tvChapter == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the root cast throws ClassCastException
      // if the layout root is not a LinearLayout.
      return new AudiobookPlayBinding((LinearLayout) rootView, bookmarkList, btnBack, btnForward,
          btnNext, btnPlay, btnPre, ivCover, musicSeekBar, seekbarVolume, tvChapter, tvEndTime,
          tvStartTime, tvTotalTime);
    }
    // Only the first missing view in lookup order is reported: if both btn_play and tv_chapter are
    // absent, the message names btn_play.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
