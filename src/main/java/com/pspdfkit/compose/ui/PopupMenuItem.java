package com.pspdfkit.compose.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * Pairs the text shown for a popup menu entry with its action.
 */
public interface PopupMenuItem {
    /**
     * Gets the action of the Popup Menu Item.
     */
    @NotNull
    Function0<Unit> getAction();

    /**
     * Gets the text shown in the Popup Menu Item.
     */
    @NotNull
    String getText();
}
