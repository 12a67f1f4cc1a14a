/*
 * Shows the user's saved catalogs in a grid and lets the user add, edit, delete and open them. The
 * presenter's catalog flow is observed as LiveData from onCreateView, and each emission replaces
 * the contents of the catalogs list, which is then resubmitted to the adapter. Row actions from
 * the item binder reach the inner ItemActionListener, which runs presenter calls in coroutines,
 * shows toasts and toggles a progress bar. setupViews reads the branding config's catalog sources
 * to decide whether the floating button opens the add dialog directly, opens the feed link, or
 * shows a sheet of options. Adding and editing both go through showCatalogDialog, which validates
 * the input and then forwards to onCatalogAdd or onCatalogUpdate.
 */
package com.lanredor.android.ui.catalogs

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.asLiveData
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.lanredor.android.R
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.bean.config.Source
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.presenter.impl.CatalogPresenterImpl
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.list.ViewBinderAdapter
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.ui.opds.auth.AuthenticationDocument
import com.lanredor.android.ui.setting.UserProfileActivity
import com.lanredor.android.utils.DisplayUtils
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.widgets.MyFab
import com.gordonwong.materialsheetfab.DimOverlayFrameLayout
import com.gordonwong.materialsheetfab.MaterialSheetFab
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener
import contract.CatalogContract
import java.util.Date
import kotlinx.coroutines.launch
import listener.CatalogItemActionListener
import org.readium.r2.shared.publication.Link

