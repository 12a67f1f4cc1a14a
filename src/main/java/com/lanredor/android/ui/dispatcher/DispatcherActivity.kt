/*
 * Activity with no UI of its own that passes its launch intent to a Dispatcher and then closes
 * itself.
 */
package com.lanredor.android.ui.dispatcher

import android.app.Activity
import android.os.Bundle
import com.lanredor.android.utils.DebugLog

class DispatcherActivity : Activity() {

    private val dispatcher = Dispatcher(
        activity = this,
        routeResolver = RouteResolver()
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DebugLog.logMessage("DispatcherActivity=====")

        try{
            with(dispatcher) {
                dispatch(intent)
            }
        }catch (e:IllegalArgumentException){
            return
        }finally {
            // Runs in the finally block, so the activity is finished whether dispatch returns or
            // throws.
            finish()
        }
    }
}
