/*
 * Bridges JavaScript requests from a PDF document to a PdfFragment: importing a push-button icon
 * from a picked image, opening URLs, mailing a flattened copy, reading and changing the page, and
 * showing alerts. Icon import runs in two stages: importButtonIcon loads the widget annotation
 * asynchronously, stores it with its form element, and starts an intent chooser whose listener
 * decodes the chosen image and writes it into the button. Every Rx subscription goes into one
 * CompositeDisposable, which onDestroy disposes, so pending loads and decodes stop with the
 * fragment.
 */
package com.pspdfkit.internal.ui.javascript

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.view.KeyEvent
import com.pspdfkit.R
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.annotations.actions.UriAction
import com.pspdfkit.document.image.BitmapUtils
import com.pspdfkit.document.image.ImagePicker
import com.pspdfkit.document.processor.PdfProcessorTask
import com.pspdfkit.document.sharing.DocumentSharingManager
import com.pspdfkit.document.sharing.SharingOptions
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.document.image.IntentChooserPickerHolder
import com.pspdfkit.internal.document.javascript.JsAlertResult
import com.pspdfkit.internal.document.javascript.JsMailParams
import com.pspdfkit.internal.document.javascript.JsPlatformDelegate
import com.pspdfkit.internal.document.javascript.JsPrintParams
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Implementation of [JsPlatformDelegate] for [PdfFragment].
 *
 */
