/*
 * Builds serializable bookshelf models that pair OPDS feed publications with any matching local
 * database rows. fromParseData and fromGroup each pick a list of publications and pass it to
 * fromEntries, which looks up every entry by its self link before building the model. fromLink
 * instead creates a model that holds no publications yet, only the links to load them from. The
 * constructor is private, so every instance comes from these companion factories.
 */
package com.lanredor.android.bean

import android.content.Context
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.ui.opds.OpdsPublication
import com.lanredor.android.utils.extensions.readium.selfLink
import java.io.Serializable
import java.util.UUID
import org.readium.r2.shared.opds.Group
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

data class OPDSBookshelfModel private constructor(
    val title: String,
    val publications: List<OpdsPublication> = emptyList(),
    val moreLink: Link? = null,
    val retryLink: Link? = null,
    val authenticationDocument: AuthenticationDocument? = null,
    val blockType: BlockType? = null
) : Serializable {


    enum class BlockType {
        BOOKSHELF, LOAN_HISTORY, WISHLIST
    }

    /**
     * Computed on every read: a non-empty retry href wins, then a non-empty more href; if both are
     * missing or empty, each read returns a new random UUID, so the id is not stable in that case.
     */
    val id: String
        get() = retryLink?.href?.ifEmpty { null }
            ?: moreLink?.href?.ifEmpty { null }
            ?: UUID.randomUUID().toString()

    companion object {

        suspend fun fromParseData(
            context: Context,
            parseData: ParseData,
            title: String,
            moreLink: Link?,
            retryLink: Link? = moreLink,
            authenticationDocument: AuthenticationDocument? = null
        ): OPDSBookshelfModel {

            // Uses the feed's top-level publications when there are any. Otherwise it flattens the
            // publications of every group, skipping null groups. With no feed, or with empty
            // publications and no groups, the list is empty.
            val entries =
                parseData.feed?.publications?.takeIf { it.isNotEmpty() }
                    ?: parseData.feed?.groups?.flatMap { it?.publications ?: emptyList() }
                    ?: emptyList()
            return fromEntries(
                context,
                entries,
                title,
                moreLink,
                retryLink,
                authenticationDocument
            )
        }

        suspend fun fromGroup(
            context: Context,
            group: Group,
            moreLink: Link?,
            retryLink: Link? = moreLink,
            authenticationDocument: AuthenticationDocument? = null,
            blockType: BlockType? = null
        ): OPDSBookshelfModel {
            // The group's metadata title becomes the bookshelf title.
            return fromEntries(
                context = context,
                entries = group.publications,
                title = group.metadata.title,
                moreLink = moreLink,
                retryLink = retryLink,
                authenticationDocument = authenticationDocument,
                blockType = blockType
            )
        }

        /**
         * Creates a model that holds only a link to load its content from; it has no publications yet.
         */
        fun fromLink(
            moreLink: Link,
            retryLink: Link? = moreLink,
            title: String,
            blockType: BlockType? = null
        ): OPDSBookshelfModel {
            // No authentication document is kept, and the id comes from the links unless their
            // hrefs are empty.
            return OPDSBookshelfModel(
                title = title,
                publications = emptyList(),
                moreLink = moreLink,
                retryLink = retryLink,
                authenticationDocument = null,
                blockType = blockType
            )
        }

        /**
         * Pairs each entry with its matching publication from the local database, if there is one.
         */
        suspend fun fromEntries(
            context: Context,
            entries: List<Publication>,
            title: String,
            moreLink: Link?,
            retryLink: Link? = moreLink,
            authenticationDocument: AuthenticationDocument? = null,
            blockType: BlockType? = null
        ): OPDSBookshelfModel {

            // The database instance is fetched again on every call.
            val publicationDao = CantookDatabase.getInstance(context).publicationDao()

            val opdsPublications = entries.map { publication ->
                val hrefSelfLink = publication.selfLink?.href

                // Check if publication exists in DB
                val dbPublication = if (hrefSelfLink != null) {
                    // Runs one suspending query per entry, one after another in entry order, and
                    // keeps only the first row returned.
                    publicationDao.getNonSamplePublications(hrefSelfLink).firstOrNull()
                } else {
                    // An entry without a self link href is never looked up, so its local value
                    // stays null.
                    null
                }

                OpdsPublication(
                    entry = publication,
                    local = dbPublication
                )
            }

            // Publications keep the same order as the entries.
            return OPDSBookshelfModel(
                title = title,
                publications = opdsPublications,
                moreLink = moreLink,
                retryLink = retryLink,
                authenticationDocument = authenticationDocument,
                blockType = blockType
            )
        }
    }
}
