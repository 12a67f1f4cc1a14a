/*
 * Declares one private log tag constant and no other members.
 */
package com.pspdfkit.internal.utilities;

public final class LazyObjectHolderKt {
    @wa.l_2
    private static final String LOG_TAG = "PSPDF.LazyObjectHolder";
}
