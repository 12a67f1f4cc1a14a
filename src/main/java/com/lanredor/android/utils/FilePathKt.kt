/*
 * Resolves path under root, with directory inserted between them unless it is null or blank; root
 * /data, directory docs and path a.txt give /data/docs/a.txt.
 */
package com.lanredor.android.utils

import java.io.File

fun resolveFile(root: File, path: String, directory: String?): File {
    return buildFile(root, path, directory)
}

private fun buildFile(root: File, path: String, directory: String?): File {
    val resultingDirectory: File = if (directory == null || directory.isBlank()) {
        root
    } else {
        java.io.File(root, directory)
    }
    return java.io.File(resultingDirectory, path)
}