internal open class PdfFragmentJsPlatformDelegate(
    val fragment: PdfFragment
) : JsPlatformDelegate {

    /**
     * Collects the subscriptions from importButtonIcon and the image-picked listener. Once it is
     * disposed, RxJava disposes any later add immediately.
     */
    private val disposables = CompositeDisposable()

    /**
     * Holds the button and widget of an import in progress. They are set on the main thread once
     * the annotation is found, and cleared when the picker reports a pick, a cancellation or an
     * error.
     */
    private var importButtonIconFormElement: PushButtonFormElement? = null
    private var importButtonIconWidgetAnnotation: WidgetAnnotation? = null
    /**
     * Holds the picker created for the latest import. Each successful lookup replaces it.
     */
    private var intentChooserPickerHolder: IntentChooserPickerHolder? = null

    private fun finishImportButtonIconAction() {
        importButtonIconFormElement = null
        importButtonIconWidgetAnnotation = null
    }

    /**
     * Handles the reception of the imported image returned by [IntentChooserImagePickerFragment.OnImagePickedListener].
     * Once the bitmap has been decoded, the temporary image file is deleted.
     */
    private fun getImagePickedListener(
        context: Context,
        formElement: PushButtonFormElement,
        widgetAnnotation: WidgetAnnotation
    ) =
        object : IntentChooserImagePickerFragment.OnImagePickedListener {

            // Clears the pending state before decoding, so the stored references are dropped even
            // if decoding fails. The callbacks below use the formElement and widgetAnnotation
            // captured by this listener instead.
            override fun onImagePicked(imageUri: Uri) {
                finishImportButtonIconAction()

                // Decode the bitmap and update the icon.
                val disposable = BitmapUtils.decodeBitmapAsync(context, imageUri)
                    .doFinally { ImagePicker.deleteTemporaryFile(context, imageUri) }
                    .subscribe(
                        {
                            // Runs only on successful decoding. Through doFinally, the temporary
                            // image file is deleted on success, error or disposal alike.
                            formElement.setBitmap(it)
                            fragment.notifyAnnotationHasChanged(widgetAnnotation)
                        },
                        { throwable ->
                            PdfLog.e(TAG, throwable, "Can't import button icon: Bitmap decoding failed.")
                        }
                    )

                disposables.add(disposable)
            }

            override fun onImagePickerCancelled() {
                finishImportButtonIconAction()
            }

            override fun onImagePickerUnknownError() {
                finishImportButtonIconAction()
            }

            override fun onCameraPermissionDeclined(showMessage: Boolean) {
                // No need to handle this here.
            }
        }

    /**
     * Lets the user pick an image that is then set as the icon of the push button
     * belonging to the given widget annotation.
     *
     * @return `true` if the icon import was started, `false` otherwise.
     */
    override fun importButtonIcon(pageIndex: Int, objectNumber: Int): Boolean {
        // Without the ACRO_FORMS license feature, the action is refused up front and no annotation
        // is loaded.
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ACRO_FORMS)) {
            return false
        }

        // A fragment without a document or without a context also yields false.
        val document = fragment.document ?: return false
        val context = fragment.context ?: return false

        // The result is handled on the main thread, where the fragment manager is used and the
        // pending fields are written.
        val disposable = document.annotationProvider.getAnnotationAsync(pageIndex, objectNumber)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A non-widget annotation is ignored silently, while a widget that isn't a push
                // button is logged. In both cases the method has already returned true.
                if (it !is WidgetAnnotation) {
                    return@subscribe
                }

                val formElement = it.formElement
                if (formElement !is PushButtonFormElement) {
                    PdfLog.e(TAG, "Can't import button icon: importButtonIcon action works only on push buttons.")
                    return@subscribe
                }

                importButtonIconWidgetAnnotation = it
                importButtonIconFormElement = formElement
                intentChooserPickerHolder = IntentChooserPickerHolder(fragment.parentFragmentManager)
                intentChooserPickerHolder?.setOnImagePickedListener(getImagePickedListener(context, formElement, it))
                intentChooserPickerHolder?.startIntentChooser()
            }

        disposables.add(disposable)

        // True means only that the lookup started. For example, an objectNumber that resolves to a
        // text annotation still returns true here.
        return true
    }

    override fun launchUrl(url: String): Boolean {
        fragment.executeAction(UriAction(url))
        return true
    }

    override fun mailDocument(jsMailParams: JsMailParams): Boolean {
        val document = fragment.document
        val activity = fragment.activity

        // Share the flattened document through the mail sharing controller.
        if (document != null && activity != null) {
            // The document is shared with its annotations flattened (FLATTEN mode), through a
            // controller built from the JavaScript mail parameters.
            DocumentSharingManager.shareDocument(
                MailToDocumentSharingController(activity, jsMailParams),
                document,
                SharingOptions(PdfProcessorTask.AnnotationProcessingMode.FLATTEN)
            )
            return true
        }

        // Reached when the fragment has no document or is not attached to an activity.
        return false
    }

    /**
     * Passes the fragment's page index through as is, with no conversion.
     */
    override val pageNumber: Int
        get() = fragment.pageIndex

    override fun setPageNumber(pageIndex: Int): Boolean {
        fragment.setPageIndex(pageIndex, true)
        return true
    }

    override fun showAlert(title: String, message: String): JsAlertResult {
        // Returns OK as soon as the dialog is shown, without waiting for the user. CANCEL is
        // returned only when the fragment has no context.
        return if (fragment.context != null) {
            AlertDialog.Builder(fragment.context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                    LocalizationUtils.getString(fragment.requireContext(), R.string.pspdf__ok)
                ) { alertFragment, _ -> alertFragment.dismiss() }
                .setOnKeyListener { alertFragment, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter dismisses the dialog just as the OK button does. Returning true
                        // consumes the key, while other keys return false and get default
                        // handling.
                        alertFragment.dismiss()
                        true
                    } else {
                        false
                    }
                }
                .create()
                .apply { show() }
            JsAlertResult.OK
        } else {
            JsAlertResult.CANCEL
        }
    }

    override fun printDocument(params: JsPrintParams): Boolean {
        return super.printDocument(params)
    }

    /**
     * Must be called from [PdfFragment.onDestroy].
     */
    fun onDestroy() {
        // Cancels pending annotation loads and bitmap decodes. Because later adds are disposed at
        // once, no icon import can complete after this call.
        disposables.dispose()
    }

    /**
     * Must be called from [PdfFragment.onResume].
     */
    fun onResume() {
        Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ACRO_FORMS)
    }

    companion object {

        /**
         * Log tag for errors raised during icon import.
         */
        private const val TAG = "PSPDF.PdfFragJsPlatDel"
    }
}
