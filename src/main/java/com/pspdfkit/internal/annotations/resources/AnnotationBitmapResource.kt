package com.pspdfkit.internal.annotations.resources

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.document.providers.MemoryDataProvider
import com.pspdfkit.internal.jni.NativeImageScaleMode
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlin.math.ceil

open class AnnotationBitmapResource : AnnotationResource {
    val annotation: Annotation
    private val keepAspectRatio: Boolean

    /** The ID for annotations bitmap resources. Can be `null` if annotation is not yet synced to core.  */
    var imageResourceId: String? = null
    var tmpStampBitmap: Bitmap? = null
    var tmpCompressedStampBitmap: ByteArray? = null

    /** Returns the annotations bitmap or `null`, if there isn't one.  */
    val bitmap: Bitmap?
        get() {
            // A pending decoded bitmap takes precedence over the stored resource. Pending
            // compressed bytes are not decoded here, so a resource built from bytes yields the
            // stored image, or null.
            if (tmpStampBitmap != null) {
                return tmpStampBitmap
            }

            val nativeAnnotation = annotation.internal.nativeAnnotation
            val imageResourceId = this.imageResourceId
            if (imageResourceId != null && annotation.isAttached && nativeAnnotation != null) {
                val imageInformation =
                    annotation.internal.nativeResourceManager.getImageInformation(nativeAnnotation, imageResourceId)

                    // No or invalid image.
                        ?: return null

                var size = imageInformation.originalSize
                // If no original size is reported, the size comes from the image rect. abs()
                // guards against a rect with inverted edges.
                if (size == null) {
                    size = Size(
                        abs(imageInformation.rect.width()),
                        abs(imageInformation.rect.height())
                    )
                }

                // ceil rounds fractional sizes up, so 120.4 x 80.0 becomes a 121 x 80 bitmap.
                val originalImage = Bitmap.createBitmap(
                    ceil(size.width.toDouble()).toFloat().toInt(),
                    ceil(size.height.toDouble()).toFloat().toInt(),
                    Bitmap.Config.ARGB_8888
                )
                val result = annotation.internal.nativeResourceManager.getImageResource(
                    nativeAnnotation,
                    imageResourceId,
                    originalImage
                )
                if (result.hasError) {
                    PdfLog.e(
                        LOG_TAG, "Couldn't retrieve annotation bitmap: %s",
                        result.errorString
                    )
                    return null
                }

                originalImage.setHasAlpha(imageInformation.hasAlpha)

                return originalImage
            }

            return null
        }

    protected val bitmapData: ByteArray?
        get() {
            if (tmpStampBitmap == null && tmpCompressedStampBitmap == null) {
                return null
            }

            if (tmpCompressedStampBitmap == null) {
                if (tmpStampBitmap == null) {
                    return null
                }

                // Compress bitmap to either a PNG or JPEG, depending on whether the bitmap has an alpha channel.
                val byteArrayOutputStream = ByteArrayOutputStream()
                // PNG keeps the alpha channel, while opaque bitmaps use the smaller JPEG encoding.
                if (tmpStampBitmap!!.hasAlpha()) {
                    tmpStampBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                } else {
                    tmpStampBitmap!!.compress(Bitmap.CompressFormat.JPEG, 99, byteArrayOutputStream)
                }
                // The encoded bytes are cached, so repeated reads do not compress the bitmap
                // again.
                tmpCompressedStampBitmap = byteArrayOutputStream.toByteArray()
            }

            return tmpCompressedStampBitmap
        }

    open fun hasBitmap(): Boolean {
        val imageResourceId = this.imageResourceId
        // Pending data counts as a bitmap even before it has been synced to core.
        return if (tmpStampBitmap != null || tmpCompressedStampBitmap != null) {
            true
        } else if (imageResourceId != null) {
            val nativeAnnotation = annotation.internal.nativeAnnotation
            (nativeAnnotation != null && annotation.isAttached
                    && annotation.internal.nativeResourceManager
                .getImageInformation(nativeAnnotation, imageResourceId) != null)
        } else {
            false
        }
    }

    /**
     * Constructs a new bitmap resource object for the specified annotation.
     *
     * @param annotation The annotation to use.
     */
    constructor(annotation: Annotation, keepAspectRatio: Boolean = false) {
        this.annotation = annotation
        this.keepAspectRatio = keepAspectRatio
    }

