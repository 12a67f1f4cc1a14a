/*
 * Presents stored authentications: it removes one, streams the list from the database, and loads
 * the bookshelf feed behind one. Bookshelf loading fetches the authentication document from the
 * stored identifier, picks a shelf link, fetches it with an OPDSClient and hands the feed to the
 * view. Each failure is logged with Timber and reported through onLoadFailed. Coroutines run in a
 * MainScope that the class delegates to.
 */
package com.lanredor.android.presenter.impl

import android.content.Context
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.ui.opds.OPDSClient
import com.lanredor.android.ui.opds.auth.AuthenticationCredentialsDao
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import contract.AuthenticationContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.mediatype.MediaType
import shinetechzz.com.vcleaders.presenter.base.BasePresenter
import timber.log.Timber

class AuthenticationPresenterImpl : BasePresenter<AuthenticationContract.AccountActionListener>(), AuthenticationContract.Presenter,
    CoroutineScope by MainScope() {

    override fun onAuthenticationSelected(context: Context, authentication: Authentication) {

    }

    override suspend fun deleteAuthentication(
        context: Context,
        authentication: Authentication
    ) {

        // Credentials are deleted before the stored row, so if credential deletion throws, the row
        // stays and the view gets onLoadFailed instead of onAuthenticationDeleted.
        try {
            AuthenticationCredentialsDao(context)
                .deleteCredentials(authentication.identifier)
            authentication.deleteSelf(context)
            getView()?.onAuthenticationDeleted(authentication)
        } catch (e: Exception) {
            Timber.e(e)
            getView()?.onLoadFailed()
        }

    }

    /**
     * The DAO flow is returned as is, so collectors get each database change to the authentication
     * table.
     */
    override fun observeAuthentications(context: Context): Flow<List<Authentication>> {
        return CantookDatabase.getInstance(context).authenticationDao().observeAll()
    }

    override suspend fun getBookShelfBooks(
        context: Context,
        authentication: Authentication
    ) {

        // The stored identifier doubles as the URL of the authentication document.
        val authUrl = authentication.identifier
        try {
            // getOrThrow turns a failed document load into an exception, so it reaches the catch
            // below and the view gets onLoadFailed.
            val document = AuthenticationDocument.load(context, authUrl).getOrThrow()
            // Only an OPDS 2 shelf link can be fetched; without one the view gets an error
            val data = document.links
                .firstOrNull { link ->
                    link.rels.contains("http://opds-spec.org/shelf") &&
                            link.mediaType.matches(MediaType.OPDS2)
                }
                ?.let {
                    // fetchShelfFeed returns Unit, so data is non-null whenever a matching link
                    // exists, even if the fetch fails; that failure is reported inside
                    // fetchShelfFeed.
                    fetchShelfFeed(context, it, authentication.title)
                }
            if (data == null) getView()?.onLoadFailed()

        } catch (e: Exception) {
            Timber.e(e)
            getView()?.onLoadFailed()
        }
    }

    private suspend fun fetchShelfFeed(context: Context, link: Link, title: String) {
        // A new client is built on each call, with user interaction allowed and no catalog
        // attached.
        val client = OPDSClient(context, allowUserInteraction = true, catalogId = null)
        val result = client.fetchLink(link = link)
        // Success and failure are checked separately, and the view hears of exactly one outcome,
        // either onFeedLoaded with the shelf title or onLoadFailed.
        if (result.isSuccess) {
            val shelfFeed = result.getOrThrow()
            getView()?.onFeedLoaded(shelfFeed, link, title)
        }
        if (result.isFailure) {
            val e = result.exceptionOrNull()!!
            Timber.e(e)
            getView()?.onLoadFailed()
        }
    }

}
