package extensions

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject

/** Sets the custom key [key] of crash reports to the JSON object [block] fills. */
fun FirebaseCrashlytics.setCustomKey(key: String, block: JSONObject.() -> Unit) =
    setCustomKey(key, JSONObject().apply(block).toString())
