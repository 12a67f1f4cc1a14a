/*
 * Declares the notify calls for entering and exiting text selection mode and for changes of the
 * selection, on top of the registration inherited from TextSelectionManager.
 */
package com.pspdfkit.internal.specialMode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.l1_2;

import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.ui.special_mode.controller.TextSelectionController;
import com.pspdfkit.ui.special_mode.manager.TextSelectionManager;

/**
 * The event dispatcher for special mode events regarding text selection.
 */
public interface TextSelectionEventDispatcher extends TextSelectionManager {

    @l1_2
    void notifyTextSelectionModeEntered(@NonNull TextSelectionController controller);

    @l1_2
    void notifyTextSelectionModeExited(@NonNull TextSelectionController controller);

    @l1_2
    void notifyAfterTextSelectionChanged(@Nullable TextSelection previousTextSelection, @Nullable TextSelection newTextSelection);

    /**
     * Either selection may be null; unlike the after-change call, this one returns a boolean to
     * its caller.
     */
    @l1_2
    boolean notifyBeforeTextSelectionChanged(@Nullable TextSelection previousTextSelection, @Nullable TextSelection newTextSelection);
}
