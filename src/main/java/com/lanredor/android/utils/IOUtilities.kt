/*
 * Moves bytes between streams, files, app assets and zip archives, and decodes images into memory.
 * Every copy loop reads fixed chunks of bufferSize bytes until read returns -1 and writes only the
 * count actually read. Streams a method opens itself are closed in finally blocks through
 * closeQuietly, and close failures are printed rather than thrown. Each zip extraction path passes
 * entry names through resolveEntryFile, so nothing is written outside the chosen folder. Bitmap
 * decoding buffers the whole source before it reads the image size and then the pixels.
 */
package com.lanredor.android.utils

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.URLUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import kotlin.text.Charsets.UTF_8

object IOUtilities {

    private val TAG = "IOUtilities"

    @JvmStatic
    val bufferSize = 8 * 1024

    /**
     * Pixel budget for decodeSampledBitmap, 307,200 pixels; larger images are downsampled until
     * their estimated size fits.
     */
    private const val MAX_PIXELS = 640 * 480

    /**
     * Resolve a zip entry name against the output directory, making sure the result stays inside it.
     */
    @Throws(IOException::class)
    private fun resolveEntryFile(outDir: File, entryName: String): File {
        // Resolves a name such as "a/../../b" literally here; the canonical path check below is
        // what rejects it.
        val destinationFile = File(outDir, entryName)
        val basePath = File(outDir, ".").canonicalPath
        // The trailing separator stops a sibling such as "/data/outX" from matching the base
        // "/data/out" through a plain string prefix test.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        val targetPath = destinationFile.canonicalPath
        // For example, outDir "/data/out" and entry "../x" give "/data/x", which is neither the
        // base nor under "/data/out/", so the entry is refused; an entry resolving to the base
        // itself is allowed.
        if (targetPath != basePath && !targetPath.startsWith(prefix)) {
            throw IOException("Entry is outside of the target directory: $entryName")
        }
        return destinationFile
    }

    @Throws(FileNotFoundException::class, IOException::class, IllegalArgumentException::class)
    private fun unzipEntries(outDir: File?, inZipFile: File?, skipCss: Boolean) {
        var outputStream: BufferedOutputStream? = null
        var inputStream: BufferedInputStream? = null

        // The same checks, in the same order, run in extractEntry: nulls first, then existence,
        // type and permissions, so a missing path gives FileNotFoundException rather than
        // IllegalArgumentException.
        if (outDir == null || inZipFile == null) {
            throw IllegalArgumentException("File should not be null.")
        }
        if (!outDir.exists()) {
            throw FileNotFoundException("File does not exist: $outDir")
        }
        if (!inZipFile.exists()) {
            throw FileNotFoundException("File does not exist: $inZipFile")
        }
        if (!outDir.isDirectory) {
            throw IllegalArgumentException("Should be a directory: $outDir")
        }
        if (!inZipFile.isFile) {
            throw IllegalArgumentException("Should not be a directory: $inZipFile")
        }
        if (!outDir.canWrite()) {
            throw IllegalArgumentException("File cannot be written: $outDir")
        }
        if (!inZipFile.canRead()) {
            throw IllegalArgumentException("File cannot be read: $inZipFile")
        }

        val zip = ZipFile(inZipFile)

        try {
            val zipEnum = zip.entries()
            var ze: ZipEntry? = null

            var current = -1
            while (zipEnum.hasMoreElements()) {
                ze = zipEnum.nextElement()
                // Every entry is checked against outDir before anything is created for it, so one
                // bad name aborts the whole extraction; entries written earlier stay on disk.
                val destinationFile = resolveEntryFile(outDir, ze.name)
                // Parent folders are created even for entries that the branches below skip.
                destinationFile.parentFile.mkdirs()

                // check if entry is directory.
                if (ze.isDirectory) {
                    destinationFile.mkdir()
                } else if (ze.compressedSize <= 0) {
                    // do nothing
                } else {
                    // Stylesheets are skipped only when skipCss is set, whereas ".otf" entries are
                    // skipped in both modes.
                    if (skipCss && (ze.name.endsWith(".css"))) {
                        // skip loading stylesheets
                    } else {
                        // skip loading fonts
                        if (ze.name.endsWith(".otf")) {
                            continue
                        }

                        try {
                            // This input buffer is sized to the entry's compressed size rather
                            // than bufferSize.
                            inputStream = BufferedInputStream(zip.getInputStream(ze), ze.compressedSize.toInt())
                            val data = ByteArray(bufferSize)

                            // write to destination file.
                            outputStream = BufferedOutputStream(FileOutputStream(destinationFile), bufferSize)

                            // current holds the byte count of the last read, so only the filled
                            // part of data is written.
                            while (inputStream!!.read(data, 0, bufferSize).let {
                                current = it
                                it != -1
                            }) {
                                outputStream.write(data, 0, current)
                            }
                            outputStream.flush()
                        } finally {
                            // Output is closed before input, and each stream is closed within its
                            // own entry, so at most one entry file is open at a time.
                            closeQuietly(outputStream)
                            closeQuietly(inputStream)
                        }
                    }
                }
            }
        } finally {
            // Closing the archive in the outer finally releases it even when resolveEntryFile
            // throws part way through.
            zip.close()
        }
    }

