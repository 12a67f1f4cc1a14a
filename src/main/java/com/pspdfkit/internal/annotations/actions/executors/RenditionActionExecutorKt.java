/*
 * Holds a single private log tag constant named for the rendition action executor.
 */
package com.pspdfkit.internal.annotations.actions.executors;

import wa.l_2;

public final class RenditionActionExecutorKt {
    @l_2
    private static final String LOG_TAG = "PSPDF.RenditionActExec";
}
