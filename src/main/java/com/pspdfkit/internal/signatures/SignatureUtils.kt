package com.pspdfkit.internal.signatures

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.core.convertBiometricSignatureDataToNative
import com.pspdfkit.internal.core.hashAlgorithmToNativeHashAlgorithm
import com.pspdfkit.internal.core.signatureImageToNativeAnnotationAppearanceStream
import com.pspdfkit.internal.jni.NativeDigitalSignatureMetadata
import com.pspdfkit.internal.jni.NativeDigitalSignatureType
import com.pspdfkit.internal.jni.NativePublicKey
import com.pspdfkit.internal.jni.NativeSignatureAppearance
import com.pspdfkit.internal.jni.NativeSignatureAppearanceMode
import com.pspdfkit.internal.jni.NativeTimestampInformation
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.jni.NativeX509ParseOptions
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.PublicKey
import com.pspdfkit.signatures.SignatureAppearance
import com.pspdfkit.signatures.X509CertificateData
import com.pspdfkit.signatures.timestamp.TimestampInformation
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate
import java.util.EnumSet

/**
 * Returns a [NativeSignatureAppearanceMode] for a given [SignatureAppearanceMode].
 *
 * @param signatureAppearanceMode A [SignatureAppearanceMode].
 * @return A [NativeSignatureAppearanceMode].
 */
fun appearanceModeToNativeAppearanceMode(
    signatureAppearanceMode: SignatureAppearance.SignatureAppearanceMode
): NativeSignatureAppearanceMode = when (signatureAppearanceMode) {
    // This when has no else, so every new mode constant must be mapped here or this stops
    // compiling.
    SignatureAppearance.SignatureAppearanceMode.DESCRIPTION_ONLY -> NativeSignatureAppearanceMode.DESCRIPTION_ONLY
    SignatureAppearance.SignatureAppearanceMode.SIGNATURE_AND_DESCRIPTION -> NativeSignatureAppearanceMode.SIGNATURE_AND_DESCRIPTION
    SignatureAppearance.SignatureAppearanceMode.SIGNATURE_ONLY -> NativeSignatureAppearanceMode.SIGNATURE_ONLY
}

/**
 * Returns a [NativeX509Certificate] for a given [X509Certificate].
 *
 * @param certificate An [X509Certificate].
 * @param allowCaCertificates Whether or not CA certificates are allowed.
 * @return A [NativeX509Certificate].
 * @throws CertificateEncodingException
 */
@Throws(CertificateEncodingException::class)
fun certificateToNativeCertificate(certificate: X509Certificate, allowCaCertificates: Boolean): NativeX509Certificate {
    // One encoded certificate may parse into several native certificates. Only the first is
    // returned, and the rest are dropped.
    val nativeCertificates = certificateToNativeList(certificate, allowCaCertificates)
    if (nativeCertificates.isNotEmpty()) {
        return nativeCertificates[0]
    } else {
        // The native parse gave nothing back, for example a CA certificate while CA certificates
        // are not allowed.
        throw CertificateEncodingException("Couldn't convert certificate!")
    }
}

private fun certificateToNativeList(certificate: X509Certificate, allowCaCertificates: Boolean): List<NativeX509Certificate> {
    val options = if (allowCaCertificates) {
        EnumSet.of(NativeX509ParseOptions.ALLOWCACERTIFICATES)
    } else {
        // An empty option set makes the native parse reject CA certificates.
        EnumSet.noneOf(NativeX509ParseOptions::class.java)
    }

    // Reading encoded can itself throw CertificateEncodingException, which the callers declare.
    return NativeX509Certificate.createFromData(certificate.encoded, options)
}

/**
 * Returns a list of bundled [NativeX509Certificate] for a given [X509Certificate] list.
 *
 * @param certificates A list containing an [X509Certificate] list.
 * @param allowCaCertificates Whether or not CA certificates are allowed.
 * @return A list of [NativeX509Certificate].
 * @throws CertificateEncodingException
 */
