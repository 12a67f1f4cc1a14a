package com.lanredor.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf

/** The Compose content of the activity on screen and of the windows opened over it, for tests. */
@OptIn(ExperimentalComposeUiApi::class)
object ComposeScreen {

    /** The activity on screen: its window and those opened over it. */
    lateinit var current: Activity
        private set

    fun show(activity: Activity): Activity = activity.also { current = it; settle() }

    /** Lets the database, the main thread and Compose's frames run, and lays the Compose content out. */
    fun settle() = repeat(15) {
        Thread.sleep(20)
        // Bounded: a popup (a row's menu) keeps posting to the main thread.
        repeat(100) { shadowOf(Looper.getMainLooper()).runOneTask() }
        windows().flatMap { roots(it) }.filter { it.hasPendingMeasureOrLayout }.forEach { it.measureAndLayoutForTest() }
    }

    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        return views.drop(views.indexOf(current.window.decorView))
    }

    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The merged semantics nodes of every window's Compose content. */
    fun nodes(): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return windows().flatMap { roots(it) }.flatMap { root ->
            // Pages of a pager next to the one shown are laid out outside the window.
            all(root.semanticsOwner.rootSemanticsNode).filter { it.boundsInRoot.let { bounds -> bounds.left < root.view.width && (bounds.right > 0 || bounds.width == 0f) } }
        }
    }

    fun SemanticsNode.texts(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** The titles of the grid's books, in order. */
    fun shelf() = nodes().filter { SemanticsActions.OnLongClick in it.config }.map { it.texts().first() }
}
