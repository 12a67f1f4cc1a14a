package com.pspdfkit.internal.contentediting

import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.jni.NativeContentEditor
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/**
 * Executes a particular editing command in the native editor for a given input parameters set.
 */
internal abstract class ContentEditingCommand<InputType, ResultType> {

    /**
     * The corresponding [NativeContentEditingCommand].
     */
    abstract val nativeCommand: NativeContentEditingCommand

    /**
     * The command's input parameters.
     */
    abstract val inputParameters: InputType

    /**
     * Serialization strategy for the command's input parameters.
     */
    abstract val inputSerializer: SerializationStrategy<InputType>

    /**
     * Deserialization strategy for the command's result.
     */
    abstract val resultDeserializer: DeserializationStrategy<ResultType>

    /**
     * A new converter is built on every access and bound to this command's onResultConverted. Each
     * convertNativeResult call therefore runs the override. Overriding this property replaces both
     * the decoding and that callback.
     */
    open val resultConverter: ContentEditingResultConverter<ResultType>
        get() = ContentEditingResultConverter(resultDeserializer, this::onResultConverted)

    /**
     * The json for the command's input parameters that is passed to the native command.
     * It is serialized again on every access.
     */
    val inputParametersJSON: String
        get() = ContentEditingJson.json.encodeToString(inputSerializer, inputParameters)

    /**
     * Additional info used for logging on execution.
     * Defaults to an empty string.
     */
    open val additionalLogOutputForExecution: String
        get() = ""

    /**
     * Executes the command on the given native editor and returns the
     * corresponding native result.
     *
     * Serializes the parameters first before passing it into the execution.
     */
    fun execute(editor: NativeContentEditor): NativeContentEditingResult {
        // The input JSON is encoded at call time, so the parameters are sent with whatever values
        // they hold at this point.
        val result = editor.executeCommand(
            nativeCommand, inputParametersJSON
        )

        // The raw native result is returned as is, without checking its error. Only
        // convertNativeResult throws on an error.
        return result
    }

    /**
     * Calls [ContentEditingResultConverter.convertJSONResult] on the [resultConverter] and returns the
     * result.
     */
    fun convertNativeResult(nativeResult: NativeContentEditingResult): ResultType = resultConverter.convertJSONResult(nativeResult)

    /**
     * Called by the [resultConverter] after the result was converted.
     */
    open fun onResultConverted(convertedResult: ResultType, nativeResult: NativeContentEditingResult) {
    }
}