@Throws(CertificateEncodingException::class)
fun certificatesToNativeCertificates(certificates: List<X509Certificate>, allowCaCertificates: Boolean): List<NativeX509Certificate> {
    val allCertificates = mutableListOf<NativeX509Certificate>()

    for (certificate in certificates) {
        // Results are flattened in input order. A certificate that yields nothing is skipped
        // without error, as long as another one yields something.
        allCertificates.addAll(certificateToNativeList(certificate, allowCaCertificates))
    }

    if (allCertificates.isNotEmpty()) {
        return allCertificates
    } else {
        // Thrown for an empty input list too, not only when parsing fails.
        throw CertificateEncodingException("Couldn't convert certificates!")
    }
}

/**
 * Returns the bounding box of the given lines in the coordinate-system supported by PDF.
 *
 * @return A [RectF] representing the bounding box of the lines.
 */
fun getBoundingBoxFromLines(lines: List<List<PointF>>): RectF {
    // The all-zero rect is the starting value for empty input. The checks below then widen it.
    var box = RectF()

    if (lines.isNotEmpty()) {
        var heightMax = 0f
        var widthMax = 0f

        lines.forEach { points ->
            points.forEach { point ->
                if (point.x > widthMax) {
                    widthMax = point.x
                }
                if (point.y > heightMax) {
                    heightMax = point.y
                }
            }
        }
        // PDF space has y growing upwards, so top holds the largest y and bottom is 0. The box is
        // always anchored at the origin, and negative coordinates never widen it because both
        // maxima start at 0. Example: points (3, 5) and (10, 2) give RectF(0, 5, 10, 0).
        box = RectF(0f, heightMax, widthMax, 0f)
    }

    // Ensure the box never has a zero width or height.
    if (box.width() == 0f) {
        box.right = 1f
    }
    if (box.height() == 0f) {
        // With bottom fixed at 0, raising top to 1 gives the unit height that PDF space expects.
        box.top = 1f
    }
    return box
}

/**
 * Returns the [NativeDigitalSignatureMetadata] for a given [DigitalSignatureMetadata].
 * Will only create default values if metadata is null.
 *
 * @param context Context for resolvers
 * @param digitalSignatureMetadata A [DigitalSignatureMetadata] object.
 * @return A [NativeDigitalSignatureMetadata].
 * @throws IOException
 */
@Throws(IOException::class)
fun metadataToNativeMetadata(context: Context, digitalSignatureMetadata: DigitalSignatureMetadata): NativeDigitalSignatureMetadata {
    val nativeSignatureMetadata = NativeDigitalSignatureMetadata.create()

    // Copying the parameters that aren't supposed to be null.
    val signatureAppearance = digitalSignatureMetadata.signatureAppearance ?: SignatureAppearance.Builder().build()
    val signatureAppearanceMode = signatureAppearance.signatureAppearanceMode
    val nativeSignatureAppearance = NativeSignatureAppearance
        .create(appearanceModeToNativeAppearanceMode(signatureAppearanceMode))
    nativeSignatureAppearance.setReuseExistingSignatureAppearanceStream(signatureAppearance.reuseExistingSignatureAppearanceStream())
    nativeSignatureAppearance.setShowSignatureReason(signatureAppearance.showSignatureReason())
    nativeSignatureAppearance.setShowSignDate(signatureAppearance.showSignDate())
    nativeSignatureAppearance.setShowSignerName(signatureAppearance.showSignerName())
    nativeSignatureAppearance.setShowWatermark(signatureAppearance.showWatermark())
    // A graphic or watermark is converted only when present. Otherwise the native appearance keeps
    // its own default.
    if (signatureAppearance.signatureGraphic != null) {
        nativeSignatureAppearance
            .setSignatureGraphic(
                signatureImageToNativeAnnotationAppearanceStream(
                    context,
                    signatureAppearance.signatureGraphic!!
                )
            )
    }
    if (signatureAppearance.signatureWatermark != null) {
        nativeSignatureAppearance
            .setSignatureWatermark(
                signatureImageToNativeAnnotationAppearanceStream(
                    context,
                    signatureAppearance.signatureWatermark!!
                )
            )
    }
    nativeSignatureMetadata.setAppearance(nativeSignatureAppearance)

    // Copying the parameters that may be null.
    if (digitalSignatureMetadata.estimatedSize != null) {
        // The size is narrowed with toInt() before it is passed on.
        nativeSignatureMetadata.setEstimatedSize(digitalSignatureMetadata.estimatedSize!!.toInt())
    }
    if (digitalSignatureMetadata.hashAlgorithm != null) {
        nativeSignatureMetadata.setHashAlgorithm(hashAlgorithmToNativeHashAlgorithm(digitalSignatureMetadata.hashAlgorithm!!))
    }
    if (digitalSignatureMetadata.reason != null) {
        nativeSignatureMetadata.setReason(digitalSignatureMetadata.reason)
    }
    if (digitalSignatureMetadata.location != null) {
        nativeSignatureMetadata.setLocation(digitalSignatureMetadata.location)
    }
    if (digitalSignatureMetadata.biometricData != null) {
        nativeSignatureMetadata.setBiometricProperties(
            convertBiometricSignatureDataToNative(
                digitalSignatureMetadata.biometricData!!
            )
        )
    }

    return nativeSignatureMetadata
}

