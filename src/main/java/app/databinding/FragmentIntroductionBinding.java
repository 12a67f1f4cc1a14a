/*
 * Wraps the introduction layout, whose ConstraintLayout root must contain a TabLayout and a
 * ViewPager, and exposes both as final fields. inflate builds the layout and hands it to bind;
 * bind finds the two children in order and throws if either is absent, so a constructed binding
 * always has both views. Nothing here connects the tabs to the pager; callers must do that.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.lanredor.android.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentIntroductionBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager viewPage;

    private FragmentIntroductionBinding(@NonNull ConstraintLayout constraintLayout, @NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
        this.rootView = constraintLayout;
        this.tabLayout = tabLayout;
        this.viewPage = viewPager;
    }

    @NonNull
    public static FragmentIntroductionBinding bind(@NonNull View view) {
        // tabLayout is searched first, so when both ids are missing the error names tabLayout and
        // viewPage is never searched.
        int id = R.id.tabLayout;
        TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(view, R.id.tabLayout);
        if (tabLayout != null) {
            id = R.id.viewPage;
            ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(view, R.id.viewPage);
            if (viewPager != null) {
                // A root that is not a ConstraintLayout throws ClassCastException here, after both
                // children were found.
                return new FragmentIntroductionBinding((ConstraintLayout) view, tabLayout, viewPager);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FragmentIntroductionBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static FragmentIntroductionBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // The parent is used only for layout params; attaching below needs a non-null viewGroup
        // whenever attachToParent is true.
        View view = layoutInflater.inflate(R.layout.fragment_introduction, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(view);
        }
        return bind(view);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
