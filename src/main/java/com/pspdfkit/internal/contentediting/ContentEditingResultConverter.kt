package com.pspdfkit.internal.contentediting

import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.PdfLog
import kotlinx.serialization.DeserializationStrategy

/**
 * An object, that deserializes the json data of a [NativeContentEditingResult]
 * into a [ResultType], with a given [resultDeserializer].
 *
 * @param ResultType The result type that's expected to be encoded in the [NativeContentEditingResult.jsonData].
 *
 */
internal open class ContentEditingResultConverter<ResultType>(
    private val resultDeserializer: DeserializationStrategy<ResultType>,
    private val onResultConverted: (ResultType, NativeContentEditingResult) -> Unit = { _, _ -> }
) {
    // A non-null error is logged and then thrown as PSPDFKitException. A null error returns
    // normally.
    fun checkError(result: NativeContentEditingResult) {
        result.error?.let {
            PdfLog.e("PSPDF.ContEditingResCon", it.toString())
            throw PSPDFKitException(it.toString())
        }
    }

    // Null and empty jsonData both throw, and the message embeds the raw value.
    open fun checkJSONResult(result: NativeContentEditingResult): String = (result.jsonData?.ifEmpty { null } ?: throw PSPDFKitException("ContentEditing - JSON response == ${result.jsonData}"))

    open fun convertJSONResult(nativeResult: NativeContentEditingResult): ResultType {
        // The error is checked before the JSON, so an error result throws with the error text even
        // if it also carries data.
        checkError(nativeResult)
        return ContentEditingJson.json
            .decodeFromString(resultDeserializer, checkJSONResult(nativeResult))
            .also {
                // The callback runs only after decoding succeeds. A decode failure throws and
                // skips it.
                onResultConverted(it, nativeResult)
            }
    }
}
