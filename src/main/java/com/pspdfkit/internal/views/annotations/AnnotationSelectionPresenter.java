package com.pspdfkit.internal.views.annotations;

import android.graphics.RectF;

import com.pspdfkit.internal.configuration.theming.AnnotationThemeConfiguration;

import nullability.NonNull;
import nullability.Nullable;

/**
 * Presents the selection overlay for the bound annotation view and carries out its edits. A drag
 * on a handle runs in this order: setTouchedHandle when the handle is first touched,
 * hideTouchedHandle when the finger lifts, then applyUnsavedChanges once the size and position are
 * final. applyUnsavedChanges commits only if something changed. refresh covers any overlay change,
 * such as zooming or panning, while the narrower refresh methods cover single aspects. Resize
 * permission has two sources. setResizeEnabled sets it by hand, but the annotation and editing
 * policies, reapplied through refreshSelectionResizable, can overwrite that value, so a manual
 * setting may have no effect. applyBoundingBoxChanges accepts a null content scaler and reports
 * whether the bounding box was changed. showScaleHandle takes one of the
 * AnnotationSelectionLayout.ScaleHandle types.
 */
public interface AnnotationSelectionPresenter {

    /**
     * Sets if the annotation is a writing mode.
     */
    void setIsWritingModeActive(boolean isWritingModeActive);

    /**
     * @return if the annotation is a writing mode.
     */
    boolean isWritingModeActive();

    /**
     * Should be called when finished modifying the bounding box, aka "size and position".
     * If any changes were made, this method will commit them.
     */
    void applyUnsavedChanges();

    /**
     * Can be called to inform the presenter about changes that led to modifying the selection overlay such as
     * zooming or panning. You can also use the other refresh methods in this interface instead if you only really
     * changed certain aspect of the overlay.
     */
    void refresh();

    /**
     * Set a specific edit handle touched as the active handle for this selection. Should be set when an edit handle
     * is initially touched during annotation selection.
     *
     * @param touchedEditHandle The initially touched edit handle.
     */
    void setTouchedHandle(@NonNull EditModeHandle touchedEditHandle);

    /**
     * The user has stopped touching an edit handle by lifting the finger.
     *
     * @param updateAnnotation If true, the annotation bounding box displayed inside the overlay will reflect the changes
     *                         that were made to the size with dragging.
     */
    void hideTouchedHandle(boolean updateAnnotation);

    /**
     * Return the rectangle currently dragged for multi selection, or null if there is none.
     *
     * @return The dragged multi selection rectangle or null.
     */
    @Nullable
    RectF getDraggedRectangleForMultiSelection();

    /**
     * Scales the selection overlay to match the annotation coordinates for currently bound Annotation View.
     */
    void updateSelectionBoundingBox();

    /**
     * Receives the multi selection rectangle while the user drags it. Calls come in a fixed order.
     * onMultiSelectionRectangleStarted comes once, when touching begins, with the current theme.
     * onMultiSelectionRectangleChanged follows for each change, with the bounding rectangle in
     * view coordinates. onMultiSelectionRectangleFinished comes when touching ends. The listener
     * is set through setMultiSelectionRectangleChangedListener, which also accepts null. Between
     * these calls, getDraggedRectangleForMultiSelection returns the dragged rectangle, or null
     * when none is being dragged.
     */
    interface MultiSelectionRectangleChangedListener {

        /**
         * Called when the user starts touching a multi selection rectangle.
         */
        void onMultiSelectionRectangleStarted(@NonNull AnnotationThemeConfiguration currentTheme);

        /**
         * Called when the multi selection rectangle is changing.
         *
         * @param newRectangle The bounding rectangle in view coordinates for the multi selection rectangle.
         */
        void onMultiSelectionRectangleChanged(@NonNull RectF newRectangle);

        /**
         * The user has finished touching the multi selection rectangle.
         */
        void onMultiSelectionRectangleFinished();

    }

