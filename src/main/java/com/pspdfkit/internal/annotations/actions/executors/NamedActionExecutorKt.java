/*
 * Holds a single private log tag constant named for the named-action executor.
 */
package com.pspdfkit.internal.annotations.actions.executors;

import wa.l_2;

public final class NamedActionExecutorKt {
    @l_2
    private static final String LOG_TAG = "PSPDF.NamedActionExec";
}
