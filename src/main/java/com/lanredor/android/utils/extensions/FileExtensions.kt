package com.lanredor.android.utils.extensions

import java.io.File
import java.net.URLEncoder

/** Whether [file] lies in this directory or below it. */
fun File.isAncestorOf(file: File): Boolean =
    file.canonicalPath.startsWith(canonicalPath + File.separator)

/** This file, or when it exists, the first "name (n).ext" beside it that does not. */
fun File.toUniqueFile(): File =
    generateSequence(1) { it + 1 }
        .map { if (it == 1) this else File(parentFile, "$nameWithoutExtension ($it)" + (if (extension.isEmpty()) "" else ".$extension")) }
        .first { !it.exists() }

fun String.urlEncode(): String = URLEncoder.encode(this, "UTF-8")

/** Moves this file to [target], copying it where renaming can't. */
fun File.moveTo(target: File) {
    if (!renameTo(target)) {
        copyTo(target, overwrite = true)
        delete()
    }
}
