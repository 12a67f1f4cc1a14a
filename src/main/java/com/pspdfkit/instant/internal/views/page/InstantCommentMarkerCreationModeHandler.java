/*
 * Creates note annotations through the inherited note-creation flow, changing only two things. It
 * reports the comment marker tool, and it tags each new note as an Instant comment root before the
 * parent prepares it.
 */
package com.pspdfkit.instant.internal.views.page;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.handler.NoteCreationModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class InstantCommentMarkerCreationModeHandler extends NoteCreationModeHandler {

    public InstantCommentMarkerCreationModeHandler(@NonNull AnnotationCreationSpecialModeHandler annotationHandler,
                                                   @NonNull AnnotationToolVariant toolVariant) {
        super(annotationHandler, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.INSTANT_COMMENT_MARKER;
    }

    @Override
    protected void prepareNewAnnotationBeforeAdding(@NonNull final NoteAnnotation annotation) {
        // The tag is set first, ahead of the parent's own preparation of the new note.
        annotation.getInternal().markAsInstantCommentRoot();
        super.prepareNewAnnotationBeforeAdding(annotation);
    }

}
