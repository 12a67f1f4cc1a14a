package com.pspdfkit.internal.ui.composables;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import wa.l_2;

/**
 * Chooses when scroll gestures on the document view are passed on to the hosting view.
 */
public enum ScrollGesturePropagation {
  /**
   * Scroll gestures will be propagated to the hosting view once the content edge is reached.
   */
  ContentEdge,


  /**
   * Scroll gestures will be propagated to the hosting view when the document view is not in a zoomed state.
   */
  NotZoomed;


  /**
   * Built once from values(), so every getEntries() call returns the same list.
   */
  private static final EnumEntries<ScrollGesturePropagation> entries = EnumEntriesKt.enumEntries(ScrollGesturePropagation.values());

  @l_2
  public static EnumEntries<ScrollGesturePropagation> getEntries() {
    return entries;
  }
}
