package com.lanredor.android.ui.dispatcher

import android.app.Activity
import android.content.Intent
import com.lanredor.android.bean.ImportBook
import com.lanredor.android.bean.event.ImportBookEvent
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.utils.FileStorage
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Opens what an incoming Intent asks for, by its [Route]: a catalogue in the OPDS browser, or a
 * book file through the library's import (BookImportUtilities), on the main screen.
 */
class Dispatcher(
    private val activity: Activity,
    private val routeResolver: RouteResolver,
) {

    fun dispatch(intent: Intent) {
        when (val route = routeResolver.resolve(intent)) {
            is Route.Catalog -> activity.startActivity(OPDSActivity.newIntent(activity, Link(href = route.url)))
            is Route.Import -> {
                activity.startActivity(MainActivity.createIntent(activity))
                importFile(route)
            }
        }
    }

    /** Copies the file, which may be readable only while the Intent stands, and has it imported. */
    private fun importFile(route: Route.Import) {
        val context = activity.applicationContext
        MainScope().launch {
            val file = FileStorage(context).copyToTempFile(route.uri) ?: return@launch
            val mediaType = MediaType.ofFile(file, route.type) ?: MediaType.BINARY
            EventBus.getDefault().post(ImportBookEvent(listOf(ImportBook(ImportBook.Type.FILE, file.path, mediaType, deleteSourceFile = true))))
        }
    }
}
