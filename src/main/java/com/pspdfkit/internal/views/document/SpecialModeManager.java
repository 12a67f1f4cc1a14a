/*
 * Declares the calls that move the document view into a special mode or out of it. These modes are
 * annotation creation with a tool and an optional variant, annotation editing for a list of
 * annotations, and text selection on one page, given either as a range or as selection rectangles.
 * The others are content editing, form editing for one element, and leaving whichever mode is
 * currently active.
 */
package com.pspdfkit.internal.views.document;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextSelectionRectangles;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.List;

/**
 * Internal special mode API.
 */
public interface SpecialModeManager {

  void enterAnnotationCreationMode(@NonNull final AnnotationTool annotationTool);

  void enterAnnotationCreationMode(
      @NonNull final AnnotationTool annotationTool,
      @NonNull final AnnotationToolVariant annotationToolVariant);

  void enterAnnotationEditingMode(@NonNull final List<Annotation> annotations);

  /**
   * The page index must be zero or greater; the range picks the text to select on that page.
   */
  void enterTextSelectionMode(@IntRange(from = 0) int pageIndex, @NonNull final Range range);

  void enterTextSelectionMode(@IntRange(from = 0) int pageIndex, @NonNull final TextSelectionRectangles textSelectionRectangles);

  void enterContentEditingMode();

  void enterFormEditingMode(@NonNull final FormElement formElement);

  void exitCurrentlyActiveMode();
}
