package com.pspdfkit.internal.specialMode;

import androidx.annotation.l1_2;

import com.pspdfkit.internal.contentediting.models.StyleInfo;
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo;
import com.pspdfkit.ui.special_mode.controller.ContentEditingController;
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager;

import java.util.UUID;

import wa.l_2;

/**
 * The event dispatcher for special mode events regarding content editing mode.
 */
public interface ContentEditingEventDispatcher extends ContentEditingManager {

    /**
     * Called when the content editing mode has been entered.
     *
     * @param controller Reference to the controller for the content editing special mode.
     */
    @l1_2
    void notifyContentEditingModeEntered(@l_2 ContentEditingController controller);

    /**
     * Called when content editing mode gets exited.
     *
     * @param controller Reference to the controller for the content editing special mode.
     */
    @l1_2
    void notifyContentEditingModeExited(@l_2 ContentEditingController controller);

    /**
     * Called when the {@link ContentEditingController} wants to start editing a block of content.
     *
     * @param textBlockId The ID for the content block.
     */
    @l1_2
    void notifyStartEditingContentBlock(@l_2 UUID textBlockId);

    /**
     * Called when the {@link ContentEditingController} wants to finish editing a block of content.
     *
     * @param textBlockId The ID for the content block.
     */
    @l1_2
    void notifyFinishEditingContentBlock(@l_2 UUID textBlockId);

    /**
     * Called when selection of text inside a selected content block has changed.
     *
     * @param textBlockId     The ID for the content block selected.
     * @param selectionStart  Start character offset of the selection inside the content block.
     * @param selectionEnd    End character offset of the selection inside the content block.
     * @param selectionStyle  The style of the currently selected text.
     * @param twoWayAdjusting {@code true} if the sides of selection are different.
     */
    @l1_2
    void notifyContentSelectionChanged(@l_2 UUID textBlockId, int selectionStart, int selectionEnd,
                                       @l_2 StyleInfo selectionStyle, boolean twoWayAdjusting);

    /**
     * Called when the style in a currently edited content block has changed.
     */
    @l1_2
    void notifyContentTextBlockStyleChanged(@l_2 UUID textBlockId, @l_2 TextBlockStyleInfo styleInfo);

    /**
     * Called when the content has been changed.
     */
    @l1_2
    void notifyContentChanged(@l_2 UUID textBlockId);
}
