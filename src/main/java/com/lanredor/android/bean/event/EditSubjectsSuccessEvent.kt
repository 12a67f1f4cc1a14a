package com.lanredor.android.bean.event

/** Posted when a book's categories were saved. */
class EditSubjectsSuccessEvent(val success: Boolean)
