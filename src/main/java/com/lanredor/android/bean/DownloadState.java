/*
 * Lists the five states a download can be in: not started, downloading, paused, failed and
 * finished.
 */
package com.lanredor.android.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum DownloadState {
    /**
     * 未开始下载
     */
    START,
    /**
     * 正在下载
     */
    DOWNLOADING,
    /**
     * 下载暂停
     */
    PAUSE,
    /**
     * 下载错误
     */
    ERROR,
    /**
     * 已经下载
     */
    FINISH;

    /**
     * Built once from values(), so getEntries() returns this same list on every call.
     */
    private static final EnumEntries<DownloadState> ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<DownloadState> getEntries() {
        return ENTRIES;
    }
}
