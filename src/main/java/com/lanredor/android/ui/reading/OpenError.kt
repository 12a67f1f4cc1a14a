/*
 * Lists the failures that can occur when opening a publication for reading, as a sealed hierarchy
 * of UserError values. Each case holds a developer-facing message and, optionally, an underlying
 * Readium error. userMessage converts each case into a localized ErrorMessage. Opening passes on
 * its cause's own message, Restricted tries an LCP-specific message first, and the remaining cases
 * map to fixed string resources. The hierarchy is sealed, so the when in userMessage must stay
 * exhaustive, and any new subclass needs a branch there.
 */
package com.lanredor.android.ui.reading

import com.lanredor.android.R
import com.lanredor.android.utils.ErrorMessage
import com.lanredor.android.utils.ReadiumService
import com.lanredor.android.utils.error.UserError
import com.lanredor.android.utils.extensions.readium.toErrorMessageOrNull
import org.readium.navigator.media.audio.AudioNavigatorFactory
import org.readium.r2.lcp.LcpError
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Error

sealed class OpenError(
    override val message: String,
    override open val cause: Error? = null,
) : UserError {

    class NotFoundInDatabase(val id: Int) :
        OpenError(message = "Publication with ID $id not found in the database")

    class Opening(override val cause: ReadiumService.OpenError) :
        OpenError("Error opening the publication with Readium", cause)

    class AudioEngine(
        override val cause: AudioNavigatorFactory.Error,
    ) :
        OpenError(message = "Cannot initialize AudioEngine.")

    class InvalidPublication(cause: org.readium.r2.shared.util.Error?) :
        OpenError(message = "Invalid Publication", cause = cause)

    class ProfilesNotSupported(val profiles: Set<Publication.Profile>) :
        OpenError(message = "Cannot open a publication with profiles: $profiles")

    class Restricted(cause: org.readium.r2.shared.util.Error?) :
        OpenError(message = "The publication is protected with a DRM and not unlocked", cause = cause)

    object AcsProtected :
        OpenError(message = "The publication is protected with ACS")

    object Expired :
        OpenError(message = "The book has expired")

    /**
     * Restricted falls back to the generic forbidden message when its cause is not an LcpError or
     * when the LCP conversion returns null.
     */
    override val userMessage: ErrorMessage
        get() = when (this) {
            is Opening -> cause.userMessage
            is NotFoundInDatabase -> ErrorMessage(R.string.unknown_error)
            is AudioEngine -> ErrorMessage(R.string.unknown_error)
            is InvalidPublication -> ErrorMessage(R.string.invalid_publication)
            is ProfilesNotSupported -> ErrorMessage(R.string.readium_shared_publication_opening_exception_unsupported_format)
            // AcsProtected and Expired are singleton objects, so they are matched by equality
            // rather than by an is check.
            AcsProtected -> ErrorMessage(R.string.open_adobe_file_error)
            is Restricted -> (cause as? LcpError)?.toErrorMessageOrNull()
                ?: ErrorMessage(R.string.readium_shared_publication_opening_exception_forbidden)
            Expired -> ErrorMessage(R.string.book_has_expired)
        }
}
