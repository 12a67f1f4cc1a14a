package com.pspdfkit.internal.annotations.clipboard;

import android.graphics.PointF;

import com.pspdfkit.annotations.Annotation;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

import annotations.NonNull;
import annotations.Nullable;

/**
 * Provides functionality for copying/pasting annotations inside one or between different documents.
 */
public interface CopyPasteManager {

    /**
     * Copies the given annotations to the clipboard
     *
     * @param annotations The annotations to be copied
     * @return True if the annotations were successfully copied to the clipboard, false if they were not
     */
    boolean copyAnnotations(@NonNull List<? extends Annotation> annotations);

    /**
     * Cuts the given annotations, deletes them and copies them to the clipboard.
     *
     * @param annotations The annotations to be cut
     * @return True if the cut was successful, false if it was not
     */
    boolean cutAnnotations(@NonNull List<? extends Annotation> annotations);

    /**
     * Copies the given annotation to the clipboard
     *
     * @param annotation The annotation to be copied
     * @return True if the annotation was successfully copied to the clipboard, false if it was not
     */
    boolean copyAnnotation(@NonNull Annotation annotation);

    /**
     * Cuts the given annotation, deletes it and copies it to the clipboard.
     *
     * @param annotation The annotation to be cut
     * @return True if the cut was successful, false if it was not
     */
    boolean cutAnnotation(@NonNull Annotation annotation);

    /**
     * Pastes all annotations currently on clipboard back to the document.
     *
     * @param destinationPageIndex Index of the target page of the paste operation
     * @return List of newly created annotations on the specified page, or `null` if the paste operation was not successful.
     */
    @Nullable
    List<Annotation> pasteAnnotations(int destinationPageIndex);

    /**
     * Pastes all annotations currently on clipboard back to the document.
     *
     * @param destinationPageIndex Index of the target page of the paste operation
     * @param centerPoint          Point on page that should become center of the resulting bounding box of all pasted annotations.
     * @return List of newly created annotations on the specified page, or `null` if the paste operation was not successful.
     */
    @Nullable
    List<Annotation> pasteAnnotations(int destinationPageIndex, @NonNull PointF centerPoint);

    /**
     * Paste annotations currently on clipboard back to the document asynchronously
     *
     * @param destinationPageIndex Index of the target page of the paste operation
     * @return A single producing newly created annotations on the specified page.
     */
    @NonNull
    Single<List<Annotation>> pasteAnnotationsAsync(int destinationPageIndex);

    /**
     * Paste annotations currently on clipboard back to the document asynchronously
     *
     * @param destinationPageIndex Index of the target page of the paste operation
     * @param centerPoint          Point on page that should become center of the resulting bounding box of all pasted annotations.
     * @return A single producing newly created annotations on the specified page.
     */
    @NonNull
    Single<List<Annotation>> pasteAnnotationsAsync(int destinationPageIndex, @NonNull PointF centerPoint);

    /**
     * Asynchronously copies the given annotations to the clipboard
     *
     * @param annotations The annotations to be copied
     * @return A completable indicating the success of the copy operation
     */
    @NonNull
    Completable copyAnnotationsAsync(@NonNull List<? extends Annotation> annotations);

    /**
     * Asynchronously cuts the given annotations, deletes them and copies them to the clipboard.
     *
     * @param annotations The annotations to be cut
     * @return A completable indicating the success of the cut operation
     */
    @NonNull
    Completable cutAnnotationsAsync(@NonNull List<? extends Annotation> annotations);

    /**
     * Asynchronously copies the given annotation to the clipboard
     *
     * @param annotation The annotation to be copied
     * @return A completable indicating the success of the copy operation
     */
    @NonNull
    Completable copyAnnotationAsync(@NonNull Annotation annotation);

    /**
     * Asynchronously cuts the given annotation, deletes it and copies it to the clipboard.
     *
     * @param annotation The annotation to be cut
     * @return A completable indicating the success of the cut operation
     */
    @NonNull
    Completable cutAnnotationAsync(@NonNull Annotation annotation);

    /**
     * Checks if there are any annotations available on the clipboard
     *
     * @return True if there are annotations that can be pasted, false otherwise
     */
    boolean canPasteAnnotations();
}