    /**
     * Constructs a new annotation bitmap resource object for the specified annotation.
     *
     * @param annotation The annotation to use.
     * @param bitmap Bitmap to associate with the annotation.
     */
    @JvmOverloads
    constructor(annotation: Annotation, bitmap: Bitmap, keepAspectRatio: Boolean = false) : this(annotation, keepAspectRatio) {
        tmpStampBitmap = bitmap
        this.needsSyncingToCore = true
        isModified = true
    }

    /**
     * Constructs a new bitmap resource object for the specified annotation.
     *
     * @param annotation The annotation to use.
     * @param compressedBitmap Compressed bitmap data.
     */
    constructor(annotation: Annotation, compressedBitmap: ByteArray) : this(annotation) {
        tmpCompressedStampBitmap = compressedBitmap
        this.needsSyncingToCore = true
        isModified = true
    }

    /**
     * Constructs a new annotation bitmap resource object from the specified annotation and image resource ID.
     *
     * @param annotation The annotation to use.
     * @param imageResourceId Image resource ID (see [imageResourceId]).
     */
    constructor(annotation: Annotation, imageResourceId: String) : this(annotation) {
        this.imageResourceId = imageResourceId
    }

    override fun onAfterSyncPropertiesToNativeAnnotation(): Boolean {
        val nativeAnnotation = annotation.internal.nativeAnnotation

        // A detached annotation cannot be written to, and any pending data is kept for a later
        // sync.
        if (!annotation.isAttached || nativeAnnotation == null) {
            return false
        }

        if (this.needsSyncingToCore) {
            // With no data to write, the sync reports false and needsSyncingToCore stays set.
            val bitmap = bitmapData ?: return false

            val provider = DataProviderShim(MemoryDataProvider(bitmap))
            // The aspect-ratio transform needs pixel dimensions. Those are only known for a
            // decoded bitmap, so a resource built from compressed bytes always takes the
            // SCALE_TO_FILL path.
            if ((tmpStampBitmap != null) && keepAspectRatio){
                // Picture won't scale properly when the annot bbox has different
                // aspect ratio than the image bounds.
                // We need to create a transform that scales from image bounds to bbox.
                val bbox = annotation.boundingBox.apply {
                    // sort() orders the edges so that width() and height() are not negative.
                    sort()
                }
                // CENTER scales uniformly and centers the image. For example, a 200x100 image in a
                // 100x100 box is scaled by 0.5 and shifted down by 25.
                val matrix = Matrix().apply {
                    setRectToRect(
                        RectF(
                            0F, 0F,
                            tmpStampBitmap!!.width.toFloat(),
                            tmpStampBitmap!!.height.toFloat()
                        ),
                        RectF(
                            0F, 0F,
                            bbox.width(),
                            bbox.height()
                        ),
                        Matrix.ScaleToFit.CENTER
                    )
                }
                annotation.internal.nativeResourceManager.setImageResource(
                    nativeAnnotation,
                    RectF(
                        0F, 0F,
                        tmpStampBitmap!!.width.toFloat(),
                        tmpStampBitmap!!.height.toFloat()
                    ),
                    matrix,
                    null,
                    provider
                )
            } else {
                annotation.internal.nativeResourceManager.setImageResource(
                    nativeAnnotation,
                    null,
                    null,
                    NativeImageScaleMode.SCALE_TO_FILL,
                    provider
                )
            }

            // The stored resource ID is read back rather than assumed. A null or empty ID counts
            // as failure, and the pending data and needsSyncingToCore are then left as they were,
            // so a later sync can try again.
            imageResourceId = annotation.internal.nativeResourceManager.findImageResource(nativeAnnotation)
            if (imageResourceId == null || imageResourceId!!.length == 0) {
                PdfLog.e(LOG_TAG, "Couldn't set annotation bitmap")
                return false
            }
            // The temporary bitmaps are cleared only after a successful write. From then on,
            // bitmap and hasBitmap go through imageResourceId.
            this.needsSyncingToCore = false
            tmpStampBitmap = null
            tmpCompressedStampBitmap = null
            return true
        }

        return false
    }

    companion object {
        const val MIME_TYPE_JPEG = "image/jpeg"
        private const val LOG_TAG = "PSPDF.AnnotBitmapRes"
    }
}
