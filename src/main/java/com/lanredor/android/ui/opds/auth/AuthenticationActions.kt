package com.lanredor.android.ui.opds.auth

import android.content.Context
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.dao.AuthenticationDao
import org.readium.r2.shared.UserException
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpException

// What a stored authentication does through the sign-in classes of this package, kept here so
// that the database package does not depend on them.

suspend fun Authentication.authenticate(
    context: Context,
    allowUserInteraction: Boolean = true
): Try<Authenticator.Output, UserException> {
    // Authenticator is given the row id, which stays 0 until Room assigns it on insert.
    return Authenticator(id, allowUserInteraction = allowUserInteraction).start(context)
}

suspend fun Authentication.fetchDocument(context: Context): Try<AuthenticationDocument, HttpException> {
    return AuthenticationDocument.fetch(context, identifier)
}

suspend fun Authentication.isAuthenticated(context: Context): Boolean {
    // Checks that credentials (a token, or a basic login) are stored for this identifier. It does
    // not check that they are still valid.
    return AuthenticationCredentialsDao(context).loadCredentials(identifier) != null
}

/**
 * A blank title never overwrites the stored one.
 */
suspend fun AuthenticationDao.saveDocumentIfNotEmpty(document: AuthenticationDocument) {
    if (document.title.isNotBlank()) {
        // The query's title check skips the write when the title is unchanged, so observers
        // are not notified for nothing.
        updateTitle(document.title, document.id)
    }
}
