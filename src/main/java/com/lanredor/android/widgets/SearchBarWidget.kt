/*
 * Renders a single-line, rounded search field that keeps its own query text and reports each edit
 * to the caller. Every keystroke updates the remembered query and then calls onQueryChange. The
 * clear button resets both. SearchBarPreview shows the field with a callback that discards every
 * query.
 */
package com.lanredor.android.widgets

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.IconButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lanredor.android.ui.AppTheme

@Composable
fun SearchBarPreview() {
    SearchBar {}
}

@Composable
fun SearchBar(onQueryChange: (String) -> Unit) {
    // Starts empty and is owned here, so callers cannot set the text. It is kept across
    // recompositions by remember.
    var query by remember { mutableStateOf("") }

    // Local state is set before the callback, so the field shows the new text whatever the
    // callback does. Transparent indicators hide the underline inside the rounded clip.
    TextField(
        value = query,
        onValueChange = {
            query = it
            onQueryChange(it)
        },
        modifier = Modifier
            .padding(AppTheme.innerPadding())
            .fillMaxWidth()
            .clip(RoundedCornerShape(50.dp)),
        leadingIcon = SearchFieldComposables.searchIconContent,
        trailingIcon = {
            if (query.isNotEmpty()) {
                // Appears only while the query is non-empty. A click clears the local text and
                // sends "" so listeners see the reset.
                IconButton(
                    onClick = {
                        query = ""
                        onQueryChange("")
                    },
                    content = SearchFieldComposables.clearIconContent,
                )
            }
        },
        singleLine = true,
        colors = TextFieldDefaults.textFieldColors(
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent,
        )
    )
}
