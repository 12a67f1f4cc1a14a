/*
 * Undoes and redoes changes to a sound annotation's embedded audio. The edited annotation is
 * looked up through the inherited retrieval; redo writes the edit's audio data into it, and undo
 * clears its audio source. Both paths go through one update step, which pushes the change to the
 * native annotation and then notifies the annotation provider. canUndo and canRedo share the same
 * check: the edit must resolve to a sound annotation.
 */
package com.pspdfkit.internal.undo.annotations;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.sound.EmbeddedAudioSource;
import com.pspdfkit.internal.annotations.AnnotationProviderImpl;
import com.pspdfkit.internal.undo.BaseUndoExecutor;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * Undo executor responsible for undoing/redoing operations on audio annotations.
 */
public class AudioResourceUndoExecutor extends AnnotationUndoExecutor<AudioResourceEdit> {

    public AudioResourceUndoExecutor(
        @NonNull final AnnotationProviderImpl annotationProvider,
        @NonNull final SparseIntArray annotationPageMap,
        @Nullable final BaseUndoExecutor.UndoExecutorListener<? super AudioResourceEdit> editListener
    ) {
        // Passing AudioResourceEdit.class ties this executor to that edit type in the base class.
        super(annotationProvider, annotationPageMap, AudioResourceEdit.class, editListener);
    }

    private boolean isSupportedAnnotation(final AudioResourceEdit undoableEdit) {
        return retrieveEditedAnnotation(undoableEdit) instanceof SoundAnnotation;
    }

    private void updateAnnotation(@NonNull final SoundAnnotation annotation, @Nullable final EmbeddedAudioSource audioData) {
        annotation.setAudioSource(audioData);
        // The sync comes after setting the source so the native annotation holds the new audio
        // before the provider is notified.
        annotation.getInternal().syncPropertiesToNativeAnnotation();

        annotationProvider.notifyAnnotationUpdated(annotation);
    }

    @Override
    public boolean canRedo(@NonNull AudioResourceEdit canRedoEdit) {
        try {
            return isSupportedAnnotation(canRedoEdit);
        } catch (Exception e) {
            // Any exception during the lookup is reported as not redoable rather than thrown.
            return false;
        }
    }

    @Override
    public boolean canUndo(@NonNull AudioResourceEdit canUndoEdit) {
        try {
            return isSupportedAnnotation(canUndoEdit);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void performRedo(@NonNull AudioResourceEdit redoableEdit) throws RedoEditFailedException {
        try {
            final Annotation annotation = retrieveEditedAnnotation(redoableEdit);

            // An annotation that is not a sound annotation is left unchanged, and the redo still
            // completes without error.
            if (annotation instanceof SoundAnnotation) {
                updateAnnotation((SoundAnnotation) annotation, redoableEdit.audioData);
            }
        } catch (Exception e) {
            throw new RedoEditFailedException("Could not perform redo operation.", e);
        }
    }

    @Override
    public void performUndo(@NonNull AudioResourceEdit undoableEdit) throws UndoEditFailedException {
        try {
            final Annotation annotation = retrieveEditedAnnotation(undoableEdit);

            if (annotation instanceof SoundAnnotation) {
                // Undo passes null, so the annotation ends with no audio source, whatever the edit
                // holds.
                updateAnnotation((SoundAnnotation) annotation, null);
            }
        } catch (Exception e) {
            throw new UndoEditFailedException("Could not perform undo operation.", e);
        }
    }
}
