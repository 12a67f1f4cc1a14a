package com.goat.kotlinbase.presenter.impl

import shinetechzz.com.vcleaders.presenter.base.BasePresenter

/** The presenter of the book views and sheets; they do their own work, so it has no calls yet. */
class BooksPresenter : BasePresenter<Any>()
