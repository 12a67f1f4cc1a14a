package com.lanredor.android.utils.extensions.android

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The view [id] of the holder's item, looked up once, when first read. */
fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): Lazy<V> = lazy { itemView.findViewById<V>(id) }