    /**
     * Provide some logging and ease the closing of closeables in finally clauses.
     * @param closeable an object that can be closed.
     */
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: IOException) {
                // Close errors are swallowed so that a finally block never hides the exception
                // that caused it.
                e.printStackTrace()
            }

        }
    }

    /**
     * Copy bytes from an [InputStream] to an
     * [OutputStream].
     *
     * @param ins an input stream
     * @param out an output stream
     * @throws IOException if an error occurs reading or writing a file
     */
    @Throws(IOException::class)
    fun copy(ins: InputStream, out: OutputStream) {
        val bytes = ByteArray(bufferSize)
        var current = -1
        while (ins.read(bytes).let {
            current = it
            it != -1
        }) {
            out.write(bytes, 0, current)
        }
    }

    /**
     * Copy bytes from an InputStream to an OutputStream while reporting progress
     * to the monitor, which may stop the copy.
     * @return true if the whole stream was copied, false if there is no monitor or the copy was stopped.
     */
    @Throws(IOException::class)
    fun copyWithProgress(inputStream: InputStream, out: OutputStream, monitor: ProgressMonitor?): Boolean {
        // With no monitor nothing is copied at all and the method returns false right away.
        val progressMonitor: ProgressMonitor = monitor ?: return false
        val bytes = ByteArray(bufferSize)
        var current = -1
        var byteCount = 0
        while (inputStream.read(bytes).let {
            current = it
            current != -1
        }) {
            out.write(bytes, 0, current)
            // byteCount is cumulative, so for a 20,000-byte stream read in full chunks the monitor
            // sees 8192, 16384, then 20000.
            byteCount += current
            progressMonitor.onProgress(byteCount)
            // Cancellation is polled only after a chunk has been written and reported, so the
            // output may already hold part of the data when this returns false.
            if (progressMonitor.isCancelled) {
                return false
            }
        }
        return true
    }

    /**
     * Copy an asset to an external (internal?) file. The file will be created if it does not already exist.
     * @param assetUri the uri for the asset in the form of: file:///android_asset/asset
     * @param file the destination file.
     * @throws IOException if an I/O error occurs reading or writing the file.
     */
    @Throws(IOException::class)
    fun copyAsset(context: Context, assetUri: String?, file: File?) {
        if (assetUri == null || !URLUtil.isAssetUrl(assetUri)) throw IllegalArgumentException("Invalid Asset URI")
        if (file == null) throw IllegalArgumentException("Null destination file")
        // The destination is created before the asset is opened, so it exists even if opening the
        // asset fails.
        if (!file.exists() && !file.createNewFile()) throw IllegalArgumentException("Destination file does not exist and could not be created")
        if (!file.isFile || !file.canWrite()) throw IllegalArgumentException("Destination file is a folder or is not writable")

        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null

        try {
            inputStream = context.assets.open(Uri.parse(assetUri).encodedPath!!.replace("/android_asset/".toRegex(), ""))
            // FileOutputStream replaces any existing content of the destination.
            outputStream = FileOutputStream(file)
            copy(inputStream!!, outputStream)
        } finally {
            closeQuietly(inputStream)
            closeQuietly(outputStream)
        }
    }

    @Throws(IOException::class)
    fun copyFile(srcFile: File, dstFile: File) {
        var inputStream: BufferedInputStream? = null

        try {
            inputStream = BufferedInputStream(FileInputStream(srcFile), bufferSize)
            // copyToFile closes only the output, so this method closes the input it opened.
            copyToFile(inputStream, dstFile)
        } finally {
            closeQuietly(inputStream)
        }
    }

    @Throws(IOException::class)
    fun copyToFile(inputStream: InputStream, dstFile: File) {
        var outputStream: BufferedOutputStream? = null
        try {
            // The caller's input stream is left open; only the file stream opened here is closed.
            outputStream = BufferedOutputStream(FileOutputStream(dstFile), bufferSize)
            copy(inputStream, outputStream)
            outputStream.flush()
        } finally {
            closeQuietly(outputStream)
        }
    }

    @Throws(IOException::class)
    fun decodeFile(file: File): Bitmap? {
        var inputStream: BufferedInputStream? = null

        try {
            inputStream = BufferedInputStream(FileInputStream(file), bufferSize)
            return decodeSampledBitmap(inputStream)
        } catch (error: OutOfMemoryError) {
            return null
        } finally {
            closeQuietly(inputStream)
        }
    }

    fun decodeFileUri(uri: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // Only "file:" URLs are accepted; any other URL throws IllegalArgumentException, which
            // is not caught below and reaches the caller.
            if (URLUtil.isFileUrl(uri)) {
                bitmap = BitmapFactory.decodeFile(Uri.parse(uri).path)
            } else {
                throw IllegalArgumentException()
            }
        } catch (e: OutOfMemoryError) {
            // BitmapFactory.decodeFile also returns null when the file cannot be decoded, so a
            // null result does not always mean memory ran out.
            bitmap = null
            e.printStackTrace()
        }
        return bitmap
    }

    @Throws(IOException::class)
    fun decodeSampledBitmap(inputStream: InputStream?): Bitmap? {
        var bitmap: Bitmap? = null

        // A null stream gives a null bitmap, and the caller's stream is never closed here.
        if (inputStream != null) {
            var outputStream: BufferedOutputStream? = null

            try {
                // The whole stream is copied into memory because the image is decoded twice,
                // bounds then pixels, and a plain InputStream cannot be rewound.
                val input = BufferedInputStream(inputStream, bufferSize)

                val baos = ByteArrayOutputStream()
                outputStream = BufferedOutputStream(baos, bufferSize)
                copy(input, outputStream)
                outputStream.flush()

                val data = baos.toByteArray()
                val options = BitmapFactory.Options()

                // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no
                // pixels are allocated.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeByteArray(data, 0, data.size, options)

                // The factor doubles on each pass, so BitmapFactory receives a power-of-two
                // inSampleSize.
                var totalReductionFactor = 1

                // halve both sides until the image fits within MAX_PIXELS
                var width = options.outWidth
                var height = options.outHeight
                // For example 2000x1500 (3,000,000 pixels) becomes 1000x750 (750,000), then
                // 500x375 (187,500), which fits, so the factor is 4.
                while ((width * height) > MAX_PIXELS) {
                    totalReductionFactor = totalReductionFactor shl 1
                    width = width shr 1
                    height = height shr 1
                }

                // Must be cleared again, or the second decode would also return only bounds.
                options.inJustDecodeBounds = false
                options.inSampleSize = totalReductionFactor
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)

            } finally {
                // Closing this wrapper only flushes into the in-memory buffer; the caller's input
                // stream is left open.
                closeQuietly(outputStream)
            }
        }
        return bitmap
    }

    /**
     * Read an asset file to a StringBuilder
     * @param assets Application's AssetsManager
     * @param file Asset file relative to assets folder
     */
    fun readAssetText(assets: AssetManager, file: String): StringBuilder? {
        var inputStream: InputStream? = null
        var sb: StringBuilder? = null

        try {
            var current = -1
            val bufferArray = ByteArray(bufferSize)
            inputStream = assets.open(file)
            sb = StringBuilder()
            // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two reads still decodes correctly.
            val bytes = ByteArrayOutputStream()

            while (inputStream.read(bufferArray, 0, bufferSize).let {
                current = it
                it != -1
            }) {
                bytes.write(bufferArray, 0, current)
            }
            sb!!.append(String(bytes.toByteArray(), UTF_8))

        } catch (e: IOException) {
            // Any read failure, including a missing asset, is reported as a null result rather
            // than an exception.
            sb = null
        } finally {
            closeQuietly(inputStream)
        }
        return sb
    }

    /**
     * Read external file to a StringBuilder
     * @param file External, absolute (internal/android/data...) file reference
     */
    fun readFileText(file: File): StringBuilder? {
        var inputStream: FileInputStream? = null
        var sb: StringBuilder? = null

        try {
            var current = -1
            val bufferArray = ByteArray(bufferSize)
            inputStream = FileInputStream(file)
            sb = StringBuilder()
            val bytes = ByteArrayOutputStream()

            while (inputStream.read(bufferArray, 0, bufferSize).let {
                current = it
                it != -1
            }) {
                bytes.write(bufferArray, 0, current)
            }
            // The whole file is held in memory twice, once as bytes and once as text, before this
            // returns.
            sb.append(String(bytes.toByteArray(), UTF_8))

        } catch (e: IOException) {
            // A missing or unreadable file gives null, so callers must tell that apart from empty
            // text.
            sb = null
        } finally {
            closeQuietly(inputStream)
        }
        return sb
    }

    /**
     * Unzip stream to external directory - overwrites files if exists.
     * @param destinationFolder directory the entries are written to
     * @param inputStream zip data
     */
    @Throws(IOException::class)
    fun unzipStream(destinationFolder: File, inputStream: InputStream) {
        // Entries are streamed in archive order and existing files are overwritten; the caller's
        // stream and the ZipInputStream wrapping it are not closed here.
        try {
            val zipInputStream = ZipInputStream(inputStream)
            while (true) {
                // nextEntry moves to the start of the next entry's data, and reads from
                // zipInputStream then return -1 at the end of that entry.
                val ze = zipInputStream.nextEntry

                if (ze == null) {
                    break
                } else {
                    if (ze.isDirectory) {
                        // Unlike unzipEntries, entries are not filtered by size or extension, so
                        // empty entries become empty files.
                        resolveEntryFile(destinationFolder, ze.name).mkdir()
                    } else {
                        var current = -1
                        val data = ByteArray(bufferSize)

                        val destinationFile = resolveEntryFile(destinationFolder, ze.name)
                        destinationFile.parentFile.mkdirs()

                        // write to destination file.
                        val fout = FileOutputStream(destinationFile)
                        val outputStream = BufferedOutputStream(fout, bufferSize)

                        try {
                            while (zipInputStream.read(data, 0, bufferSize).let {
                                current = it
                                it != -1
                            }) {
                                outputStream.write(data, 0, current)
                            }

                            outputStream.flush()
                            outputStream.close()
                        } finally {
                            // Closing fout here releases the file even when a read or write throws
                            // before the buffered stream is closed.
                            closeQuietly(fout)
                        }
                    }
                }
            }

        } catch (e: FileNotFoundException) {
            // Errors are printed and then rethrown unchanged, so callers still receive the
            // original exception.
            e.printStackTrace()
            throw e
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }

    }

    @Throws(FileNotFoundException::class, IOException::class, IllegalArgumentException::class)
    fun extractEntry(outDir: File?, inZipFile: File?, elementName: String) {
        var outputStream: BufferedOutputStream? = null
        var inputStream: BufferedInputStream? = null

        if (outDir == null || inZipFile == null) {
            throw IllegalArgumentException("File should not be null.")
        }
        if (!outDir.exists()) {
            throw FileNotFoundException("File does not exist: $outDir")
        }
        if (!inZipFile.exists()) {
            throw FileNotFoundException("File does not exist: $inZipFile")
        }
        if (!outDir.isDirectory) {
            throw IllegalArgumentException("Should be a directory: $outDir")
        }
        if (!inZipFile.isFile) {
            throw IllegalArgumentException("Should not be a directory: $inZipFile")
        }
        if (!outDir.canWrite()) {
            throw IllegalArgumentException("File cannot be written: $outDir")
        }
        if (!inZipFile.canRead()) {
            throw IllegalArgumentException("File cannot be read: $inZipFile")
        }

        val zip = ZipFile(inZipFile)

        try {
            // Looks the entry up by its exact stored name, so a directory needs the same
            // trailing-slash form the archive uses.
            val ze = zip.getEntry(elementName)
            if (ze == null) {
                // A missing entry gives a FileNotFoundException with no message.
                throw FileNotFoundException()
            }
            var current = -1

            val destinationFile = resolveEntryFile(outDir, ze.name)
            destinationFile.parentFile.mkdirs()

            // check if entry is directory.
            if (ze.isDirectory) {
                // A directory entry only creates the folder; its contents are not extracted.
                destinationFile.mkdir()
            } else {
                try {
                    inputStream = BufferedInputStream(zip.getInputStream(ze), bufferSize)
                    val data = ByteArray(bufferSize)

                    // write to destination file.
                    outputStream = BufferedOutputStream(FileOutputStream(destinationFile), bufferSize)

                    while (inputStream!!.read(data, 0, bufferSize).let {
                        current = it
                        it != -1
                    }) {
                        outputStream.write(data, 0, current)
                    }

                    outputStream.flush()
                } finally {
                    closeQuietly(outputStream)
                    closeQuietly(inputStream)
                }
            }
        } finally {
            zip.close()
        }
    }

    //use when reading file source
    @Throws(FileNotFoundException::class, IOException::class, IllegalArgumentException::class)
    fun unzip(outDir: File, inZipFile: File) {
        // Extracts every entry except zero-size entries and ".otf" fonts.
        unzipEntries(outDir, inZipFile, false)
    }

    //perform unzip and skip CSS files
    @Throws(FileNotFoundException::class, IOException::class, IllegalArgumentException::class)
    fun unzipSkipCss(outDir: File, inZipFile: File) {
        // Same as unzip, but ".css" entries are skipped as well.
        unzipEntries(outDir, inZipFile, true)
    }

    /**
     * Replaces the file's content with the UTF-8 bytes of the string; any exception, including a
     * missing parent folder, gives false instead of being thrown.
     */
    fun writeString(file: File, sourceString: String): Boolean {
        try {
            FileOutputStream(file).use { outputStream ->
                outputStream.write(sourceString.toByteArray(UTF_8))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Receives the running byte total after each chunk copyWithProgress writes, and is asked after
     * each one whether the copy should stop.
     */
    open interface ProgressMonitor {
        val isCancelled: Boolean
        fun onProgress(progress: Int)
    }
}
