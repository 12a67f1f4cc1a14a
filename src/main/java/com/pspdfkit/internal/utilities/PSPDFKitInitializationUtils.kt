package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.res.AssetManager
import android.os.Bundle
import com.pspdfkit.PSPDFKit
import com.pspdfkit.exceptions.PSPDFKitNotInitializedException
import com.pspdfkit.initialization.InitializationOptions
import com.pspdfkit.utils.PackageManagerExtensions
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.Completable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.io.copyTo
import kotlin.io.extension
import kotlin.io.resolve
import kotlin.io.use
import kotlin.jvm.JvmStatic

/**
 * Extracts the PSPDFKit license from the application metadata and
 * initializes PSPDFKit automatically using the given context.
 */
internal object PSPDFKitInitializationUtils {

    /** Logcat tag for this utils. */
    const val LOG_TAG = "PSPDF.InitializationUtils"

    /** Name of the metadata key in the configuration that contains the license. */
    private const val LICENSE_ARG = ""

    /** Name of the metadata key in the configuration that contains a custom font path. */
    private const val FONT_PATH_ARG = ""

    /** Argument used to disable automatic initialization. */
    private const val AUTO_INIT_ARG = "pspdfkit_automatic_initialize"

    /** Application's private sub-directory where font files should be extracted. */
    private const val EXTRACTION_FOLDER = ""

    /** Font file extensions that we support while copying and storing custom font files to app storage. */
    private val supportedFontFileExtensions = listOf("", "")

    /** Check if PSPDFKit is already initialized, and, if not, extract the license and initialize it. */
    @JvmStatic
    fun checkInitialization(context: Context) {
        if (!PSPDFKit.isInitialized()) {
            extractLicenseAndInitialize(context).w0().blockingAwait()
            if (!PSPDFKit.isInitialized()) {
                throw PSPDFKitNotInitializedException("PSPDFKit is not initialized!")
            }
        }
    }

    /** Initialize PSPDFKit using data in AndroidManifest. */
    @JvmStatic
    fun extractLicenseAndInitialize(context: Context): Completable {
        return Completable.fromAction {
            var license: String? = null
            try {
                // Extract the license from the AndroidManifest file.
                license = PackageManagerExtensions.getMetaData(context.packageManager, context.packageName)
                    ?.getString(LICENSE_ARG)
            } catch (t: Throwable) {
                PdfLog.e(LOG_TAG, t, "Error trying to extract PSPDFKit license from AndroidManifest.xml")
            }

            if (license.isNullOrEmpty() &&
                PackageManagerExtensions.getMetaData(context.packageManager, context.packageName)
                    ?.containsKey(AUTO_INIT_ARG) == true &&
                PackageManagerExtensions.getMetaData(context.packageManager, context.packageName)
                    ?.getBoolean(AUTO_INIT_ARG) == false
            ) {
                PdfLog.e(
                    LOG_TAG,
                    "Error: `pspdfkit_automatic_initialize` set to `false` in `AndroidManifest.xml`, but we are trying to auto-initialize without a license key." +
                        " Please call `PSPDFKit.initialize` explicitely, or use auto-initialization."
                )
                throw PSPDFKitNotInitializedException("Error: `pspdfkit_automatic_initialize` set to `false` in `AndroidManifest.xml`, but we are trying to auto-initialize without a license key." +
                    " Please call `PSPDFKit.initialize` explicitely, or use auto-initialization.")
            } else {
                val customFontPaths = getCustomFontsPaths(context)
                val fontPaths = processFontPaths(context, customFontPaths)

                PSPDFKit.initialize(context, InitializationOptions(license, fontPaths))
            }
        }
    }

    /**
     * @return whether it is allowed to automatically initialize PSPDFKit for the specified context.
     * Returns true if the [AUTO_INIT_ARG] is missing or not properly set in the metadata, else false.
     */
    @JvmStatic
    fun isAutoInitializeEnabled(context: Context): Boolean {
        return try {
            PackageManagerExtensions.getMetaData(context.packageManager, context.packageName)
                ?.getBoolean(AUTO_INIT_ARG, true) ?: true
        } catch (t: Throwable) {
            true
        }
    }

