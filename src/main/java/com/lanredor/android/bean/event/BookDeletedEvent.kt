package com.lanredor.android.bean.event

/** Posted when a book was deleted from the library ([success]). */
class BookDeletedEvent(val success: Boolean)
