/*
 * Extension helpers for colors, directory listings and stream copies; copyStreamToFile just passes
 * the file's path to copyStreamToPath.
 */
package com.lanredor.android.utils

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileFilter
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream

@ColorInt
fun Context.getColorCompat(
        @ColorRes id: Int
): Int {
    return ContextCompat.getColor(this, id)
}

fun File.listFilesFiltered(
        filter: FileFilter? = null
): List<File> {
    val allFiles = if (filter == null) listFiles() else listFiles(filter)
    // listFiles gives null when this is not a directory or on an I/O error, and that becomes an
    // empty list.
    return allFiles?.toList().orEmpty()
}

@Throws(FileNotFoundException::class)
fun InputStream.copyStreamToFile(
        file: File
) {
    this.copyStreamToPath(file.path)
}
@Throws(FileNotFoundException::class)
fun InputStream.copyStreamToPath(
        path: String
) {
    // use closes the source even if opening the file or copying fails, so the stream cannot be
    // reused afterwards.
    this.use { input ->
        FileOutputStream(File(path)).use {
            input.copyTo(it)
        }
    }
}
