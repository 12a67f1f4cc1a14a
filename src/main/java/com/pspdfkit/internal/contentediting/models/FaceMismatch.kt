/*
 * Carries one optional, serializable unavailableFaceName string that defaults to null.
 */
package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * The null default makes the field optional when decoding, so missing input yields null.
 */
@Serializable
internal class FaceMismatch(val unavailableFaceName: String? = null)
