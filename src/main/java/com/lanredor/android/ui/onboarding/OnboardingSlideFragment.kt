/*
 * Displays one introduction slide. The image is an SVG looked up by raw resource name, and the
 * description is a string resolved by name at runtime. Both names are read from the argument
 * bundle that newInstance fills.
 */
package com.lanredor.android.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.FragmentIntroductionItemBinding
import com.lanredor.android.utils.extensions.setSvgRawResourceName
import timber.log.Timber

class OnboardingSlideFragment : Fragment() {

    private lateinit var binding: FragmentIntroductionItemBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = FragmentIntroductionItemBinding.inflate(layoutInflater).apply { binding = this }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments, the slide keeps the layout exactly as it was inflated.
        arguments?.let { args ->
            try {
                args.getString(IMAGE_RESOURCE_KEY)?.let { imageRef -> binding.image.setSvgRawResourceName(imageRef) }
            } catch (e: Exception) {
                Timber.e(e)
            }
            // The name is built as the prefix plus ".description", for example prefix intro_one
            // gives intro_one.description. It is looked up as a string in the app's own package,
            // so a resource with exactly that name must exist.
            val identifier = resources.getIdentifier("${args.getString(DESCRIPTION_KEY)}.description",
                "string", requireContext().packageName)
            binding.description.text = getString(identifier)
        }
    }

    fun onSlideReset() {}

    companion object {

        private const val IMAGE_RESOURCE_KEY = "image_resource"
        private const val DESCRIPTION_KEY = "description"

        /**
         * Both values are stored in the arguments Bundle, which Android restores when the fragment
         * is recreated.
         */
        fun newInstance(
            imageResource: String,
            stringsKeyPrefix: String
        ) = OnboardingSlideFragment().apply {
            arguments = Bundle().apply {
                putString(IMAGE_RESOURCE_KEY, imageResource)
                putString(DESCRIPTION_KEY, stringsKeyPrefix)
            }
        }
    }
}
