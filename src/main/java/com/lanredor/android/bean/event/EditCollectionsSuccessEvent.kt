package com.lanredor.android.bean.event

/** Posted when a book's collections were saved. */
class EditCollectionsSuccessEvent(val success: Boolean)
