/*
 * Shows a list of RegistryCatalog entries in a RecyclerView, one row per entry with its title and
 * an icon marking whether it is already added. ListAdapter diffs each submitted list with
 * RegistryCatalogDiffCallback. onCreateViewHolder builds rows through the holder's factory, and
 * onBindViewHolder fills them and passes taps to the callback given to the constructor.
 */
package com.lanredor.android.ui.catalogs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CatalogRegistryItemBinding
import com.lanredor.android.R

class CatalogItemAdapter(
    private val onClick: (RegistryCatalog) -> Unit
) : ListAdapter<RegistryCatalog, CatalogItemAdapter.CatalogItemViewHolder>(RegistryCatalogDiffCallback()) {

    override fun onBindViewHolder(holder: CatalogItemViewHolder, position: Int) {
        holder.bind(getItem(position), onClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatalogItemViewHolder {
        return CatalogItemViewHolder.create(parent)
    }

    class CatalogItemViewHolder private constructor(val binding: CatalogRegistryItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: RegistryCatalog, onClick: (RegistryCatalog) -> Unit) {
            binding.title.text = item.title
            binding.icon.setImageResource(
                if (item.isAlreadyAdded) R.drawable.ic_done else R.drawable.ic_add
            )
            // The listener is replaced on every bind, so a recycled row reports the item it now
            // shows, not one it showed before.
            binding.root.setOnClickListener {
                onClick(item)
            }
        }

        companion object {

            fun create(parent: ViewGroup): CatalogItemViewHolder {
                // The row is inflated with attachToParent false because RecyclerView attaches the
                // view itself.
                val binding = CatalogRegistryItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                return CatalogItemViewHolder(binding)
            }
        }
    }

}
