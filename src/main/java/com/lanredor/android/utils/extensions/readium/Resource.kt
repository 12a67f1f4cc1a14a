/*
 * Reads a resource's bytes and decodes them into a bitmap, returning a failed Try for read
 * failures, undecodable data or running out of memory.
 */
package com.lanredor.android.utils.extensions.readium

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.util.Try

suspend fun Resource.readBitmap(): Try<Bitmap, Resource.Exception> {
    val bytesTry = read()
    return try {
        val bytes = bytesTry.getOrThrow()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IllegalStateException("Unable to decode the resource as a bitmap")
        Try.success(bitmap)
    } catch (e: Exception) {
        Try.failure(Resource.Exception.wrap(e))
    } catch (e: OutOfMemoryError) {
        Try.failure(Resource.Exception.wrap(e))
    }
}
