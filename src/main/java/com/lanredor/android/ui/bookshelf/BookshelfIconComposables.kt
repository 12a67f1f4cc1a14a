/*
 * Supplies search and filter icon lambdas drawn from drawable resources, for icon slots such as a
 * search field or toolbar; both use a null content description, so accessibility services treat
 * them as decorative.
 */
package com.lanredor.android.ui.bookshelf

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.lanredor.android.R

object BookshelfIconComposables {
    val searchIconLambda: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_search_24),
            contentDescription = null
        )
    }
    val filterIconLambda: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_menu_filter),
            contentDescription = null
        )
    }
}
