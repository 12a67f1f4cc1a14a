/*
 * Binds an onboarding layout rooted at a LinearLayout holding an SVG image view and two
 * LinearLayouts held as llPrivacyPolicy and llTermsOfUse. The inflate overloads create the view
 * tree and hand it to bind, which checks image, then ll_privacyPolicy, then ll_termsOfUse,
 * returning a complete binding or throwing for the first missing one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.caverock.androidsvg.SVGImageView;

import org.readium.r2.lcp.R;

public final class FragmentOnboardingAgreementsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SVGImageView image;

  @NonNull
  public final LinearLayout llPrivacyPolicy;

  @NonNull
  public final LinearLayout llTermsOfUse;

  private FragmentOnboardingAgreementsBinding(@NonNull LinearLayout rootView,
      @NonNull SVGImageView image, @NonNull LinearLayout llPrivacyPolicy,
      @NonNull LinearLayout llTermsOfUse) {
    this.rootView = rootView;
    this.image = image;
    this.llPrivacyPolicy = llPrivacyPolicy;
    this.llTermsOfUse = llTermsOfUse;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingAgreementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingAgreementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false sizes the root from parent's layout params without adding
    // it; the branch below adds it, which needs a non-null parent.
    View root = inflater.inflate(com.lanredor.android.R.layout.fragment_onboarding_agreements, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingAgreementsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.image;
      SVGImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.ll_privacyPolicy;
      LinearLayout llPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llPrivacyPolicy == null) {
        break missingId;
      }

      id = com.lanredor.android.R.id.ll_termsOfUse;
      LinearLayout llTermsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (llTermsOfUse == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the root cast throws ClassCastException if
      // the layout's root is not a LinearLayout.
      return new FragmentOnboardingAgreementsBinding((LinearLayout) rootView, image, llPrivacyPolicy,
          llTermsOfUse);
    }
    // With image found but ll_privacyPolicy absent, id is that view's id, and the exception
    // message ends with its resource name in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
