package com.lanredor.android.bookshelf.import_

import com.lanredor.android.R
import com.lanredor.android.utils.ErrorMessage
import com.lanredor.android.utils.error.UserError
import com.lanredor.android.utils.extensions.readium.toErrorMessage
import org.readium.r2.lcp.LcpError
import org.readium.r2.shared.util.Error
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.http.HttpError
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Errors occurring during import of publications.
 */
sealed class ImportError(
    override val message: String,
    override val cause: Error? = null
) : UserError {

    /** Format of the publication is not supported. */
    class FormatNotSupported(
        val mediaType: MediaType? = null,
        cause: Error? = null
    ) : ImportError("Format not supported: $mediaType", cause)

    /** The URL is not supported. */
    class UrlNotSupported(
        val url: String,
        cause: Error? = null
    ) : ImportError("Url not supported: $url", cause)

    /**
     * Carries the id of the stored publication and has no cause, so callers can point at the
     * existing entry instead of importing again.
     */
    class PublicationAlreadyExists(
        val publicationId: Int
    ) : ImportError("The publication already exists in the database")

    /** An error occurred while trying to read publication data. */
    class Reading(
        override val cause: ReadError
    ) : ImportError("Failed to read data", cause)

    /** An error occurred while trying to acquire the publication. */
    class Downloading(
        override val cause: HttpError
    ) : ImportError("Download failed", cause)

    /** An error occurred while trying to import the publication. */
    class Database(cause: Error) : ImportError("Failed to import the publication", cause)

    /** An error occurred while trying to unlock an LCP publication. */
    class Lcp(
        override val cause: LcpError
    ) : ImportError("An LCP error occurred", cause)

    /**
     * The when is exhaustive over the sealed subclasses, so a new subclass needs a branch here.
     * Reading, Lcp and Downloading take their message from the cause; the others use a fixed
     * string resource.
     */
    override fun getUserMessage(): ErrorMessage =
        when (this) {
            is FormatNotSupported ->
                ErrorMessage(R.string.readium_shared_publication_opening_exception_unsupported_format)
            is UrlNotSupported ->
                ErrorMessage(R.string.url_open_error)
            is PublicationAlreadyExists ->
                ErrorMessage(R.string.publication_already_exists)
            is Database ->
                ErrorMessage(R.string.book_import_failed)
            is Reading -> cause.toErrorMessage()
            is Lcp -> cause.toErrorMessage()
            is Downloading -> cause.toErrorMessage()
        }
}
