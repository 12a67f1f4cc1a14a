package com.lanredor.android.bean.event

/** Posted when importing a book has ended, successfully or not ([success]). */
class ImportBookFinishedEvent(val success: Boolean)
