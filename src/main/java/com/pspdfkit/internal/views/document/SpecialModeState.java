/*
 * Captures the special mode state of a document view so that it can be written to a Parcel and
 * read back. It holds the active tool and variant, the selected annotations, the selected form
 * element, the text selection and the content editing state. Annotations and the form element are
 * stored as ParceledAnnotation references, not live objects. Getting them back therefore takes a
 * document and runs asynchronously through RxJava. The form element is kept through its widget
 * annotation and found again from it. writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package com.pspdfkit.internal.views.document;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.ParceledAnnotation;
import com.pspdfkit.internal.contentediting.ContentEditingState;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpecialModeState implements Parcelable {

  @Nullable
  private final AnnotationTool activeAnnotationTool;

  @Nullable
  private final AnnotationToolVariant activeAnnotationToolVariant;

  @NonNull
  private final List<ParceledAnnotation> selectedAnnotations;

  /**
   * Holds the form element's widget annotation, not the element itself; getSelectedFormElement
   * turns it back into a FormElement.
   */
  @Nullable
  private final ParceledAnnotation selectedFormElementWidgetAnnotation;

  @Nullable
  private final TextSelection textSelection;

  @Nullable
  private final ContentEditingState contentEditingState;

  public SpecialModeState(
      @Nullable AnnotationTool activeAnnotationTool,
      @Nullable AnnotationToolVariant activeAnnotationToolVariant,
      @NonNull List<Annotation> selectedAnnotations,
      @Nullable FormElement selectedFormElement,
      @Nullable TextSelection textSelection,
      @Nullable ContentEditingState contentEditingState) {
    this.activeAnnotationTool = activeAnnotationTool;
    this.activeAnnotationToolVariant = activeAnnotationToolVariant;

    // A null form element leaves this null, which makes hasFormsSelection return false.
    this.selectedFormElementWidgetAnnotation = selectedFormElement != null ?
        new ParceledAnnotation(selectedFormElement.getAnnotation()) : null;
    this.textSelection = textSelection;

    // Each annotation is wrapped in a ParceledAnnotation; an empty input gives an empty list,
    // never null.
    this.selectedAnnotations = new ArrayList<>(selectedAnnotations.size());
    for (Annotation annotation : selectedAnnotations) {
      this.selectedAnnotations.add(new ParceledAnnotation(annotation));
    }

    this.contentEditingState = contentEditingState;
  }

  public @Nullable AnnotationTool getActiveAnnotationTool() {
    return activeAnnotationTool;
  }

  public @Nullable AnnotationToolVariant getActiveAnnotationToolVariant() {
    return activeAnnotationToolVariant;
  }

  public @Nullable ContentEditingState getContentEditingState() {
    return contentEditingState;
  }

  /**
   * Each stored reference is resolved on the background scheduler, and flatMapMaybe drops those
   * that resolve empty. The result can therefore be shorter than the stored list: with three
   * stored and one no longer found, two come back.
   */
  public @NonNull Single<List<Annotation>> getSelectedAnnotations(@Nullable InternalPdfDocument document) {
    // Skips the scheduler hop when nothing was selected.
    if (selectedAnnotations.isEmpty()) {
      return Single.just(Collections.<Annotation>emptyList());
    }

    return Observable
        .fromIterable(selectedAnnotations)
        .observeOn(Modules.getThreading().getBackgroundScheduler())
        .flatMapMaybe((annotation) -> {
          // The null check runs for each item, so a null document gives an empty list rather than
          // an error.
          if (document == null) {
            return Maybe.empty();
          }

          return annotation.getAnnotation(document);
        })
        .toList();
  }

  public @NonNull Maybe<FormElement> getSelectedFormElement(@Nullable InternalPdfDocument document) {
    if (selectedFormElementWidgetAnnotation == null || document == null) {
      return Maybe.empty();
    }

    // Only widget annotations carry a form element; a resolved annotation of any other type
    // completes empty.
    return selectedFormElementWidgetAnnotation.getAnnotation(document).flatMap(annotation -> {
      if (annotation.getType() == AnnotationType.WIDGET) {
        WidgetAnnotation widgetAnnotation = (WidgetAnnotation) annotation;
        return widgetAnnotation.getFormElementAsync();
      }
      return Maybe.empty();
    });
  }

  public @Nullable TextSelection getTextSelection() {
    return textSelection;
  }

  public boolean hasAnnotationSelection() {
    return !selectedAnnotations.isEmpty();
  }

  public boolean hasFormsSelection() {
    return selectedFormElementWidgetAnnotation != null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The tool is stored by its enum name and read back with valueOf. Renaming or removing a
    // constant makes valueOf throw IllegalArgumentException when older saved state is restored.
    dest.writeString(this.activeAnnotationTool == null ? null : this.activeAnnotationTool.name());
    dest.writeParcelable(this.activeAnnotationToolVariant, 0);
    dest.writeTypedList(this.selectedAnnotations);
    dest.writeParcelable(this.selectedFormElementWidgetAnnotation, flags);
    dest.writeParcelable(this.textSelection, flags);
    dest.writeParcelable(this.contentEditingState, flags);
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; a new field must go at the same
   * position in both.
   */
  protected SpecialModeState(Parcel in) {
    String tmpActiveAnnotationTool = in.readString();
    this.activeAnnotationTool = tmpActiveAnnotationTool == null ? null : AnnotationTool.valueOf(tmpActiveAnnotationTool);
    this.activeAnnotationToolVariant = in.readParcelable(AnnotationToolVariant.class.getClassLoader());
    this.selectedAnnotations = in.createTypedArrayList(ParceledAnnotation.CREATOR);
    this.selectedFormElementWidgetAnnotation = in.readParcelable(ParceledAnnotation.class.getClassLoader());
    this.textSelection = in.readParcelable(TextSelection.class.getClassLoader());
    this.contentEditingState = in.readParcelable(ContentEditingState.class.getClassLoader());
  }

  /**
   * Parcelable requires this CREATOR, and it delegates to the protected Parcel constructor.
   */
  public static final Creator<SpecialModeState> CREATOR = new Creator<SpecialModeState>() {
    @Override
    public SpecialModeState createFromParcel(Parcel source) {
      return new SpecialModeState(source);
    }

    @Override
    public SpecialModeState[] newArray(int size) {
      return new SpecialModeState[size];
    }
  };
}
