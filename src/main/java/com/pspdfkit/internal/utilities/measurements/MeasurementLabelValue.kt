/*
 * Pairs a measurement's formatted display label with the raw value it was formatted from.
 */
package com.pspdfkit.internal.utilities.measurements

/**
 * As a data class, equality compares both label and value.
 */
internal data class MeasurementLabelValue(val label: String, val value: Float)
