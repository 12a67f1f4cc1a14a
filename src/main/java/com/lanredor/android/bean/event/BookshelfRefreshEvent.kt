package com.lanredor.android.bean.event

/** Posted when what the bookshelf shows may have changed (a sign-in ended, for one). */
class BookshelfRefreshEvent
