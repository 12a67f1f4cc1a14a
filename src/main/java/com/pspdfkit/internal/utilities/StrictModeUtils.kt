@file:JvmName("StrictModeUtils")

package com.pspdfkit.internal.utilities

import android.os.StrictMode

/**
 * This is useful if you have a lambda and need to ignore strict mode violations, can return a value.
 *
 * @param action Lambda that will be performed and return [T].
 * @return Result of [action] lambda function.
 */
fun <T> ignoreStrictModeViolations(action: () -> T): T {
    // Both policies are saved first so finally can restore them even if action throws.
    val oldThreadPolicy = StrictMode.getThreadPolicy()
    val oldVmPolicy = StrictMode.getVmPolicy()
    try {
        // LAX disables all checks. The VM policy is process-wide, so other threads also run
        // unchecked until it is restored.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX)
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX)
        return action.invoke()
    } finally {
        StrictMode.setThreadPolicy(oldThreadPolicy)
        StrictMode.setVmPolicy(oldVmPolicy)
    }
}

/**
 * This is useful if you have a [Runnable] and need to ignore disk read strict mode violations.
 *
 * @param action Runnable to be performed.
 */
fun ignoreDiskReadsStrictModeViolation(action: Runnable) {
    // Returns the previous policy and permits disk reads on this thread only; finally restores it.
    val oldThreadPolicy = StrictMode.allowThreadDiskReads()
    try {
        action.run()
    } finally {
        StrictMode.setThreadPolicy(oldThreadPolicy)
    }
}

/**
 * This is useful if you have a lambda and need to ignore disk read strict mode violation.
 *
 * @param action Lambda function that will be performed and return [T].
 * @return Result of [action] invocation.
 */
fun <T> ignoreDiskReadsStrictModeViolation(action: () -> T): T {
    val oldThreadPolicy = StrictMode.allowThreadDiskReads()
    try {
        return action.invoke()
    } finally {
        StrictMode.setThreadPolicy(oldThreadPolicy)
    }
}
