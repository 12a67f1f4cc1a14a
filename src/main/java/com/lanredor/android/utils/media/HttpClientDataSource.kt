/*
 * Streams a network resource into Media3 through a Readium HttpClient. A Factory builds sources
 * and can attach a transfer listener to each. open sends a ranged request from the spec position,
 * blocks until it returns, and stores the buffered body with its URI and byte budget in
 * openedStream. read takes bytes from that stream and lowers the budget, and close closes the
 * stream and clears the state. read needs a prior open, and getUri is null unless a stream is
 * open.
 */
package com.lanredor.android.utils.media

import android.net.Uri
import android.webkit.URLUtil
import androidx.media3.common.C
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.min
import kotlinx.coroutines.runBlocking
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.http.HttpRequest

/**
 * An [DataSource] to read data over HTTP using the Readium [HttpClient].
 */
class HttpClientDataSource(
    private val client: HttpClient
) : BaseDataSource(/* isNetwork = */ true) {

    class Factory(
        private val client: HttpClient,
        private val transferListener: TransferListener? = null,
    ) : DataSource.Factory {
        /**
         * Every source shares the same client, and the listener, when given, is added to each new
         * source.
         */
        override fun createDataSource(): DataSource =
            HttpClientDataSource(client).apply {
                transferListener?.let { addTransferListener(it) }
            }
    }

    /**
     * Each failure kind extends IOException, so it passes through the IOException-declaring open
     * and read.
     */
    sealed class HttpDataSourceException private constructor(
        message: String,
        cause: Throwable?
    ) : IOException(message, cause) {

        class UnsupportedUrlException(message: String) : HttpDataSourceException(message, null)
        class NoOpenedResourceException(message: String) : HttpDataSourceException(message, null)
        class ReadFailedException(
            uri: Uri,
            offset: Int,
            readLength: Int,
            cause: Throwable
        ) : HttpDataSourceException(
            "Failed to read $readLength bytes of URI $uri at offset $offset.",
            cause
        )
    }

    /**
     * bytesRemaining is C.LENGTH_UNSET when the length is unknown; otherwise it counts the bytes
     * still allowed to be read.
     */
    private data class OpenedStream(val inputStream: InputStream, val uri: Uri, var bytesRemaining: Long)

    private var openedStream: OpenedStream? = null

    override fun getUri(): Uri? {
        return openedStream?.uri
    }

    @Throws(IOException::class)
    override fun open(dataSpec: DataSpec): Long {
        // Non-HTTP(S) URIs are refused before any request is sent.
        if (!URLUtil.isNetworkUrl(dataSpec.uri.toString()))
            throw HttpDataSourceException.UnsupportedUrlException("HttpClientDataSource can only retrieve network resources")

        // runBlocking holds the calling thread until the stream call finishes, and getOrThrow
        // rethrows a failed result.
        val stream = runBlocking {
            client.stream(
                HttpRequest(dataSpec.uri.toString()) {
                    // An end of -1 requests everything from the start position on.
                    setRange(dataSpec.position..-1L)
                }
            )
        }.getOrThrow()
        // An existing BufferedInputStream is reused rather than wrapped twice; any other body gets
        // an 8 KiB buffer.
        val inputStream = if (stream.body is BufferedInputStream) stream.body else BufferedInputStream(stream.body, 8 * 1024)
        // Length comes from the requested span if set, else the response Content-Length, else it
        // is reported as unknown.
        val length = dataSpec.length.takeIf { it != C.LENGTH_UNSET.toLong() }
            ?: stream.response.contentLength
            ?: C.LENGTH_UNSET.toLong()

        openedStream = OpenedStream(inputStream, dataSpec.uri, length)

        return length
    }

    @Throws(IOException::class)
    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int {
        val openedStream = this.openedStream?: throw HttpDataSourceException.NoOpenedResourceException("No opened resource to read from. Did you call open()?")
        if (readLength <= 0) return 0

        if (openedStream.bytesRemaining == 0L) {
            return C.RESULT_END_OF_INPUT
        }

        val bytesRead = try {
            // A known budget caps the read: with readLength 4096 and 1000 bytes remaining, at most
            // 1000 bytes are requested.
            val availableBytes = if (openedStream.bytesRemaining == C.LENGTH_UNSET.toLong()) readLength
                else min(readLength.toLong(), openedStream.bytesRemaining).toInt()
            openedStream.inputStream.read(buffer, offset, availableBytes)
        } catch (e: HttpDataSourceException) {
            throw HttpDataSourceException.ReadFailedException(openedStream.uri, offset, readLength, e)
        }

        // The stream returns -1 at its end. A known budget shrinks by each chunk until it reaches
        // 0, and the next call then returns end of input.
        if (bytesRead == -1) {
            return C.RESULT_END_OF_INPUT
        } else if (openedStream.bytesRemaining != C.LENGTH_UNSET.toLong()) {
            openedStream.bytesRemaining -= bytesRead
        }

        return bytesRead
    }

    override fun close() {
        openedStream?.let {
            runBlocking {
                it.inputStream.close()
            }
        }
        // This is cleared even when nothing was open, so read fails until open is called again.
        openedStream = null
    }
}
