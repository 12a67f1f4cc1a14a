/*
 * Shows an annotation editor for one annotation, or restores one from the fragment's saved state,
 * and gives either a dismissal listener. Both paths pass the same edit-recorded listener, so edits
 * made in the editor reach one recorder. On dismissal the listener resolves the editor's
 * annotation against the document view's current document. If the editor reports a removal, note
 * annotations are taken off their page and that page's selection is cleared, while other types
 * only lose their contents. Attached annotations then sync to their native counterpart, and the
 * document view is told of the change.
 */
package com.pspdfkit.internal.views.document;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.editor.AnnotationEditor;
import com.pspdfkit.utils.PdfLog;

/**
 * Manages showing a single annotation editor and handling the updates.
 */
public class DocumentViewAnnotationEditorController implements AnnotationEditorController {

  private static final String LOG_TAG = "PSPDF.DVAnnotEditorCont";

  // Document view whose annotations are edited by the annotation editor.
  @NonNull private final DocumentView documentView;

  // Fragment used to create and restore the annotation editor.
  @NonNull private final PdfFragment fragment;

  /**
   * Passed to both editor factory methods so that edits from any editor this controller creates
   * are reported to the same listener.
   */
  @NonNull private final OnEditRecordedListener onEditRecordedListener;

  DocumentViewAnnotationEditorController(@NonNull DocumentView documentView,
                                         @NonNull PdfFragment fragment,
                                         @NonNull OnEditRecordedListener onEditRecordedListener) {
    this.documentView = documentView;
    this.fragment = fragment;
    this.onEditRecordedListener = onEditRecordedListener;
  }

  /**
   * Rebuilds an editor from state held by the fragment; when nothing is restored this does
   * nothing. A restored editor needs a new dismissal listener to get the same removal and sync
   * handling as a freshly shown one.
   */
  public void restoreAnnotationEditor() {
    final AnnotationEditor restoredAnnotationEditor = AnnotationEditor.restoreFromState(fragment, onEditRecordedListener);
    if (restoredAnnotationEditor != null) {
      restoredAnnotationEditor.setOnDismissedListener(new OnAnnotationEditorDismissedListener());
    }
  }

  @Override
  public void showAnnotationEditor(@NonNull Annotation annotation, boolean animated) {
    final AnnotationEditor annotationEditor = AnnotationEditor.forAnnotation(annotation, fragment, onEditRecordedListener);
    // No editor is available for this annotation, so nothing is shown and no listener is attached.
    if (annotationEditor == null) {
      return;
    }
    // Set before showing so that a dismissal is always handled.
    annotationEditor.setOnDismissedListener(new OnAnnotationEditorDismissedListener());
    annotationEditor.show(animated);
  }

  private class OnAnnotationEditorDismissedListener implements AnnotationEditor.OnDismissedListener {
    @Override
    public void onAnnotationEditorDismissed(@NonNull AnnotationEditor annotationEditor, boolean annotationRemoved) {
      PdfDocument document = documentView.getDocument();
      // Without a loaded document the editor's annotation can't be resolved, so the dismissal has
      // no effect.
      if (document == null) {
        return;
      }

      annotationEditor.getAnnotation(document).subscribe(annotation -> {
        if (annotationRemoved) {
          if (annotation.getType() == AnnotationType.NOTE) {
            // Note annotations are removed from the page entirely.
            document.getAnnotationProvider().removeAnnotationFromPage(annotation);

            // The page may have no child view, so the selection is cleared only when one exists.
            PageLayout pageLayout = documentView.getChildWithPageIndex(annotation.getPageIndex());
            if (pageLayout != null) {
              pageLayout.getPageEditor().clearSelection();
            }
          } else {
            // All other annotations only have their contents cleared.
            annotation.setContents(null);
          }
        }

        // Sync the changed properties to the native annotation.
        if (annotation.isAttached()) {
          // Only attached annotations are synced; a removed note can still reach the notification
          // below.
          annotation.getInternal().syncPropertiesToNativeAnnotation();
        }

        // Notify the document view about the change.
        documentView.notifyAnnotationHasChanged(annotation);
      }, e -> {
        // If the annotation can't be resolved, the failure is only logged and the document view is
        // not notified.
        PdfLog.d(LOG_TAG, e, "Annotation to remove was not found!");
      });
    }
  }
}
