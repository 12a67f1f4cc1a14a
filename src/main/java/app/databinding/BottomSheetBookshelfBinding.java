/*
 * Binds the bookshelf bottom sheet layout: thirteen chips, three chip groups, a compose view for
 * the drag handle, and the root linear layout. inflate creates the tree and calls bind, which
 * looks up seventeen ids in a fixed order. bind stops at the first missing id and throws with its
 * resource name; otherwise it passes all views to the private constructor. The root is exposed
 * twice, through getRoot and through llRootView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.android.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

/**
 * The chip fields put the noun first, while the constructor parameters and layout ids put "chip"
 * first; the two orders map one to one.
 */
public final class BottomSheetBookshelfBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Chip audiobookChip;

  @NonNull
  public final Chip authorChip;

  @NonNull
  public final Chip dateCreatedChip;

  @NonNull
  public final Chip dateExpirationChip;

  @NonNull
  public final Chip dateLastReadChip;

  @NonNull
  public final Chip epubChip;

  @NonNull
  public final Chip finishedChip;

  @NonNull
  public final Chip notStartedChip;

  @NonNull
  public final Chip pdfChip;

  @NonNull
  public final Chip ratingChip;

  @NonNull
  public final Chip readingChip;

  @NonNull
  public final Chip samplesChip;

  @NonNull
  public final Chip titleChip;

  /**
   * displayGroup, sortGroup and statusGroup are found by their own ids; which chips sit in which
   * group is decided by the layout, not by this class.
   */
  @NonNull
  public final ChipGroup displayGroup;

  /**
   * Typed as ComposeView; bind only finds it, so nothing here gives it content.
   */
  @NonNull
  public final ComposeView dragHandle;

  /**
   * Same object as rootView; it is not looked up by id, so it can never be the missing view.
   */
  @NonNull
  public final LinearLayout llRootView;

  @NonNull
  public final ChipGroup sortGroup;

  @NonNull
  public final ChipGroup statusGroup;

  /**
   * Parameters are stored in the order bind passes them; swapping two Chip arguments would still
   * compile and silently bind the wrong chips.
   */
  private BottomSheetBookshelfBinding(@NonNull LinearLayout rootView, @NonNull Chip chipAudiobook,
      @NonNull Chip chipAuthor, @NonNull Chip chipDateCreated, @NonNull Chip chipDateExpiration,
      @NonNull Chip chipDateLastRead, @NonNull Chip chipEpub, @NonNull Chip chipFinished,
      @NonNull Chip chipNotStarted, @NonNull Chip chipPdf, @NonNull Chip chipRating,
      @NonNull Chip chipReading, @NonNull Chip chipSamples, @NonNull Chip chipTitle,
      @NonNull ChipGroup displayGroup, @NonNull ComposeView dragHandle,
      @NonNull LinearLayout llRootView, @NonNull ChipGroup sortGroup,
      @NonNull ChipGroup statusGroup) {
    this.rootView = rootView;
    this.audiobookChip = chipAudiobook;
    this.authorChip = chipAuthor;
    this.dateCreatedChip = chipDateCreated;
    this.dateExpirationChip = chipDateExpiration;
    this.dateLastReadChip = chipDateLastRead;
    this.epubChip = chipEpub;
    this.finishedChip = chipFinished;
    this.notStartedChip = chipNotStarted;
    this.pdfChip = chipPdf;
    this.ratingChip = chipRating;
    this.readingChip = chipReading;
    this.samplesChip = chipSamples;
    this.titleChip = chipTitle;
    this.displayGroup = displayGroup;
    this.dragHandle = dragHandle;
    this.llRootView = llRootView;
    this.sortGroup = sortGroup;
    this.statusGroup = statusGroup;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetBookshelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetBookshelfBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the root's layout params. The root is
    // attached separately, so bind gets the root itself. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_bookshelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetBookshelfBinding bind(@NonNull View rootView) {
    int id;
    // Ids are checked in alphabetical order of their names, and the first absent one decides the
    // message, so when several are missing the earliest name is reported.
    missingId: {
      id = R.id.chip_audiobook;
      // Each cast assumes the view under that id is a Chip; a different widget there raises
      // ClassCastException instead of the missing-id error.
      Chip audiobookChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (audiobookChip == null) {
        break missingId;
      }

      id = R.id.chip_author;
      Chip authorChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (authorChip == null) {
        break missingId;
      }

      id = R.id.chip_date_created;
      Chip dateCreatedChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (dateCreatedChip == null) {
        break missingId;
      }

      id = R.id.chip_date_expiration;
      Chip dateExpirationChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (dateExpirationChip == null) {
        break missingId;
      }

      id = R.id.chip_date_last_read;
      Chip dateLastReadChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (dateLastReadChip == null) {
        break missingId;
      }

      id = R.id.chip_epub;
      Chip epubChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (epubChip == null) {
        break missingId;
      }

      id = R.id.chip_finished;
      Chip finishedChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (finishedChip == null) {
        break missingId;
      }

      id = R.id.chip_not_started;
      Chip notStartedChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (notStartedChip == null) {
        break missingId;
      }

      id = R.id.chip_pdf;
      Chip pdfChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (pdfChip == null) {
        break missingId;
      }

      id = R.id.chip_rating;
      Chip ratingChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (ratingChip == null) {
        break missingId;
      }

      id = R.id.chip_reading;
      Chip readingChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (readingChip == null) {
        break missingId;
      }

      id = R.id.chip_samples;
      Chip samplesChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (samplesChip == null) {
        break missingId;
      }

      id = R.id.chip_title;
      Chip titleChip = (Chip) ViewBindings.findChildViewById(rootView, id);
      if (titleChip == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.display_group;
      ChipGroup displayGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (displayGroup == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.dragHandle;
      ComposeView dragHandle = (ComposeView) ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      // Not looked up: the cast assumes the layout's root is a LinearLayout and throws
      // ClassCastException otherwise.
      LinearLayout llRootView = (LinearLayout) rootView;

      id = com.lanredor.ebiblio.R.id.sort_group;
      ChipGroup sortGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (sortGroup == null) {
        break missingId;
      }

      id = com.lanredor.ebiblio.R.id.status_group;
      ChipGroup statusGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (statusGroup == null) {
        break missingId;
      }

      // The repeated root cast and llRootView both refer to the same view object.
      return new BottomSheetBookshelfBinding((LinearLayout) rootView, audiobookChip, authorChip,
          dateCreatedChip, dateExpirationChip, dateLastReadChip, epubChip, finishedChip,
          notStartedChip, pdfChip, ratingChip, readingChip, samplesChip, titleChip, displayGroup,
          dragHandle, llRootView, sortGroup, statusGroup);
    }
    // Reached only through a break, when id names the first view not found; getResourceName turns
    // it into a readable package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
