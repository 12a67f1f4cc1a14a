/*
 * Reports whether any attached input device looks like a pen by scanning the system input
 * manager's devices on each call.
 */
package com.pspdfkit.internal.utilities.input

import android.content.Context
import android.hardware.input.InputManager
import com.pspdfkit.internal.utilities.ApplicationContextProvider

internal object StylusManager {

    @JvmStatic
    fun isStylusConnected(): Boolean {
        val inputManager = ApplicationContextProvider.getApplicationContext().getSystemService(Context.INPUT_SERVICE) as InputManager
        for (deviceId in inputManager.inputDeviceIds) {
            val device = inputManager.getInputDevice(deviceId)
            // The match is a case-insensitive substring test, so any device name containing "pen"
            // counts; null devices or names are skipped.
            if (device?.name?.lowercase()?.contains("pen") == true) {
                return true
            }
        }
        return false
    }
}
