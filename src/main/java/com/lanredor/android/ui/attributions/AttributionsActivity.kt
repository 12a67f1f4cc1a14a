package com.lanredor.android.ui.attributions

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.AnimatedPane
import androidx.compose.material3.adaptive.layout.SupportingPaneScaffold
import androidx.compose.material3.adaptive.layout.SupportingPaneScaffoldRole
import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator
import androidx.compose.material3.adaptive.navigation.rememberSupportingPaneScaffoldNavigator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.lanredor.android.utils.DebugLogger
import com.lanredor.android.utils.extensions.compose.AppText
import com.lanredor.android.widgets.ComposeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.InputStreamReader

class AttributionsActivity : ComposeActivity() {
    /**
     * Each constant names an HTML template under the attributions asset folder. Only the
     * constant's name is parcelled, and it is read back with valueOf, so a parcel holding a name
     * that no longer exists makes valueOf throw.
     */
    enum class ComponentLicense(val asset: String) : Parcelable {
        BSD_3("bsd-3.html"),
        OFL_1_1("ofl-1.1.html");

        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ComponentLicense> = object : Parcelable.Creator<ComponentLicense> {
                // The !! throws if the parcel holds a null string at this position.
                override fun createFromParcel(parcel: Parcel): ComponentLicense =
                    ComponentLicense.valueOf(parcel.readString()!!)

                override fun newArray(size: Int): Array<ComponentLicense?> = arrayOfNulls(size)
            }
        }
    }

    data class Component(
        val name: String,
        val license: ComponentLicense,
        val copyright: String,
    ) : Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
            license.writeToParcel(dest, flags)
            dest.writeString(copyright)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Component> = ComponentCreator()
        }

        class ComponentCreator : Parcelable.Creator<Component> {
            override fun createFromParcel(parcel: Parcel): Component =
                Component(
                    name = parcel.readString()!!,
                    license = ComponentLicense.CREATOR.createFromParcel(parcel),
                    copyright = parcel.readString()!!
                )

            override fun newArray(size: Int): Array<Component?> = arrayOfNulls(size)
        }
    }

    /**
     * Components are sorted by license ordinal, then by name. BSD_3 has ordinal 0, so Readium
     * comes first. The name comparison is case-sensitive, so "iA Writer Duospace" sorts after
     * every name that starts with an uppercase letter and ends up last among the OFL entries.
     */
    private val components = listOf(
        Component("Atkinson Hyperlegible", ComponentLicense.OFL_1_1, "Copyright 2020 Braille Institute of America, Inc."),
        Component("PT Serif", ComponentLicense.OFL_1_1, "Copyright (c) 2010, ParaType Ltd., with Reserved Font Names \"PT Sans\", \"PT Serif\" and \"ParaType\"."),
        Component("Literata", ComponentLicense.OFL_1_1, "Copyright 2017 The Literata Project Authors"),
        Component("Vollkorn", ComponentLicense.OFL_1_1, "Copyright 2017 The Vollkorn Project Authors"),
        Component("Source Sans Pro", ComponentLicense.OFL_1_1, "Copyright 2010-2020 Adobe (http://www.adobe.com/), with Reserved Font Name 'Source'. All Rights Reserved. Source is a trademark of Adobe in the United States and/or other countries."),
        Component("iA Writer Duospace", ComponentLicense.OFL_1_1, "Copyright © 2017 IBM Corp. with Reserved Font Name \"Plex\""),
        Component("OpenDyslexic", ComponentLicense.OFL_1_1, "Copyright 2017 The OpenDyslexic Project Authors"),
        Component("Accessible-DfA", ComponentLicense.OFL_1_1, "Copyright (c) Orange 2015, www.orange.com with Reserved Font Name Accessible-Dfa."),
        Component("Readium", ComponentLicense.BSD_3, "Copyright (c) 2017, Readium<br/>All rights reserved."),
    ).sortedWith(
        compareBy<Component> { it.license.ordinal } then
            compareBy { it.name }
    )

    @OptIn(ExperimentalMaterial3AdaptiveApi::class, ExperimentalMaterial3Api::class)
    @Composable
    override fun ContentView() {
        // The navigator's current destination holds the selected Component, or null when nothing
        // is selected.
        val navigator: ThreePaneScaffoldNavigator<Component> =
            rememberSupportingPaneScaffoldNavigator<Component>()

        // This handler is enabled only while the navigator can go back. On a single-pane layout,
        // back therefore returns from a license to the list. When the navigator cannot go back,
        // back falls through to the default behaviour.
        BackHandler(navigator.canNavigateBack()) {
            navigator.navigateBack()
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(navigator.currentDestination?.content?.name ?: title.toString()) },
                )
            },
        ) { contentPadding ->
            SupportingPaneScaffold(
                directive = navigator.scaffoldDirective,
                value = navigator.scaffoldValue,
                mainPane = {
                    AnimatedPane {
                        LazyColumn {
                            items(components) { component ->
                                ComponentItem(component) {
                                    // Navigating to the Supporting role with the component as
                                    // content is what the title and the supporting pane both read.
                                    navigator.navigateTo(SupportingPaneScaffoldRole.Supporting, component)
                                }
                            }
                        }
                    }
                },
                supportingPane = {
                    AnimatedPane {
                        // The supporting pane stays empty until a component has been selected.
                        navigator.currentDestination?.content?.let { License(it) }
                    }
                },
                modifier = Modifier.padding(contentPadding),
            )
        }
    }

    @Composable
    @Suppress("FunctionName")
    fun ComponentItem(item: Component, onClick: () -> Unit) = ListItem(
        modifier = Modifier.clickable { onClick() },
        headlineContent = { AppText(item.name) },
    )
    @Composable
    @Suppress("FunctionName")
    fun License(component: Component) {
        // This holds null until loading finishes, and also after a failed load, so nothing is
        // drawn in either case. The remember call is not keyed on the component, so the previous
        // license stays visible until the new text arrives.
        var content: String? by remember { mutableStateOf(null) }
        // The effect is keyed on the component, so selecting a different component cancels any
        // running load and starts a new one.
        LaunchedEffect(component) {
            content = loadLicense(component)
        }

        val text = content
        if (text != null) {
            // The factory creates the WebView once. The update block reloads it with the current
            // HTML, using a null base URL, whenever the text changes.
            AndroidView(
                factory = { context -> WebView(context) },
                update = { webView -> webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null) },
            )
        }
    }

    /**
     * Returns null on any exception, after logging it to Timber and to DebugLogger.
     */
    private suspend fun loadLicense(component: Component): String? =
        withContext(Dispatchers.IO) {
            try {
                // Fills the license template with the component's copyright notice.
                InputStreamReader(assets.open("attributions/${component.license.asset}"), Charsets.UTF_8)
                    .use { it.readText() }.replace("{{COPYRIGHT}}", component.copyright)
            } catch (e: Exception) {
                Timber.e(e)
                DebugLogger.getInstance(this@AttributionsActivity).log(e.toString())
                null
            }
        }

    companion object {
        /**
         * Starts the activity from any Context. A non-activity Context may need a new-task flag,
         * which this code does not add.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AttributionsActivity::class.java))
        }
    }
}