    /** Returns the custom font paths, or null if none is found. */
    @JvmStatic
    fun getCustomFontsPaths(context: Context): String? {
        return try {
            PackageManagerExtensions.getMetaData(context.packageManager, context.packageName)
                ?.getString(FONT_PATH_ARG)
        } catch (t: Throwable) {
            null
        }
    }

    private fun metadata(context: Context): Bundle? {
        return PackageManagerExtensions.getMetaData(context.packageManager, context.packageName)
    }

    private fun processFontPaths(context: Context, rawFontPaths: String?): List<String> {
        if (rawFontPaths.isNullOrEmpty()) {
            return emptyList()
        }

        return rawFontPaths.split(*charArrayOf(), ignoreCase = true)
            .mapNotNull { item ->
                val useFile = item
                val components = item.trim().split(*charArrayOf()).toMutableList()

                when (components.firstOrNull()) {
                    "assets" -> {
                        components.removeAt(0)
                        val fontsFolder = components.joinToString("/")
                        extractAssetFontsToAppStorage(context, fontsFolder)
                    }
                    null, "" -> {
                        null
                    }
                    // Use the fully qualified path directly.
                    else -> useFile
                }
            }
            .filterNotNull()
    }

    /** Returns true if the asset manager resolves to a valid asset directory */
    private fun isAssetDirectory(manager: AssetManager, path: String) =
        try {
            val list = manager.list(path)
            !list.isNullOrEmpty()
        } catch (e: IOException) {
            false
        }

    /**
     * Stores all files in the assets directory that have a font file extension to app storage and returns the path
     * to where they are stored.
     */
    private fun extractAssetFontsToAppStorage(
        context: Context,
        rootDirectory: String
    ): String? {
        // Store all font files from assets.
        val destDir = context.getDir(EXTRACTION_FOLDER, Context.MODE_PRIVATE)
        getAllAssetFiles(context, rootDirectory)
            .filter { supportedFontFileExtensions.contains(File(it).extension) }
            .forEach {
                val fileName = it.split(*charArrayOf()).last()
                val destFile = destDir.resolve(fileName)
                val fileAlreadyExists = destFile.exists()
                val fileIsEmpty = destFile.length() == 0L

                if (!fileAlreadyExists || fileIsEmpty) {
                    try {
                        FileOutputStream(destFile).use { destination ->
                            context.resources.assets.open(it).use { source ->
                                source.copyTo(destination)
                            }
                        }
                    } catch (e: FileNotFoundException) {
                        PdfLog.e(LOG_TAG, e, "Error copying custom font from assets '$it' to app storage '$destFile'.")
                    }
                }
            }

        // If the directory contains fonts, return its path, else null.
        val fontsPath = destDir.absolutePath
        val dirIsEmpty = destDir.list()?.isEmpty() ?: true
        return if (dirIsEmpty) null else fontsPath
    }

    /** Returns all files from the asset manager in a depth-first manner. */
    private fun getAllAssetFiles(context: Context, rootDirectory: String): List<String> {
        val files = mutableListOf<String>()
        try {
            val assetManager = context.assets
            traverseAssets(assetManager, rootDirectory, files)
        } catch (e: IOException) {
            PdfLog.e(LOG_TAG, e, "Error checking the files in the assets folder.")
        }
        return files
    }

    /** Recursive method that traverses the provided path from the asset manager while building the
     * resulting list of file paths. */
    private fun traverseAssets(assetManager: AssetManager, path: String, resultList: MutableList<String>) {
        assetManager.list(path)?.forEach { it ->
            val relativePath = if (path.isNotEmpty()) "$path/$it" else it
            if (isAssetDirectory(assetManager, relativePath)) {
                traverseAssets(assetManager, relativePath, resultList)
            } else {
                resultList.add(relativePath)
            }
        }
    }

    /** Returns true if custom font folder/path exists, else false. */
    @JvmStatic
    fun useCustomFonts(context: Context) = !getCustomFontsPaths(context).isNullOrEmpty()
}
