/*
 * Binds Catalog rows in a RecyclerView list and routes their clicks to the
 * CatalogItemActionListener given to the constructor. The list code calls createViewHolder to
 * inflate item_catalog, then bindViewHolder, which hands each Catalog to ViewHolder.bind, while
 * areItemsTheSame and areContentsTheSame steer diffing. bind fills the title and subtitle,
 * composes action buttons into a ComposeView for typed catalogs, and wires the row and its
 * overflow icon. Row clicks, action buttons and the edit and delete menu items all reach the
 * listener through the outer listener property.
 */
package com.lanredor.android.ui.catalogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.list.ViewBinder
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import com.lanredor.android.utils.extensions.android.context
import com.lanredor.android.utils.extensions.android.getStringOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import listener.CatalogItemActionListener

/**
 * Fills in a catalog item and makes it respond to clicks.
 */
class CatalogItemViewBinder(private val mViewListener: CatalogItemActionListener) :
    ViewBinder<Catalog, CatalogItemViewBinder.ViewHolder>,
    CoroutineScope by MainScope() {

    /**
     * Rows match by id alone, so a catalog whose other fields changed keeps its row and is then
     * checked by areContentsTheSame.
     */
    override fun areItemsTheSame(oldItem: Catalog, newItem: Catalog) =
        (oldItem.id == newItem.id)

    /**
     * Uses Catalog's ==, so any difference that equality reports makes the row rebind.
     */
    override fun areContentsTheSame(oldItem: Catalog, newItem: Catalog) =
        (oldItem == newItem)

    override fun bindViewHolder(item: Catalog, holder: ViewHolder) {
        holder.bind(item)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the item view itself.
     */
    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_catalog, parent, false
            )
        )
    }

    /**
     * Inner so bind can pass the enclosing binder as this@CatalogItemViewBinder; each view is
     * looked up lazily on first access.
     */
    inner class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        private val titleView by findHolderViewLazy<TextView>(com.lanredor.ebiblio.R.id.tv_title)
        private val subtitleView by findHolderViewLazy<TextView>(R.id.tv_sub)
        private val moreView by findHolderViewLazy<ImageView>(R.id.iv_more)
        private val actionsView by findHolderViewLazy<ComposeView>(R.id.actions)

        fun bind(catalog: Catalog) {
            val type = catalog.catalogType
            // Reset on every bind so a recycled row opens the catalog it now shows, not one bound
            // earlier.
            itemView.setOnClickListener {
                onItemClick(this@CatalogItemViewBinder, catalog, it)
            }
            titleView.text = catalog.name
            subtitleView.run {
                /*
                 * Prefer a localized description, then the raw one; the href is shown only to editors
                 */
                val subtitle = catalog.description?.let { description ->
                    this@ViewHolder.context.resources.getIdentifier(
                        description,
                        "string",
                        this@ViewHolder.context.packageName
                    ).takeIf { it != 0 }?.let { id ->
                        this@ViewHolder.context.resources.getStringOrNull(id)
                    }
                } ?: catalog.description ?: catalog.takeIf {
                    // Example: a description with no matching string resource gives id 0, so the
                    // raw description is shown; with no description, the href appears only if
                    // canEdit is true, and otherwise the subtitle is null.
                    it.permissions.canEdit
                }?.let { item ->
                    item.href
                }
                // GONE removes the space when there is no subtitle, and the empty text keeps a
                // recycled row from showing an old one.
                visibility = if (subtitle != null) View.VISIBLE else View.GONE
                text = subtitle ?: ""
            }
            // Only catalogs with a type get action buttons; the else branch clears them.
            if(type != null) {
                actionsView.setContent {
                    val context = LocalContext.current
                    // remember keeps the loaded document across recompositions; it starts null, so
                    // the account button stays hidden until loading sets it.
                    val authDocument = remember {
                        mutableStateOf(null as AuthenticationDocument?)
                    }
                    // Keyed on catalog, so the load runs again when a different catalog is bound
                    // to this composition.
                    LaunchedEffect(catalog) {
                        authDocument.value = catalog.authenticationDocument(context)
                    }
                    PreviewHost {
                        Row(
                            modifier = Modifier.padding(
                                start = 0.dp,
                                top = AppTheme.topPadding,
                                end = 0.dp,
                                bottom = 0.dp
                            ),
                            horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing)) {
                            TextButton(
                                onClick = {
                                    listener.onOpenCatalog(catalog)
                                }
                            ) { stringResource(when(type) {
                                Catalog.Type.HTML -> R.string.view_in_chrome
                                Catalog.Type.OPDS1, Catalog.Type.OPDS2 -> R.string.browse
                            }).let { text ->
                                Text(
                                    text = text
                                )
                            } }
                            // The account button appears only after a non-null document has
                            // loaded, and it passes that same document to the listener.
                            authDocument.value?.let { authenticationDocument ->
                                TextButton(
                                    onClick = {
                                        listener.onAuthenticationRequired(catalog, authenticationDocument)
                                    },
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.AccountCircle,
                                        contentDescription = null
                                    )
                                }
                            }
                        }
                    }
                }
            } else {
                // Empty content replaces buttons a recycled row may have composed for an earlier
                // catalog.
                actionsView.setContent {}
            }
            moreView.run {
                // Shown for any catalog that is not read-only, even if both menu items are later
                // hidden.
                visibility =
                    if (!catalog.permissions.isReadonly) View.VISIBLE else View.GONE
                setOnClickListener {
                    onMoreClick(this@ViewHolder, catalog, this@CatalogItemViewBinder, it)
                }
            }
        }

        /**
         * Takes the same path as the Browse button, opening the catalog through the binder's
         * listener.
         */
        private fun onItemClick(
            viewBinder: CatalogItemViewBinder,
            catalog: Catalog,
            v: View
        ) {
            viewBinder.listener.onOpenCatalog(catalog)
        }

        private fun onMoreClick(
            holder: ViewHolder,
            catalog: Catalog,
            viewBinder: CatalogItemViewBinder,
            v: View
        ) {
            // Anchored to the overflow icon so the menu pops up beside it.
            val menu = PopupMenu(holder.context, holder.moreView)
            menu.menuInflater.inflate(R.menu.menu_catalog_more, menu.menu)
            // Edit and delete follow separate permissions, so the menu may show one, both or
            // neither.
            menu.menu.findItem(R.id.menu_edit).isVisible = catalog.permissions.canEdit
            menu.menu.findItem(R.id.menu_delete).isVisible = catalog.permissions.canDelete
            menu.setOnMenuItemClickListener { item ->
                onMenuItemClick(viewBinder, catalog, item)
            }
            menu.show()
        }

        private fun onMenuItemClick(
            viewBinder: CatalogItemViewBinder,
            catalog: Catalog,
            item: android.view.MenuItem
        ): Boolean {
            // Ids other than edit and delete fall through with no listener call.
            when (item.itemId) {
                R.id.menu_edit -> viewBinder.listener.onCatalogEdit(catalog)
                R.id.menu_delete -> viewBinder.listener.onCatalogDelete(catalog)
            }
            return false
        }
    }

    /**
     * The holder's handlers read the constructor listener through this property on the binder
     * passed to them.
     */
    val listener: CatalogItemActionListener
        get() = mViewListener
}
