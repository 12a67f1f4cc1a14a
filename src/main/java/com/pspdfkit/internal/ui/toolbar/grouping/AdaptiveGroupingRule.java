/*
 * Defines one adaptive grouping rule constant and exposes all constants as a Kotlin EnumEntries
 * list built once from values().
 */
package com.pspdfkit.internal.ui.toolbar.grouping;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import annotations.NonNull;

public enum AdaptiveGroupingRule {

    MEASUREMENT_TOOLS;

    @NonNull
    public static EnumEntries<AdaptiveGroupingRule> getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries<AdaptiveGroupingRule> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
