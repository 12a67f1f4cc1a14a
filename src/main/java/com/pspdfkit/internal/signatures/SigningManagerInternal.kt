/*
 * Digitally signs a PDF signature form field and writes the result through the caller's output
 * data provider. One coroutine on the main dispatcher does the steps in order: license check,
 * certificate collection, native metadata (with optional LTV revocation data), native preparation
 * of the bytes to sign, signing those bytes, an optional network timestamp, PKCS#7 assembly, and
 * finally writing the signature into the field. Blocking native and network work is moved to IO
 * and awaited, so the steps stay sequential. Each failure surfaces as an exception that reaches
 * onFailure; success calls onSuccess.
 */
package com.pspdfkit.internal.signatures

import android.content.Context
import android.util.Base64
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.jni.NativeDigitalSignatureCreator
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.jni.NativePKCS7Creator
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.signatures.ltv.generateCertificateRevocationResponses
import com.pspdfkit.internal.signatures.timestamps.deserializeTimestampToken
import com.pspdfkit.internal.signatures.timestamps.executeNetworkCall
import com.pspdfkit.internal.signatures.timestamps.generateTempFile
import com.pspdfkit.internal.signatures.timestamps.generateTimestampRequest
import com.pspdfkit.internal.signatures.timestamps.writeRequestDataOnTempFile
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.toArrayList
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.SignerOptions
import com.pspdfkit.signatures.TrustedKeyStore
import com.pspdfkit.signatures.getX509Certificates
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.Signature
import java.security.SignatureException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal object SigningManagerInternal {

    /** Name of temporary file created to generate timestamp request */
    private const val tempFileName = "timestamp_request.tsq"

    /**
     * Throws when the license lacks the digital signatures feature; signDocument calls it inside
     * its try block, so an unlicensed call reaches onFailure instead of crashing.
     */
    internal fun checkDigitalSignatureLicense() {
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.DIGITAL_SIGNATURES)) {
            throw InvalidPSPDFKitLicenseException(
                "Signing form fields requires digital signature feature in your license!",
            )
        }
    }

    /**
     * Returns at once; the outcome arrives only through the callbacks, both invoked on the main
     * dispatcher. When customSigning is null, a private key from signerOptions signs the data
     * instead.
     */
    fun signDocument(
        context: Context,
        signerOptions: SignerOptions,
        customSigning: (suspend (data: ByteArray, hashAlgorithm: String) -> ByteArray)?,
        onFailure: (error: Throwable) -> Unit,
        onSuccess: () -> Unit,
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                checkDigitalSignatureLicense()
                // An explicit certificate list wins; when it is empty, the chain comes from
                // privateKeyEntry, and if that is also absent the run fails with a
                // RuntimeException.
                val certificatesArrayList = signerOptions.certificates.ifEmpty {
                    signerOptions.privateKeyEntry?.getX509Certificates() ?: run {
                        throw (RuntimeException("please provide either X509Certificate list or private key to proceed"))
                    }
                }

                val nativeCertificates = certificatesToNativeCertificates(certificatesArrayList.toArrayList(), true)
                val caCertificates = ArrayList<NativeX509Certificate>()

                // Only CA certificates feed the LTV trusted key store below; the full list is
                // still used for the creator and the PKCS#7.
                for (certificate in nativeCertificates) {
                    if (certificate.isCACertificate) {
                        caCertificates.add(certificate)
                    }
                }

                val metadata = metadataToNativeMetadata(
                    context,
                    signerOptions.metadata ?: DigitalSignatureMetadata(),
                ).apply {
                    type = typeToNativeType(signerOptions.type)

                    // If LTV is enabled, add the trusted key store.
                    if (signerOptions.enableLtv && caCertificates.isNotEmpty() &&
                        signerOptions.type == DigitalSignatureType.CADES
                    ) {
                        // This branch runs only when LTV is enabled, the chain contains at least
                        // one CA certificate and the type is CADES; otherwise the metadata carries
                        // no key store or revocation responses.
                        trustedKeyStore = TrustedKeyStore.toNativeKeystore()
                        trustedKeyStore.addCertificates(caCertificates.toArrayList())

                        val internalHttpRevocationResponses = CoroutineScope(Dispatchers.IO).async {
                            generateCertificateRevocationResponses(
                                signerOptions.signatureFormField.signatureInfo.document.asInternalDocument().nativeDocument,
                                nativeCertificates,
                                trustedKeyStore,
                            )
                        }.await()
                        httpRevocationResponses = internalHttpRevocationResponses
                    }
                }

                // Native results expose hasError, error and value; an error throws, while a null
                // value without an error ends the coroutine without calling either callback.
                val creator =
                    NativeDigitalSignatureCreator.create(
                        nativeCertificates.toArrayList(),
                        metadata,
                    ).also {
                        if (it.hasError) {
                            throw RuntimeException(it.error?.errorMessage)
                        }
                    }.value ?: return@launch

                // The same provider instance is used by prepareSignature, getDataToSign and
                // finishSignature, so all three operate on one output.
                val documentDataProvider = DataProviderShim(signerOptions.outputDataProvider)

                val formField = signerOptions.signatureFormField.internal.nativeFormField

                // prepareSignature must succeed before getDataToSign can return the bytes for the
                // field.
                val dataToSign = CoroutineScope(Dispatchers.IO).async {
                    creator.prepareSignature(formField, documentDataProvider).also {
                        if (it.hasError) {
                            throw RuntimeException(it.error?.errorMessage)
                        }
                    }

                    // Retrieve the document data to sign.
                    creator.getDataToSign(formField.name, documentDataProvider)
                        .also {
                            if (it.hasError) {
                                throw RuntimeException(it.error?.errorMessage)
                            }
                        }.value ?: throw RuntimeException("Data to sign is null")
                }.await()

                // This name is passed to a custom signer and also forms the JCA algorithm string;
                // for example, a name of SHA256 with an RSA key gives "SHA256withRSA".
                val algorithm = dataToSign.signerOptions.hashAlgorithm.name

                // Sign the document data using the user-provided signer, if any.
                val signature: ByteArray = customSigning?.let { signer ->
                    CoroutineScope(Dispatchers.IO).async {
                        signer(dataToSign.data, algorithm)
                    }.await()
                } ?: run {
                    // Use self-supplied key when exists instead of key in keystore.
                    val privateKey: PrivateKey =
                        signerOptions.privateKey ?: signerOptions.privateKeyEntry?.privateKey
                            ?: throw RuntimeException("Private key in needed for signing")

                    // An explicitly supplied privateKey takes precedence over the key held in
                    // privateKeyEntry; with neither, signing fails before this block.
                    try {
                        // Get an instance of the signature algorithm.
                        val signature =
                            Signature.getInstance("${algorithm}with${privateKey.algorithm}")
                        // JCA requires initSign, then update, then sign; the bytes returned by
                        // sign are the raw signature.
                        signature.initSign(privateKey)
                        signature.update(dataToSign.data)
                        signature.sign()
                    } catch (e: NoSuchAlgorithmException) {
                        // The checked JCA exceptions are wrapped with a message so the outer catch
                        // passes them to onFailure.
                        throw RuntimeException("No appropriate signature algorithm available.", e)
                    } catch (e: SignatureException) {
                        throw RuntimeException("Error while signing data.", e)
                    } catch (e: InvalidKeyException) {
                        throw RuntimeException("Error accessing private key.", e)
                    }
                }

                // A timestamp is fetched only when the metadata has timestampData; otherwise the
                // token is null and the PKCS#7 is built without one. The request is derived from
                // the signature, so this must follow signing.
                val timestampToken = CoroutineScope(Dispatchers.IO).async {
                    val timestampData = signerOptions.metadata?.timestampData ?: return@async null
                    val request = generateTimestampRequest(timestampData, signature)
                    val directory = context.cacheDir
                    // The request file lives in the cache directory under a fixed name, so every
                    // call writes to the same path.
                    val file = generateTempFile(tempFileName, directory)
                    writeRequestDataOnTempFile(request, file)
                    val response = executeNetworkCall(request, file)
                    // The response body is Base64-encoded and handed to the native deserializer
                    // together with the HTTP status code.
                    val responseBase64 =
                        Base64.encode(response.body()?.bytes(), Base64.DEFAULT)
                            .toString(Charsets.UTF_8)
                    val timestampToken = deserializeTimestampToken(request, response.code(), responseBase64)
                        .also {
                            if (it.hasError) {
                                throw RuntimeException(it.error?.errorMessage)
                            }
                        }
                    timestampToken.value
                }.await()

                // The PKCS#7 combines the raw signature, the signed data, the certificate chain,
                // the optional timestamp token and the hash algorithm.
                val pkcs7CreationResult = NativePKCS7Creator.createSignature(
                    metadata.type,
                    signature,
                    dataToSign.data,
                    nativeCertificates.toArrayList(),
                    timestampToken,
                    dataToSign.signerOptions.hashAlgorithm,
                )

                if (pkcs7CreationResult.hasError) {
                    throw RuntimeException(pkcs7CreationResult.error?.errorMessage)
                }

                // Writing the PKCS#7 into the field completes the signature; a null PKCS#7 value
                // ends the run silently, as with the creator.
                creator.finishSignature(
                    formField.name,
                    pkcs7CreationResult.value ?: return@launch,
                    documentDataProvider,
                ).also {
                    if (it.hasError) {
                        throw RuntimeException(it.error?.errorMessage)
                    }
                }

                onSuccess()
            } catch (e: Exception) {
                // Every Exception from the steps above, including the license check and the
                // wrapped native errors, is delivered here on the main dispatcher.
                onFailure(e)
            }
        }
    }
}
