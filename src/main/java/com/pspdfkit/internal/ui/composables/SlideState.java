package com.pspdfkit.internal.ui.composables;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import wa.l_2;

/**
 * Describes the direction of a slide.
 */
public enum SlideState {
  /// No slide.
  NONE,
  /// Slide up.
  UP,
  /// Slide down.
  DOWN;

  private static final EnumEntries<SlideState> entries = EnumEntriesKt.enumEntries(SlideState.values());

  /**
   * Returns the shared list built once from values(), in declaration order.
   */
  @l_2
  public static EnumEntries<SlideState> getEntries() {
    return entries;
  }
}
