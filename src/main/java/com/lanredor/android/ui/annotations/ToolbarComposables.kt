/*
 * Holds composable lambdas for toolbar icons: a filter icon from a drawable resource and the
 * standard more-options icon.
 */
package com.lanredor.android.ui.annotations

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.lanredor.android.R

object ToolbarComposables {
	/**
	 * contentDescription is null on both icons, so Compose treats them as decorative.
	 */
	val filterIconLambda: @Composable () -> Unit = {
		Icon(
			painter = painterResource(R.drawable.ic_menu_filter),
			contentDescription = null
		)
	}

	val menuIconLambda: @Composable () -> Unit = {
		Icon(Icons.Filled.MoreVert, contentDescription = null)
	}
}
