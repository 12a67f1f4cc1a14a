/*
 * Binds UserProfileInfo items into rows of the item_user_profile_info layout for a list built on
 * LayoutViewBinder. The binder creates a ProfileInfoViewHolder for each inflated row view and
 * passes each item to its bind method. That method fills in the title, name and email, then shows
 * or hides the loans and holds rows.
 */
package com.lanredor.android.ui.setting

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.ProfileBean
import com.lanredor.android.ui.list.LayoutViewBinder
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import com.lanredor.android.utils.extensions.android.getString

class ProfileInfoAdapter() : LayoutViewBinder<UserProfileInfo, ProfileInfoAdapter.ProfileInfoViewHolder>(
    R.layout.item_user_profile_info) {

    /**
     * Both checks use equals, so an item whose fields change is no longer treated as the same item
     * as before.
     */
    override fun areItemsTheSame(oldItem: UserProfileInfo, newItem: UserProfileInfo): Boolean =
        oldItem == newItem

    override fun areContentsTheSame(oldItem: UserProfileInfo, newItem: UserProfileInfo): Boolean =
        oldItem == newItem

    override fun bindViewHolder(item: UserProfileInfo, holder: ProfileInfoViewHolder) {
        holder.bind(item)
    }

    override fun createHolder(view: View): ProfileInfoViewHolder =
        ProfileInfoViewHolder(view)

    inner class ProfileInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView by findHolderViewLazy(com.lanredor.ebiblio.R.id.tv_title)
        private val nameView: TextView by findHolderViewLazy(R.id.tv_name)
        private val emailView: TextView  by findHolderViewLazy(R.id.tv_email)
        private val loansView: TextView  by findHolderViewLazy(R.id.tv_loans)
        private val holdsView: TextView  by findHolderViewLazy(R.id.tv_holds)

        private val loansLayout: View  by findHolderViewLazy(R.id.ll_loans)
        private val holdsLayout: View  by findHolderViewLazy(R.id.ll_holds)

        fun bind(item: UserProfileInfo) {

            titleView.text = item.title
            nameView.text = item.profile.name
            emailView.text = item.profile.email
            // A null holds summary hides the whole row. Otherwise available and then total fill
            // the xofyavailable string's format arguments. Visibility is set in both branches
            // because a reused holder may still show the state of a previous item.
            item.profile.holds?.let {
                holdsLayout.visibility = View.VISIBLE
                holdsView.text = String.format(getString(R.string.xofyavailable), it.available, it.total)
            } ?: run { holdsLayout.visibility = View.GONE }

            // Loans follow the same rule as holds, each independently, so a profile can show
            // either row, both or neither.
            item.profile.loans?.let {
                loansLayout.visibility = View.VISIBLE
                loansView.text = String.format(getString(R.string.xofyavailable), it.available, it.total)
            } ?: run { loansLayout.visibility = View.GONE }
        }
    }
}
