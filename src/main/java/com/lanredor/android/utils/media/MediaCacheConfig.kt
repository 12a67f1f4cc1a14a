/*
 * Private media-cache constants: an off switch, a 250 MiB size, an action name and a notification
 * id.
 */
package com.lanredor.android.utils.media

private const val ENABLED = false
private const val CACHE_SIZE_BYTES = 250L * 1024 * 1024
private const val DOWNLOAD_ACTION = "com.lanredor.android.media.download"
private const val NOTIFICATION_ID = 41935
