/*
 * Declares what the accounts screen and its presenter offer each other. The presenter lists,
 * selects and deletes stored Authentication records and fetches an account's bookshelf; the
 * screen's AccountActionListener hears the loaded feed, deletions, selections, and the load's
 * start, end and failure.
 */
package contract

import android.content.Context
import com.lanredor.android.data.database.bean.Authentication
import kotlinx.coroutines.flow.Flow
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Link

/** The accounts screens and their presenter. */
interface AuthenticationContract {

    interface AccountActionListener {
        /** The account's bookshelf feed was fetched from [moreLink]. */
        fun onFeedLoaded(data: ParseData?, moreLink: Link, title: String)

        fun onAuthenticationDeleted(authentication: Authentication)

        fun onAccountSelected(authentication: Authentication)

        fun onLoadStarted()

        fun onLoadCompleted()

        fun onLoadFailed()

        fun onRetry()
    }

    interface Presenter {
        fun onAuthenticationSelected(context: Context, authentication: Authentication)

        /**
         * These calls suspend, so callers must make them from a coroutine.
         */
        suspend fun deleteAuthentication(context: Context, authentication: Authentication)

        fun observeAuthentications(context: Context): Flow<List<Authentication>>

        suspend fun getBookShelfBooks(context: Context, authentication: Authentication)
    }
}