class CatalogsFragment : BaseFragment<CatalogPresenterImpl>(),
        CatalogContract.View2 {

    companion object {
        fun create(): CatalogsFragment {
            return CatalogsFragment()
        }
    }

    /**
     * Declared before adapter because property initializers run in declaration order, so the
     * binder receives an already-built listener.
     */
    private val itemActionListener = ItemActionListener()
    private val adapter = ViewBinderAdapter(CatalogItemViewBinder(itemActionListener))
    /**
     * Stays null unless setupFabSheet runs, so the hideSheet calls made through ?. do nothing in
     * the direct-button modes.
     */
    private var fabSheet: MaterialSheetFab<MyFab>? = null
    /**
     * The same list instance is cleared, refilled and resubmitted on every change rather than
     * being replaced.
     */
    var catalogs: MutableList<Catalog> = mutableListOf<Catalog>()
    var feedLink: Link? = null



    /**
     * Checks run in a fixed order: title empty, then URL empty, then normalized URL invalid. The
     * first failure shows a toast and leaves the dialog open. On success the passed catalog object
     * is mutated in place and stamped with the current time before it is handed to the update path
     * and the dialog is dismissed.
     */
    private fun onUpdateCatalogClick(
            edtTitle: EditText, edtUrl: EditText, catalog: Catalog, dialog: MaterialDialog, positiveAction: View) {
        // The lambda trims every leading and trailing character at or below a space, so "  Feed\n"
        // becomes "Feed".
        val title = edtTitle.text.toString().trim { it <= ' ' }
        val url = edtUrl.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(title)) {
            ToastHelper.showShortMessage(requireActivity(), getString(R.string.name_cannot_be_empty))
        } else if (TextUtils.isEmpty(url)) {
            ToastHelper.showShortMessage(requireActivity(), getString(R.string.url_cannot_be_empty))
        } else if (!URLUtil.isValidUrl(normalizeUrl(url))) {
            ToastHelper.showShortMessage(requireActivity(), getString(R.string.url_valid_failed))
        } else {
            catalog.name = title
            catalog.href = normalizeUrl(url)
            catalog.updated = Date()
            itemActionListener.onCatalogUpdate(catalog)
            dialog.dismiss()
        }
    }

    /**
     * Applies the same checks as the update path but builds a new Catalog with an empty type
     * instead of changing an existing one.
     */
    private fun onAddCatalogClick(
            edtTitle: EditText, edtUrl: EditText, dialog: MaterialDialog, positiveAction: View
    ) {
        val title = edtTitle.text.toString().trim { it <= ' ' }
        val url = edtUrl.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(title)) {
            ToastHelper.showShortMessage(requireActivity(), getString(R.string.name_cannot_be_empty))
        } else if (TextUtils.isEmpty(url)) {
            ToastHelper.showShortMessage(requireActivity(), getString(R.string.url_cannot_be_empty))
        } else if (!URLUtil.isValidUrl(normalizeUrl(url))) {
            ToastHelper.showShortMessage(requireActivity(), getString(R.string.url_valid_failed))
        } else {
            // The URL is validated in its normalized form, so the stored href is the same
            // normalized URL that passed the check.
            val catalog = Catalog(
                    name = title,
                    href = normalizeUrl(url),
                    type = ""
            )
            itemActionListener.onCatalogAdd(catalog)
            dialog.dismiss()
        }
    }

    /**
     * Used when only user catalogs are configured, so the button opens an empty add dialog without
     * showing the sheet.
     */
    private fun onAddFabClick() {
        showCatalogDialog(true, null)
    }

    private fun onOpenFeedClick(){
        openFeed()
    }

    /**
     * This handler and the two below only close the sheet and start nothing else.
     */
    private fun onCalibreClick() {
        fabSheet?.hideSheet()
    }

    private fun onDropboxClick() {
        fabSheet?.hideSheet()
    }

    private fun onGoogleDriveClick() {
        fabSheet?.hideSheet()
    }

    private fun onAddUrlClick() {
        fabSheet?.hideSheet()
        showCatalogDialog(true, null)
    }

    private fun onLibrariesClick(){
        fabSheet?.hideSheet()
        openFeed()
    }

    /**
     * Needs the fragment's view to exist, because the fab, sheet and overlay are looked up through
     * requireView, and it replaces any sheet built earlier.
     */
    private fun setupFabSheet() {
        val fabColor: Int
        val sheetColor: Int

        sheetColor = resources.getColor(R.color.sheetBgColor)
        fabColor = resources.getColor(R.color.colorPrimary)

        val fab = requireView().findViewById<MyFab>(R.id.my_fab)
        val sheetView = requireView().findViewById<View>(R.id.fab_sheet)
        val overlay = requireView().findViewById<DimOverlayFrameLayout>(R.id.overlay)

        fabSheet = MaterialSheetFab<MyFab>(fab, sheetView, overlay, sheetColor, fabColor)
        // Both callbacks are empty, so showing and hiding the sheet triggers no extra work.
        fabSheet!!.setEventListener(object : MaterialSheetFabEventListener() {
            override fun onShowSheet() {}

            override fun onSheetHidden() {}
        })

        val tvCalibre = requireView().findViewById<TextView>(R.id.tv_calibre)
        tvCalibre.setOnClickListener { onCalibreClick() }

        val tvDropbox = requireView().findViewById<TextView>(R.id.tv_dropbox)
        tvDropbox.setOnClickListener { onDropboxClick() }

        val tvGoogleDrive = requireView().findViewById<TextView>(R.id.tv_google_drive)
        tvGoogleDrive.setOnClickListener { onGoogleDriveClick() }

        val tvAddUrl = requireView().findViewById<TextView>(R.id.tv_add_a_url)
        tvAddUrl.setOnClickListener { onAddUrlClick() }

        val tvLibraries = requireView().findViewById<TextView>(R.id.tv_libraries)
        tvLibraries.setOnClickListener { onLibrariesClick() }

    }

    override fun initPresenter() {
        attachPresenter(CatalogPresenterImpl())
    }

    /**
     * Also runs on every configuration change, so the layout manager and button wiring are rebuilt
     * each time. Any exception is printed and skips the rest of the setup.
     */
    override fun setupViews() {
        try {
            val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
            toolbar.title = getString(R.string.catalogs)
            val displayUtils = DisplayUtils.getInstance(requireActivity())
            val isTablet = displayUtils.isTablet()

            // Tablets always get two columns, while phones get two in landscape and one in
            // portrait.
            val spanCount = if (isTablet) 2 else if (displayUtils.isLandscape) 2 else 1

            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = GridLayoutManager(requireActivity(), spanCount)
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.adapter = adapter

            val brandingConfig = BrandingConfig.get(requireContext())
            val configs: List<Source> = brandingConfig.features.catalogs.sources
            // With no configured sources, the overlay, sheet container and button are hidden and
            // the method returns before any click handler is set.
            if (configs.size==0){
                requireView().findViewById<View>(R.id.overlay).visibility = View.GONE
                requireView().findViewById<View>(R.id.rllayout).visibility = View.GONE
                requireView().findViewById<View>(R.id.my_fab).visibility = View.GONE
                return
            }
            // Only the first Link source is used, and the libraries entry in the sheet is shown
            // only when such a link exists.
            feedLink =  configs.filterIsInstance<Source.Link>().firstOrNull()?.link
            requireView().findViewById<View>(R.id.tv_libraries).visibility = if (feedLink != null) View.VISIBLE else View.GONE
            // Looks for the first Key source whose value is exactly "user".
            val users = configs.filterIsInstance<Source.Key>().firstOrNull {
                it.value == "user"
            }
            // The sheet is only shown when both user catalogs and a library feed are available
            if (users!=null && feedLink==null){
                // User catalogs without a feed: the sheet is hidden and the button goes straight
                // to the add dialog.
                requireView().findViewById<View>(R.id.overlay).visibility = View.GONE
                requireView().findViewById<View>(R.id.rllayout).visibility = View.GONE
                requireView().findViewById<View>(R.id.my_fab).setOnClickListener { onAddFabClick() }
            }else if (users==null && feedLink!=null){
                requireView().findViewById<View>(R.id.overlay).visibility = View.GONE
                requireView().findViewById<View>(R.id.rllayout).visibility = View.GONE
                requireView().findViewById<View>(R.id.my_fab).setOnClickListener { onOpenFeedClick() }

            }else{
                // Reached when both a "user" key and a link exist, and also when the sources
                // contain neither of them.
                setupFabSheet()
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when no Link source was configured.
     */
    fun openFeed(){
        feedLink?.let{
            OPDSActivity.openLink(requireActivity(), it)
        }
    }


    /**
     * The dialog is shown before its custom view and positive button are read. Replacing the
     * positive button's click listener means OK runs validation, and the dialog closes only when
     * validation succeeds. In edit mode with a null catalog, the fields stay empty and the button
     * keeps the library's own handling.
     */
    fun showCatalogDialog(isAdd: Boolean, catalog: Catalog?) {
        val dialog = MaterialDialog(requireActivity())
        dialog.customView(R.layout.add_catalog)
        dialog.positiveButton(R.string.ok)
        dialog.negativeButton(R.string.cancel) { dialog -> dialog.dismiss() }
        dialog.show()
        val view = dialog.getCustomView()
        val edtTitle = view.findViewById<EditText>(R.id.edt_title)
        val edtUrl = view.findViewById<EditText>(R.id.edt_url)
        if (!isAdd) {
            if (catalog != null) {
                edtTitle.setText(catalog.name)
                edtUrl.setText(catalog.href)
                dialog.getActionButton(WhichButton.POSITIVE).setOnClickListener {
                    onUpdateCatalogClick(
                            edtTitle,
                            edtUrl,
                            catalog,
                            dialog,
                            it
                    )
                }
            }
        } else {
            dialog.getActionButton(WhichButton.POSITIVE).setOnClickListener {
                onAddCatalogClick(
                        edtTitle,
                        edtUrl,
                        dialog,
                        it
                )
            }
        }
    }

    fun normalizeUrl(originalUrl: String): String {
        var url = originalUrl
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("opds://")) {
            url = "http://$url"
        }
        return url
    }

    /**
     * Re-running setupViews recomputes the span count for the new orientation and repeats the
     * source-based button setup.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupViews()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The observer is bound to the view's lifecycle owner, so updates stop when the view is
        // destroyed and resume for a new view.
        presenter.observeCatalogs(requireContext()).asLiveData().observe(viewLifecycleOwner) {
            onCatalogsChanged(
                    it
            )
        }
        return view
    }

    /**
     * Emissions that arrive while the fragment is detached are dropped before any UI work.
     */
    private fun onCatalogsChanged(catalogs: List<Catalog>) {
        if (activity == null) return
        hideLoading(1006)
        this.catalogs.clear()
        this.catalogs.addAll(catalogs)
        refreshAdapter()
    }

    /**
     * Hands the adapter the fragment's own mutable list, which later callbacks go on to edit.
     */
    fun refreshAdapter() {
        adapter.submitList(catalogs)
    }

    override fun onViewReady() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_catalogs
    }

    override fun onDataLoaded() {

    }

    /**
     * Declared inner so that it can reach the fragment's presenter, lifecycle, views and dialog
     * helper.
     */
    inner class ItemActionListener : CatalogItemActionListener {
        override fun onCatalogEdit(catalog: Catalog) {
            showCatalogDialog(false, catalog)
        }

        /**
         * The bar is shown before launching, and the finally block hides it even after the
         * return@launch on success or after a caught failure.
         */
        override fun onCatalogUpdate(catalog: Catalog) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            // This scope follows the fragment rather than its view, which is why the finally block
            // reads view with ?. in case the view is already gone.
            lifecycle.coroutineScope.launch {
                try {
                    presenter.updateCatalog(requireActivity(), catalog)
                    ToastHelper.showShortMessage(
                            requireActivity(),
                            getString(R.string.update_successfully)
                    )
                    return@launch
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastHelper.showShortMessage(requireActivity(), getString(R.string.update_failed))
                } finally {
                    view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
                }
            }
        }

        /**
         * Unlike add and update, the bar is shown inside the coroutine, so it appears only once
         * the coroutine starts.
         */
        override fun onOpenCatalog(catalog: Catalog) {
            lifecycle.coroutineScope.launch {
                // The bar is hidden after the try/catch, so it clears whether or not opening
                // failed.
                requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
                try {
                    presenter.openCatalog(requireActivity(), catalog)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastHelper.showLongMessage(
                            requireContext(),
                            String.format(getString(R.string.url_open_error), 500)
                    )
                }
                view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
            }
        }

        /**
         * On success the catalog is removed from the local list and resubmitted right away,
         * without waiting for the observed flow. Failures only show a toast, and no progress bar
         * is used for deletion.
         */
        override fun onCatalogDelete(catalog: Catalog) {
            lifecycle.coroutineScope.launch {
                try {
                    presenter.removeCatalog(requireActivity(), catalog)
                    ToastHelper.showShortMessage(
                            requireActivity(),
                            getString(R.string.delete_successfully)
                    )
                    // Removal relies on Catalog equality to find the matching entry in the list.
                    catalogs.remove(catalog)
                    refreshAdapter()
                    return@launch
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastHelper.showShortMessage(requireActivity(), getString(R.string.delete_failed))
                }
            }
        }

        /**
         * Hands the authentication document and the catalog's name to the profile screen, and does
         * no further work here.
         */
        override fun onAuthenticationRequired(
                catalog: Catalog, authenticationDocument: AuthenticationDocument
        ) {
            UserProfileActivity.start(requireActivity(), authenticationDocument, catalog.name)
        }

        /**
         * The local list is left unchanged here, so the new row appears only when the observed
         * flow emits.
         */
        override fun onCatalogAdd(catalog: Catalog) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            lifecycle.coroutineScope.launch {
                try {
                    presenter.addCatalog(requireActivity(), catalog)
                    ToastHelper.showShortMessage(requireActivity(), getString(R.string.add_successfully))
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastHelper.showShortMessage(requireActivity(), getString(R.string.add_failed))
                } finally {
                    view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
                }
            }
        }

        /**
         * Uses the view's lifecycle scope, unlike the other actions, so the launch is cancelled if
         * the view is destroyed before it runs.
         */
        override fun onStartFeedBookOPDSPage(catalog: Catalog) {
            viewLifecycleOwner.lifecycleScope.launch {
                val activity = requireActivity()
                OPDSActivity.openCatalog(activity, catalog)
            }
        }
    }
}
