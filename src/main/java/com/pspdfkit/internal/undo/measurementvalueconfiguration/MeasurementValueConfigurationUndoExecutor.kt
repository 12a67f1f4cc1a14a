/*
 * Undoes and redoes measurement value configuration edits by replaying them on the fragment's
 * configuration editor. Redo applies the recorded edit again, and undo applies its inverse. Both
 * are reported possible only while the fragment returns an editor. Each replay looks up the editor
 * again and does nothing if it is null. Every editor call passes its boolean flags as false.
 */
package com.pspdfkit.internal.undo.measurementvalueconfiguration

import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.undo.BaseUndoExecutor
import com.pspdfkit.ui.PdfFragment

internal class MeasurementValueConfigurationUndoExecutor(private val fragment: PdfFragment) :
    BaseUndoExecutor<MeasurementValueConfigurationEdit>(MeasurementValueConfigurationEdit::class.java, null) {

    override fun canRedo(edit: MeasurementValueConfigurationEdit): Boolean {
        return hasEditor
    }

    override fun canUndo(edit: MeasurementValueConfigurationEdit): Boolean {
        return hasEditor
    }

    override fun performRedo(edit: MeasurementValueConfigurationEdit) {
        when (edit) {
            is MeasurementValueConfigurationEdit.Add -> addConfiguration(edit.configuration)
            is MeasurementValueConfigurationEdit.Delete -> deleteConfiguration(edit.configuration)
            is MeasurementValueConfigurationEdit.Modify -> modifyConfiguration(
                edit.configuration,
                edit.modifiedConfiguration
            )
        }
    }

    /**
     * Undo inverts each case: an Add is removed, a Delete is added back, and a Modify runs with
     * the old and new configurations swapped.
     */
    override fun performUndo(edit: MeasurementValueConfigurationEdit) {
        when (edit) {
            is MeasurementValueConfigurationEdit.Add -> deleteConfiguration(edit.configuration)
            is MeasurementValueConfigurationEdit.Delete -> addConfiguration(edit.configuration)
            is MeasurementValueConfigurationEdit.Modify -> modifyConfiguration(
                edit.modifiedConfiguration,
                edit.configuration
            )
        }
    }

    /**
     * Returning true accepts every subclass of the edit type, so Add, Delete and Modify all reach
     * this executor.
     */
    override fun <T : MeasurementValueConfigurationEdit> canHandleDerivedEditClass(derived: Class<T>): Boolean {
        return true
    }

    private fun addConfiguration(configuration: MeasurementValueConfiguration) {
        fragment.getMeasurementValueConfigurationEditor()?.add(configuration, false)
    }

    private fun deleteConfiguration(configuration: MeasurementValueConfiguration) {
        fragment.getMeasurementValueConfigurationEditor()?.remove(configuration, false, false)
    }

    private fun modifyConfiguration(
        configuration: MeasurementValueConfiguration,
        modifiedConfiguration: MeasurementValueConfiguration
    ) {
        // Argument order matters: the configuration to replace comes first and its replacement
        // second, which performUndo relies on when it swaps them.
        fragment.getMeasurementValueConfigurationEditor()?.modify(
            configuration, modifiedConfiguration,
            false, false
        )
    }

    /**
     * Evaluated on every read, so canUndo and canRedo reflect whether the fragment has an editor
     * at that moment.
     */
    private val hasEditor: Boolean
        get() = fragment.getMeasurementValueConfigurationEditor() != null
}
