/*
 * Shows one image, given by URL, in a PhotoView loaded with Glide. start puts the URL into the
 * launching Intent under a fixed extra key; initData reads it back into imageUrl, and initView
 * loads it into the view. The layout comes from getLayoutId.
 */
package com.lanredor.android.ui.common

import android.content.Context
import android.content.Intent
import com.bumptech.glide.Glide
import com.lanredor.android.R
import com.lanredor.android.ui.base.BaseToolbarActivity
import com.github.chrisbanes.photoview.PhotoView
import com.goat.kotlinbase.presenter.impl.BooksPresenter
import contract.PresenterContract

class ImageBrowserActivity :
    BaseToolbarActivity<BooksPresenter>(),
    PresenterContract.BooksView {

    var imageUrl: String? = null

    companion object {

        private val EXTRA_URL: String = "url"

        /**
         * A null url is stored as is, and the activity then shows no image.
         */
        fun start(context: Context, url: String?) {
            val starter = Intent(context, ImageBrowserActivity::class.java)
            starter.putExtra(EXTRA_URL, url)
            context.startActivity(starter)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_browser
    }

    override fun initData() {
        presenter = BooksPresenter()
        // The URL is read once here, and initView relies on it being set by then.
        imageUrl = intent?.getStringExtra(EXTRA_URL)
    }

    override fun initView() {
        super.initView()

        // A missing URL leaves the PhotoView empty rather than asking Glide to load null.
        if (imageUrl != null) {
            Glide.with(this).load(imageUrl).into(findViewById<PhotoView>(R.id.photo_view))
        }
    }
}
