/*
 * Lets DiffUtil match registry entries by catalog link href, and treats a matched entry as
 * unchanged only when all its data-class properties are equal.
 */
package com.lanredor.android.ui.catalogs

import androidx.recyclerview.widget.DiffUtil

class RegistryCatalogDiffCallback : DiffUtil.ItemCallback<RegistryCatalog>() {

    override fun areItemsTheSame(oldItem: RegistryCatalog, newItem: RegistryCatalog): Boolean =
        oldItem.catalogLink.href == newItem.catalogLink.href

    override fun areContentsTheSame(oldItem: RegistryCatalog, newItem: RegistryCatalog): Boolean =
        oldItem == newItem
}
