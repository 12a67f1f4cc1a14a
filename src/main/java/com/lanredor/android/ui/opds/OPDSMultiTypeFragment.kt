/*
 * Loads an OPDS feed from a URL and shows it as a scrolling list mixing navigation links, titled
 * navigation blocks and publication blocks, with filter and search menu items driven by the same
 * feed. initData reads the URL and setupViews builds the adapter. loadData fetches ParseData
 * through OPDSViewModel, stores it in mParseData and calls setupViewByDatas. setupViewByDatas
 * rebuilds three shared lists (links, navigationBeans, bookBlocks), which refreshAdapter submits
 * in that order. The code needs initData before loadData so the URL is set, and setupViews before
 * any refresh because the adapter is lateinit. Item clicks go through one ItemActionListener to
 * OPDSActivity, SearchActivity or a bottom sheet.
 */
package com.lanredor.android.ui.opds

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanredor.android.R
import com.lanredor.android.bean.HomeBookBlockBean
import com.lanredor.android.bean.HomeTitleBean
import com.lanredor.android.bean.opds.OpdsNavigationBean
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.SearchActivity
import com.lanredor.android.ui.base.BaseFragment
import com.lanredor.android.ui.home.PublicationAdapter2
import com.lanredor.android.ui.list.MultiTypeListAdapter
import com.lanredor.android.utils.DebugLog
import com.lanredor.android.utils.OPDSUtilities
import com.lanredor.android.utils.PublicationInteractionController
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.extensions.readium.opds1EntryAlternateLink
import com.lanredor.android.utils.extensions.readium.selfLinkHref
import com.lanredor.android.widgets.FacetsBottomSheetFragment
import com.goat.kotlinbase.presenter.impl.BooksPresenter
import contract.PresenterContract
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.readium.r2.shared.opds.ParseData
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.opds.authenticate
import org.readium.r2.shared.toJSON

