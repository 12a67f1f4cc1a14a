/*
 * Runs the onboarding step that offers to add the catalog at config.source. The content shows
 * config's image, or a bundled SVG when it gives none. The primary action fetches and parses the
 * source once through OPDSViewModel, caches the result in parseData, and opens the catalog
 * registry or an OPDS browser depending on its type. Returning from that activity, or tapping
 * skip, calls viewModel.nextStep().
 */
package com.lanredor.android.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.setPadding
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.caverock.androidsvg.SVGImageView
import com.lanredor.android.R
import com.lanredor.android.bean.config.Onboarding
import com.lanredor.android.ui.catalogs.CatalogRegistryActivity
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.ui.opds.OPDSViewModel
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.utils.extensions.android.parcelableArgument
import com.lanredor.android.utils.extensions.readium.isCatalogsType
import com.lanredor.android.utils.extensions.setSvgResource
import kotlinx.coroutines.launch
import org.jetbrains.anko.dimen
import org.readium.r2.shared.opds.ParseData
import java.net.URL
import org.readium.r2.shared.publication.Link

class AddCatalogFragment : OnboardingStepFragment(
	R.string.add_a_library, R.string.add_a_library_body
) {
	private var config: Onboarding.AddCatalog by parcelableArgument()

	/**
	 * Set once the catalog at config.source has been fetched and parsed.
	 */
	private var parseData: ParseData? = null
	private val opdsViewModel: OPDSViewModel by viewModels()
	/**
	 * The callback ignores the result, so any return from the launched activity advances
	 * onboarding, whether the activity finished or was cancelled.
	 */
	private val resultLauncher = registerForActivityResult(
		ActivityResultContracts.StartActivityForResult()
	) {
		viewModel.nextStep()
	}

	override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
		val context = requireContext()
		// When imageId yields null for this context, the SVG view is used instead.
		val view = config.imageId(context)?.let {
			ImageView(context).apply {
				id = View.generateViewId()
				setImageResource(it)
			}
		} ?: SVGImageView(context).apply {
			id = View.generateViewId()
			setSvgResource(R.raw.onboarding_add_library)
		}
		view.id = View.generateViewId()
		view.scaleType = ImageView.ScaleType.FIT_CENTER
		view.setPadding(context.dimen(R.dimen.activity_horizontal_margin))
		view.layoutParams = FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		)
		container.addView(view)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setPrimaryAction(R.string.add) {
			// Only the first successful tap fetches; later taps reuse the cached parseData and go
			// straight to openCatalog.
			if (parseData == null) {
				viewLifecycleOwner.lifecycleScope.launch {
					val result = opdsViewModel.fetchParseData(config.source, null)
					if (result.isSuccess) {
						// getOrThrow cannot throw here because isSuccess was just checked.
						parseData = result.getOrThrow()
						openCatalog()
						binding.btnPrimary.isEnabled = true
					}
					// On failure parseData stays null, so the next tap fetches again.
					if (result.isFailure) {
						ToastHelper.showShortMessage(
							requireActivity(),
							getString(R.string.datas_parse_failed)
						)
						binding.btnPrimary.isEnabled = true
					}
				}
				// The button is disabled while the fetch is pending so repeated taps do not start
				// parallel requests. Both result branches enable it again.
				binding.btnPrimary.isEnabled = false
			} else {
				openCatalog()
			}
		}
		setSecondaryAction(R.string.skip) { viewModel.nextStep() }
	}

	/**
	 * Resetting the step keeps any cached parseData.
	 */
	override fun onStepReset() = Unit

	private fun openCatalog() {
		when {
			// A null parseData or a false isCatalogsType both fall through to the OPDS browser.
			parseData?.isCatalogsType == true -> {
				resultLauncher.launch(CatalogRegistryActivity.createIntent(requireActivity(), URL(config.source)))
			}
			else -> {
				resultLauncher.launch(OPDSActivity.newIntent(requireActivity(), Link(config.source)))
			}
		}
	}

	companion object {
		fun newInstance(config: Onboarding.AddCatalog): AddCatalogFragment {
			val fragment = AddCatalogFragment()
			// config must be set before it is read, so instances should come from this factory.
			fragment.config = config
			return fragment
		}
	}
}
