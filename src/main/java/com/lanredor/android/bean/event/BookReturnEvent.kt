package com.lanredor.android.bean.event

import com.lanredor.android.data.database.bean.MPublication

/** Posted when the user asks to return the loan of [publication]. */
class BookReturnEvent(val publication: MPublication)
