/*
 * Carries optional mail fields, each null unless given, to JsPlatformDelegate.mailDocument.
 */
package com.pspdfkit.internal.document.javascript

internal class JsMailParams(
    val to: String? = null,
    val cc: String? = null,
    val bcc: String? = null,
    val subject: String? = null,
    val message: String? = null,
)