class OPDSMultiTypeFragment : BaseFragment<BooksPresenter>(), PresenterContract.BooksView {
    /**
     * Assigned only in setupViews; calling refreshAdapter before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listAdapter: MultiTypeListAdapter
    /**
     * Kept by onPrepareOptionsMenu; while it is null, updateFilterMenu and updateSearchMenu do
     * nothing.
     */
    var menu: Menu? = null
    /**
     * Written by updateSearchMenu and read by openSearch, which does nothing while it is null.
     */
    var searchLink: Link? = null
    override fun loadData() {
        showLoading(1006)
        url?.let {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // The coroutine is bound to the view lifecycle and is cancelled when the view is
            // destroyed, so the requireView calls in the callbacks run only while the view exists.
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.fetchParseData(it, null)
                    .onSuccess { parseData ->
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        // Stored before setupViewByDatas runs, because that method reads the feed
                        // from this field rather than from a parameter.
                        mParseData = parseData
                        setupViewByDatas()

                    }
                    .onFailure {
                        // On failure, mParseData and the list are left unchanged, so rows from an
                        // earlier successful load stay on screen.
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        ToastHelper.showShortMessage(requireActivity(), getString(R.string.datas_parse_failed))
                    }
            }
        }

    }

    override fun setupViews() {
        // A single listener instance serves all three binders, and each row class maps to its own
        // binder: Link, OpdsNavigationBean and HomeBookBlockBean.
        listAdapter = MultiTypeListAdapter.create {
            val listener = ItemActionListener()
            addViewBinderFor(Link::class.java, NavigationAdapter(listener))
            addViewBinderFor(OpdsNavigationBean::class.java, NavigationDelegate(listener))
            addViewBinderFor(HomeBookBlockBean::class.java, HomeBookBlockAdapter(requireActivity(), listener, listener))

        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            itemAnimator = DefaultItemAnimator()
            adapter = listAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager =  LinearLayoutManager(requireActivity())
            itemAnimator = DefaultItemAnimator()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_opds_multi_type

    override fun initData() {
        // getString returns null when the key is absent, which replaces the initial empty string
        // and makes loadData skip the fetch.
        url = arguments?.getString(ARG_URL)
        presenter = BooksPresenter()

    }

    private val viewModel: OPDSViewModel by viewModels()
    /**
     * Created lazily, so requireActivity is reached only on the first long press, when the
     * fragment is attached.
     */
    private val actionHelperLazy: PublicationInteractionController by lazy { PublicationInteractionController(requireActivity()) }

    var url: String? = ""
    var mParseData: ParseData? = null

    fun updateFilterMenu() {
        menu?.let {
            val filterMenu = it.findItem(R.id.action_filter)
            // Counts facets in the current feed, so a missing feed counts as 0 and hides the
            // filter item.
            val filterCount = mParseData?.feed?.facets?.size ?: 0
            if (filterCount > 0) {
                filterMenu.isVisible = true
            } else {
                filterMenu.isVisible = false
            }
        }

    }


    fun updateSearchMenu() {
        menu?.let {
            val searchMenu = it.findItem(R.id.menu_search)
            val links = mParseData?.feed?.links
            // When links are null or empty, only the menu item is hidden and searchLink keeps
            // whatever value an earlier feed set.
            if (links.isNullOrEmpty()) {
                searchMenu.isVisible = false
            } else {
                val foundSearchLink = OPDSUtilities.getInstance(requireActivity()).findSearchLink(links)
                searchLink = foundSearchLink
                if (foundSearchLink != null) {
                    searchMenu.isVisible = true
                } else {
                    searchMenu.isVisible = false
                }
            }
        }

    }

    /**
     * 创建OptionMenus
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_opds_multitype, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * 处理Options Menu点击事件
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter -> {
                // Depends on the filter item being visible only when a feed with at least one
                // facet exists.
                val feed = mParseData!!.feed!!
                FacetsBottomSheetFragment.newInstance(feed, url).show(
                        requireActivity().supportFragmentManager,
                        "Dialog"
                )
            }

            R.id.menu_search -> {
                openSearch()
            }
        }
        // Returns the superclass result, so neither branch reports the click as consumed here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Filter and search visibility are recomputed from the current feed every time the menu is
     * prepared, and the menu is kept so later updates can reach it.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The menu reference is saved before the updates run, because both update methods read the
        // field rather than the parameter.
        this.menu = menu
        updateFilterMenu()
        updateSearchMenu()
    }

    /**
     * 刷新并显示根据后台数据创建的View
     */
    fun setupViewByDatas(): Job {
        return viewLifecycleOwner.lifecycleScope.launch {
            // All three lists are cleared first, so calling this method again replaces the rows
            // instead of appending duplicates.
            links.clear()
            navigationBeans.clear()
            bookBlocks.clear()
            val feed = mParseData?.feed
            // With no feed, both menu items are hidden and an empty list is submitted.
            if (feed == null) {

                updateFilterMenu()
                updateSearchMenu()
                refreshAdapter()
                return@launch
            } else {
                DebugLog.logLong("mParseData?.feed?.links.toJSON().toString()====" + feed.links.toJSON().toString())
            }
            // Top-level navigation becomes one block titled with the browse string when the feed
            // also has groups. Otherwise each link becomes its own row; for example, 3 navigation
            // links and no groups give 3 Link rows.
            if (feed.navigation.isNotEmpty()) {
                val opdsNavigationBean = OpdsNavigationBean()
                opdsNavigationBean.linkList = feed.navigation
                if (feed.groups.isNotEmpty()) {
                    val homeTitleBean = HomeTitleBean()
                    homeTitleBean.showMore = false
                    homeTitleBean.title = getString(R.string.browse)
                    opdsNavigationBean.titleItemBeam = homeTitleBean
                    navigationBeans.add(opdsNavigationBean)
                } else {
                    links.addAll(feed.navigation)
                }

            }
            // 遍历该节点下的category数据 ，添加不同的适配器数据
            for (categoryData in feed.groups) {
                val categoryLink = OPDSUtilities.getInstance(requireActivity()).findSelfLink(categoryData.links)
                val titleItemBeam = HomeTitleBean()

                titleItemBeam.title = categoryData.metadata.title
                // The title shows a "more" action only when the group has a self link, and that
                // link is what the title click handlers open.
                if (categoryLink != null) {
                    titleItemBeam.showMore = true
                    titleItemBeam.moreLink = categoryLink
                }

                // A group with publications becomes a book block, a group with only navigation
                // becomes a navigation block, and a group with neither adds no row.
                if (categoryData.publications.isNotEmpty()) {
                    val publications =
                            categoryData.publications.map {
                                // Each publication is paired with the first non-sample local copy
                                // found under its self link href, or with null when it has no self
                                // link.
                                OpdsPublication(
                                    it,
                                    // Only look up the local copy when the publication has a self link
                                    if (it.selfLinkHref.isNullOrEmpty()) null
                                    else CantookDatabase.getInstance(requireContext())
                                        .publicationDao().getNonSamplePublications(it.selfLinkHref!!).firstOrNull()
                                )
                            }.toList()


                    // The block id combines the FEEDBOOKS type with the group's self link, which
                    // may be null.
                    val homeBookBlockBean = HomeBookBlockBean(publications, HomeBookBlockBean.Status.SUCCESS, null, HomeBookBlockBean.HomeBookBlockBeanID(HomeTitleBean.Type.FEEDBOOKS, categoryLink))
                    homeBookBlockBean.titleItemBeam = titleItemBeam
                    bookBlocks.add(homeBookBlockBean)


                    // Submitting after each book block lets rows appear as groups are processed;
                    // the refresh at the end submits the complete list.
                    refreshAdapter()
                } else if (categoryData.navigation.isNotEmpty()) {
                    val opdsNavigationBean = OpdsNavigationBean()
                    opdsNavigationBean.titleItemBeam = titleItemBeam
                    opdsNavigationBean.linkList = categoryData.navigation
                    navigationBeans.add(opdsNavigationBean)
                }
            }
            updateFilterMenu()
            updateSearchMenu()
            refreshAdapter()

        }
    }


    /**
     * 进入搜索页
     */
    fun openSearch() {
        // Both the search link from the current feed and the feed URL are needed. If either is
        // missing, the tap is ignored.
        if (searchLink != null && url != null) {
            SearchActivity.start(
                    requireActivity(),
                    searchLink!!,
                    url!!,
                    SearchActivity.SearchSource.OPDS
            )
        }
    }

    /**
     * Implements the click interfaces of every row binder so that all navigation starts from one
     * place.
     */
    private inner class ItemActionListener : NavigationDelegate.NavigationListener, NavigationAdapter.OnItemClickListener, HomeBookBlockAdapter.OnTitleClickListener, PublicationAdapter2.PublicationListener {
        override fun onItemClick(item: Link) {
            // Navigation links open through the result launcher and carry the link's authenticate
            // href, so returning from that screen finishes the host activity.
            accessResultLauncher.launch(OPDSActivity.newIntent(requireActivity(), item, authenticationUrl = item.properties.authenticate?.href))
        }

        override fun onItemClick(publication: Publication) {
            // The OPDS 1 alternate entry link is preferred. Without one, the publication object is
            // opened directly.
            val link = publication.opds1EntryAlternateLink
            if (link != null) {
                OPDSActivity.openLink(requireActivity(), link)
            } else {
                OPDSActivity.openPublication(requireActivity(), publication)
            }
        }

        override fun onItemLongClick(publication: Publication): Boolean {
            DebugLog.logLong(publication.jsonManifest)
            viewLifecycleOwner.lifecycleScope.launch {
                actionHelperLazy.showBookInfoBottomSheet(publication)
            }
            // Returning false reports the long press as not consumed, even though the info sheet
            // is shown.
            return false
        }

        override fun onTitleClick(homeTitleBean: HomeTitleBean) {
            homeTitleBean.moreLink?.let { OPDSActivity.openLink(requireActivity(), it) }
        }

        override fun openLink(item: Link) {
            OPDSActivity.openLink(requireActivity(), item)
        }

        override fun onHeaderMoreClicked(homeTitleBean: HomeTitleBean) {
            homeTitleBean.moreLink?.let { OPDSActivity.openLink(requireActivity(), it) }
        }
    }

    /**
     * Listener when an activity launched with this intent exits.
     */
    private val accessResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The result code and data are ignored, so the host activity finishes after any return
        // from the launched screen.
        activity?.finish()
    }

    fun refreshAdapter() {
        // Rows are ordered as plain links, then navigation blocks, then book blocks; for example,
        // 0 links, 1 navigation block and 2 book blocks give 3 items.
        val items = mutableListOf<Any>()
        items.addAll(links)
        items.addAll(navigationBeans)
        items.addAll(bookBlocks)
        listAdapter.submitList(items)
    }

    // 导航数据
    var links: MutableList<Link> = mutableListOf()
    /**
     * Filled by setupViewByDatas, and each holds one kind of row for refreshAdapter.
     */
    var navigationBeans: MutableList<OpdsNavigationBean> = mutableListOf()
    var bookBlocks: MutableList<HomeBookBlockBean> = mutableListOf()

    companion object {
        private const val ARG_URL = "url"

        // The url is stored under ARG_URL and read back in initData.
        fun newInstance(url: String): OPDSMultiTypeFragment {
            val fragment = OPDSMultiTypeFragment()
            val bundle = Bundle()
            bundle.putString(ARG_URL, url)
            fragment.arguments = bundle
            return fragment
        }
    }

}