/**
 * Returns a [PublicKey] for a given [NativePublicKey].
 *
 * @param publicKey A [NativePublicKey] as received from the native layer.
 * @return A [PublicKey] for the native [NativePublicKey]. Null if input is null.
 */
fun nativePublicKeyPublicKey(publicKey: NativePublicKey?): PublicKey? {
    return publicKey?.let {
        // This return exits the whole function from inside let. The result is the same as the let
        // value.
        return PublicKey(
            it.publicKeyScheme(),
            it.keyLength()
        )
    }
}

/**
 * Returns a [TimestampInformation] for a given [NativeTimestampInformation].
 *
 * @param timestampInformation A [NativeTimestampInformation] whose data you want converting.
 * @return [TimestampInformation] containing the data. Null if input is null.
 */
fun nativeTimestampInfoToTimestampInfo(timestampInformation: NativeTimestampInformation?): TimestampInformation? {
    return timestampInformation?.let {
        // The timestamp's signing certificate goes through the same conversion as any other
        // certificate.
        val signingCert = nativeX509CertificateToX509CertificateData(it.signingCertificate)
        TimestampInformation(signingCert, it.trustedDate)
    }
}

/**
 * Returns a [X509CertificateData] for a [NativeX509Certificate].
 *
 * @param nativeX509Certificate A [NativeX509Certificate].
 * @return A [X509CertificateData] for the given [NativeX509Certificate].
 */
fun nativeX509CertificateToX509CertificateData(nativeX509Certificate: NativeX509Certificate): X509CertificateData =
    X509CertificateData(
        nativePublicKeyPublicKey(nativeX509Certificate.getPublicKey()),
        nativeX509Certificate.issuerCN,
        nativeX509Certificate.issuerDN,
        nativeX509Certificate.subjectCN,
        nativeX509Certificate.subjectDN,
        String(nativeX509Certificate.serialNumber, StandardCharsets.UTF_8),
        nativeX509Certificate.isSelfSigned(),
        nativeX509Certificate.isCACertificate(),
        nativeX509Certificate.validFrom,
        nativeX509Certificate.validUntil
    )

/**
 * Returns a [NativeDigitalSignatureType] for a given [DigitalSignatureType].
 *
 * @param digitalSignatureType A [DigitalSignatureType].
 * @return A [NativeDigitalSignatureType].
 */
fun typeToNativeType(digitalSignatureType: DigitalSignatureType): NativeDigitalSignatureType =
    when (digitalSignatureType) {
        // This when has no else, so a new signature type must be mapped here as well.
        DigitalSignatureType.CADES -> NativeDigitalSignatureType.CADES
        DigitalSignatureType.BASIC -> NativeDigitalSignatureType.BASIC
    }
