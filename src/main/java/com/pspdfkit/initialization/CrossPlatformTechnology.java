package com.pspdfkit.initialization;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a specific cross-platform technology that shares a single code-base across platforms.
 */
public enum CrossPlatformTechnology {
    /**
     * React Native technology.
     */
    ReactNative,
    /**
     * Flutter technology.
     */
    Flutter,
    /**
     * Cordova technology.
     */
    Cordova,
    /**
     * Xamarin technology.
     */
    Xamarin,
    /**
     * .NET bindings technology.
     */
    DotNetBindings,
    /**
     * .NET MAUI technology.
     */
    Maui;

    /**
     * Built once from values(), so getEntries returns the same list every time, in declaration
     * order.
     */
    private static final EnumEntries<CrossPlatformTechnology> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<CrossPlatformTechnology> getEntries() {
        return ENTRIES;
    }
}
