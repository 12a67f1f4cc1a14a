package com.pspdfkit.internal.annotations.measurements;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration;

/**
 * Receives each measurement value configuration the user selects, never null.
 */
public interface SelectedMeasurementValueConfigurationListener {

    /**
     * Called when the user selects a new measurement value configuration.
     */
    void onConfigurationSelected(@NonNull MeasurementValueConfiguration measurementValueConfiguration);
}
