/*
 * Lists the five stopped, recording, playing and paused states that sound annotation audio can be
 * in.
 */
package com.pspdfkit.internal.audio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import annotations.NonNull;

public enum SoundAnnotationState {
    STOPPED,
    RECORDING,
    RECORDING_PAUSED,
    PLAYING,
    PLAYING_PAUSED;
    
    /**
     * Built once from values(), so getEntries hands back the same shared list on every call.
     */
    private static final EnumEntries<SoundAnnotationState> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<SoundAnnotationState> getEntries() {
        return ENTRIES;
    }
}