    /**
     * Applies the bounding box changes to the given annotation view.
     *
     * @param annotationView The annotation view to apply the changes to.
     * @param contentScaler  Optional scaler for the annotation content.
     * @return returns a value indicating whether change was applied to bounding box.
     */
    boolean applyBoundingBoxChanges(@NonNull AnnotationView<?> annotationView,
                                    @Nullable AnnotationContentScaler contentScaler);

    /**
     * Check if editing is allowed by our configuration options.
     *
     * @return <code>true</code> if not blocked by annotation policies.
     */
    boolean isEditingEnabled();

    /**
     * Check if editing handles are allowed by our configuration options.
     *
     * @return <code>true</code> if not blocked by annotation policies.
     */
    boolean canUseEditHandles();

    /**
     * Refresh the internal flag mapping to the configured "canResize" behavior.
     * <p>
     * Note that this is not the same as setting {@link #setResizeEnabled(boolean)} since this method uses the
     * annotation and editing policies instead of manually locking one aspect of resize for one type.
     */
    void refreshSelectionResizable();

    /**
     * Refresh whether the guides should still be shown or not. Useful when the status of the annotation changes.
     */
    void refreshResizeGuidesFlags();

    /**
     * Enable or disable the user to resize.
     * <p>
     * Note that this will get overwritten by the current annotation and editing policies, so it might have no effect.
     */
    void setResizeEnabled(boolean canResize);

    /**
     * Get if the user can drag this selection around on the screen. This is based on the currently bound annotation type.
     *
     * @return True if the selected annotation should be allowed to move around by dragging.
     */
    boolean canDragSelection();

    /**
     * Get if the user can resize this selection.
     *
     * @return True if the selected annotation should be allowed to be resized.
     */
    boolean canResizeSelection();

    /**
     * Get if the bound annotation (or Annotation View) is selected in rectangle selection mode.
     *
     * @return True if the annotation is currently selected in rectangle selection mode.
     */
    boolean isInRectangleSelectionMode();

    /**
     * Set the current rotation of the page for correctly rendering the selection overlay with guides and such.
     */
    void setPageRotation(int rotation);

    /**
     * Get the rotation currently set for this selection.
     *
     * @return The rotation applied to the selection.
     */
    int getPageRotation();

    /**
     * Set the current state of if we should draw the bounding box representing the hard content bounds when selection the annotation.
     * <p>
     * Set to false to not clutter the view with the selection guides.
     */
    void setShowBoundingBox(boolean showBoundingBox);

    /**
     * Get the current state of if we should draw the bounding box representing the hard content bounds when selection the annotation.
     *
     * @see #setShowBoundingBox(boolean)
     */
    boolean getShowBoundingBox();

    /**
     * Set the listener for any changes done to the multi selection rectangle.
     *
     * @param listener The listener to retrieve the latest multi selection rectangle.
     */
    void setMultiSelectionRectangleChangedListener(@Nullable MultiSelectionRectangleChangedListener listener);

    /**
     * Get if this annotation should be in aspect ratio maintaining mode when resizing. This is a value based on the
     * bound annotation.
     *
     * @return True if the aspect ratio should be maintained when resizing, false if not.
     */
    boolean getMaintainAspectRatio();

    /**
     * Return if the currently selected annotation is present inside a FreeText callout annotation.
     */
    boolean isAnnotationCallout();

    /**
     * Check if the given edit handle is an active edit handle and should be shown.
     *
     * @param handle Check for this handle and confirm if should show this.
     * @return True if the given handle is active and should be shown in the selection layout and interactable.
     */
    boolean showEditHandle(int handle);

    /**
     * Return if the given scale handle should be shown for the currently selected annotation.
     *
     * @param handle One of the {@link AnnotationSelectionLayout.ScaleHandle} types to check for.
     * @return True if the given resize handle should be shown.
     */
    boolean showScaleHandle(@NonNull final AnnotationSelectionLayout.ScaleHandle handle);

    /**
     * Check if the current selection overlay is set to render the rotation handle
     */
    boolean isRotationHandleVisible();
}
