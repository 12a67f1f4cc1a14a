package com.lanredor.android.drm

import org.joda.time.DateTime

/** A protected publication acquired from its licence: its file, the name to give it, and when the licence ends. */
class DrmAcquisition(val path: String, val suggestedFilename: String, val end: DateTime?)
