package com.lanredor.android.bean.event

import com.lanredor.android.data.database.bean.MPublication

/** Posted when the user asks to renew the loan of [publication]. */
class BookRenewEvent(val publication: MPublication)
