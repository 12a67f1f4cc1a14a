/*
 * Turns signed data into a timestamp request through the native timestamper, writes its
 * Base64-decoded body to a file, posts that file to the request's URL, and passes a returned token
 * back to native code for deserialization. TimestampRequest carries url, contentType, requestData
 * and token between these steps. The file must be written before executeNetworkCall, because the
 * POST body streams from it.
 */
package com.pspdfkit.internal.signatures.timestamps

import android.util.Base64
import com.pspdfkit.internal.jni.NativeDigitalSignatureBinaryResult
import com.pspdfkit.internal.jni.NativeTimestampAuthorityInfo
import com.pspdfkit.internal.jni.NativeTimestamper
import com.pspdfkit.signatures.timestamp.TimestampData
import java.io.File
import java.io.FileOutputStream
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

internal fun TimestampRequest.deserializeTimestampToken(
    index: Int,
    timestampToken: String
): NativeDigitalSignatureBinaryResult {
    // The request's own token is sent along with the index and the supplied token string, encoded
    // as JSON for the native call.
    val request = DeserializeTimestampTokenRequest(token, index, timestampToken)
    val nativeRequest: String = Json.encodeToString(
        DeserializeTimestampTokenRequest.serializer(),
        request
    )
    return NativeTimestamper.deserializeTimestampToken(nativeRequest)
}

internal fun String.generateTempFile(dir: File): File {
    val tempFile = File(dir, this)
    // Only deletes a stale file of that name; writing to it later creates the file again.
    if (tempFile.exists()) tempFile.delete()
    return tempFile
}

internal fun TimestampData.generateTimestampRequest(signedData: ByteArray): TimestampRequest {
    val result = NativeTimestamper.generateTimestampRequest(
        NativeTimestampAuthorityInfo(url, username, password),
        signedData,
        true
    )
    return Json.decodeFromString(
        TimestampRequest.serializer(),
        result
    )
}

internal fun TimestampRequest.writeRequestDataOnTempFile(tempFile: File) {
    // Malformed Base64 makes decode throw IllegalArgumentException before the file is opened.
    val bytes = Base64.decode(requestData, Base64.DEFAULT)
    FileOutputStream(tempFile).use { stream ->
        stream.write(bytes)
    }
}

internal fun TimestampRequest.executeNetworkCall(tempFile: File): Response {
    val client = OkHttpClient()
    val request = Request.Builder()
        .url(url)
        .post(tempFile.asRequestBody())
        .addHeader("Content-Type", contentType)
        .build()
    // execute() blocks until the response arrives, and the caller must close the returned
    // Response.
    return client.newCall(request).execute()
}
