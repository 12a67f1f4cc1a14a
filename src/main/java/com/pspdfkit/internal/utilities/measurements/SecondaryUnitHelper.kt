package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.internal.utilities.asInternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Contains a helper method that updates the secondary measurement annotations' contents.
 */
object SecondaryUnitHelper {

    /**
     * This shared [Job] holds a reference to the last performed update
     * so that it can be easily canceled in favor of the newer update.
     */
    private var updateJob: Job? = null

    /**
     * This method will recreate the contents for the measurement annotations
     * according to the most recently selected secondary unit.
     */
    internal fun updateMeasurementAnnotationsSecondaryUnits(annotationProvider: AnnotationProvider) {
        // Only one update runs at a time. A newer call cancels the running job so that results
        // based on an outdated unit are dropped.
        if (updateJob?.isActive == true) {
            updateJob?.cancel()
        }

        // A fresh scope is created for each call and is not tied to any lifecycle. The work runs
        // on the main thread.
        updateJob = CoroutineScope(Dispatchers.Main).launch {
            // Iterate all the measurement annotations.
            val annotationsToRefresh = mutableListOf<Annotation>()
            for (annotation in annotationProvider.getAllAnnotationsOfType(MeasurementToolsConstants.measurementAnnotationTypes)) {
                // Cancellation is cooperative, so each loop checks isActive to stop as soon as a
                // newer update replaces this one.
                if (!isActive) return@launch
                // Only annotations whose contents string reports a change are collected, so
                // unchanged ones trigger no notification.
                if (annotation.internal.updateMeasurementContentsString()) {
                    annotationsToRefresh += annotation
                }
            }

            // Notify the annotation provider about the updated annotations.
            annotationsToRefresh.forEach {
                if (!isActive) return@launch
                annotationProvider.asInternal().notifyAnnotationUpdated(it)
            }
        }
    }
}
