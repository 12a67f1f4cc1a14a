package com.lanredor.android.bean.event

import com.lanredor.android.data.database.bean.MPublication

/** Posted when the user confirmed deleting [pub] from the library. */
class BookDeleteEvent(val pub: MPublication)
