/*
 * Supplies the RecyclerView rows for a list of Authentication items: it inflates
 * item_account_manage, binds each item's title and sends row clicks to the ItemClickListener given
 * to the constructor. Diffing treats items as the same when they are equal by equals, and their
 * contents as the same when their ids match.
 */
package com.lanredor.android.ui.setting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.ui.list.ViewBinder
import com.lanredor.android.utils.extensions.android.findHolderViewLazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlin.coroutines.CoroutineContext

/**
 * 账户列表样式
 *
 */
class AuthenticationAdapter(private val linstener: ItemClickListener) :
    ViewBinder<Authentication, AuthenticationAdapter.ViewHolder>, CoroutineScope {
    private val scope = MainScope()

    /**
     * Delegates to MainScope, meaning the main dispatcher with a SupervisorJob.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun bindViewHolder(item: Authentication, holder: ViewHolder) {
        holder.bind(item)
    }

    override fun areItemsTheSame(oldItem: Authentication, newItem: Authentication): Boolean {
        return oldItem == newItem
    }

    /**
     * Only id is compared, so a change to any other field does not count as a content change.
     */
    override fun areContentsTheSame(oldItem: Authentication, newItem: Authentication): Boolean {
        return oldItem.id == newItem.id
    }

    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        // The view is inflated with attachToRoot false because RecyclerView attaches rows itself.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_account_manage, parent, false)
        )
    }

    interface ItemClickListener {
        fun onClick(authentication: Authentication)
    }

    /**
     * The holder is inner so its click handler can reach the adapter's listener through
     * getListener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView by findHolderViewLazy<ImageView>(R.id.iv_icon)

        /**
         * Resolved through com.lanredor.ebiblio.R rather than the R imported above;
         * item_account_manage must contain a view with this ID.
         */
        private val titleView: TextView by findHolderViewLazy<TextView>(com.lanredor.ebiblio.R.id.tv_title)

        private val subTitleView: TextView by findHolderViewLazy<TextView>(R.id.tv_subTitle)

        fun bind(data: Authentication) {
            titleView.text = data.title
            // The listener is set again on each bind, so a recycled holder reports the item it
            // shows now rather than an earlier one.
            itemView.setOnClickListener { view -> onItemClick(view, data) }
        }

        private fun onItemClick(view: View, authentication: Authentication) {
            getListener().onClick(authentication)
        }
    }

    fun getListener(): ItemClickListener {
        return linstener
    }
}
