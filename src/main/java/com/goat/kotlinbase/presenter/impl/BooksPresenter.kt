package com.goat.kotlinbase.presenter.impl

import contract.PresenterContract
import shinetechzz.com.vcleaders.presenter.base.BasePresenter

/** The presenter of the book screens, which do their work through their view models. */
class BooksPresenter : BasePresenter<PresenterContract.BooksView>()
