/*
 * Shows a publication passed in the Intent's extras as a vertical list of metadata rows, built
 * once in onCreate. A multi-type adapter picks a binder by each row's bean class: description
 * text, rows of link items whose taps open their OPDS link in OPDSActivity, and plain label-value
 * rows. The rows come from items, which leaves out missing fields and empty groups. start is the
 * way in: it puts the publication into the extras this screen reads.
 */
package com.lanredor.android.ui.opds

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ActivityOpdsBookMetadataBinding
import com.lanredor.android.R
import com.lanredor.android.bean.BookMetadataDescriptionBean
import com.lanredor.android.bean.BookMetadataItemBean
import com.lanredor.android.bean.BookMetadataItemForLinkBean
import com.lanredor.android.bean.LinkItem
import com.lanredor.android.ui.list.MultiTypeListAdapter
import com.lanredor.android.utils.OPDSUtilities
import org.readium.r2.shared.extensions.getPublicationOrNull
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Publication

/**
 * All of a catalogue publication's metadata: its description, then its contributors, series and
 * subjects (each leading to its feed when it has one), then its other facts.
 */
class OPDSBookMetadataActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityOpdsBookMetadataBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without a publication in the extras, the screen closes at once, after the content view
        // is set but before any list is built.
        val publication = intent.extras?.getPublicationOrNull() ?: return finish()
        title = publication.metadata.title
        val adapter = MultiTypeListAdapter.create {
            addViewBinderFor(BookMetadataDescriptionBean::class.java, DescriptionAdapter(this@OPDSBookMetadataActivity))
            addViewBinderFor(BookMetadataItemForLinkBean::class.java, LinkMetadataAdapter(this@OPDSBookMetadataActivity, object : LinkMetadataAdapter.OnLinkClickListener {
                override fun onLinkClick(linkItem: LinkItem) {
                    // An item without an OPDS link does nothing when tapped.
                    linkItem.link?.let { OPDSActivity.openLink(this@OPDSBookMetadataActivity, it) }
                }
            }))
            addViewBinderFor(BookMetadataItemBean::class.java, BookMetadataAdapter(this@OPDSBookMetadataActivity))
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // The list is submitted once, and nothing here refreshes it.
        adapter.submitList(items(publication))
    }

    private fun items(publication: Publication): List<Any> {
        val metadata = publication.metadata
        val utilities = OPDSUtilities.getInstance(this)
        // Maps contributors to link items holding their name, the OPDS link found among their
        // links, and their position; authors, series and publishers all go through it.
        fun links(contributors: List<Contributor>) = contributors.map { LinkItem(it.name, utilities.findOpdsLink(it.links), it.position) }
        // A group with no entries yields null, so listOfNotNull drops the whole row rather than
        // showing a heading with nothing under it.
        fun row(titleId: Int, items: List<LinkItem>) = items.takeIf { it.isNotEmpty() }?.let { BookMetadataItemForLinkBean(getString(titleId), it) }
        // This order is the display order: description first, then the four link rows, then
        // languages, page count and identifier. For example, two authors and no series give one
        // Authors row holding two items, and no Series row.
        return listOfNotNull(
            metadata.description?.let { BookMetadataDescriptionBean(it) },
            row(R.string.authors, links(metadata.authors)),
            row(R.string.series, links(metadata.belongsToSeries)),
            row(R.string.publishers, links(metadata.publishers)),
            row(R.string.subjects, metadata.subjects.map { LinkItem(it.name, utilities.findOpdsLink(it.links)) }),
            utilities.joinLanguages(this, metadata.languages)?.let { BookMetadataItemBean(getString(R.string.languages), it) },
            metadata.numberOfPages?.let { BookMetadataItemBean(getString(R.string.numberofpages), it.toString()) },
            metadata.identifier?.let { BookMetadataItemBean(getString(R.string.identifier), it) },
        )
    }

    companion object {
        /**
         * The publication travels in the extras through putPublication, which matches the
         * getPublicationOrNull read in onCreate.
         */
        fun start(context: Context, publication: Publication) {
            context.startActivity(
                Intent(context, OPDSBookMetadataActivity::class.java)
                    .putExtras(Bundle().apply { putPublication(publication) })
            )
        }
    }
}
