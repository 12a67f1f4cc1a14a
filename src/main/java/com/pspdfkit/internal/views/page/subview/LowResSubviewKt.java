/*
 * Holds only a private log tag; declares no other members.
 */
package com.pspdfkit.internal.views.page.subview;

public final class LowResSubviewKt {
    private static final String LOG_TAG = "PSPDF.LowResSubview";
}
