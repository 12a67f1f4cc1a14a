package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.lanredor.android.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The type Bookshelf main binding.
 */
public final class BookshelfMainBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * The Tab layout.
     */
    @NonNull
    public final TabLayout tabLayout;
    /**
     * The View pager.
     */
    @NonNull
    public final ViewPager viewPager;

    private BookshelfMainBinding(@NonNull CoordinatorLayout rootView,
                                 @NonNull TabLayout tabLayout,
                                 @NonNull ViewPager viewPager) {
        this.rootView = rootView;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @NonNull
    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate bookshelf main binding.
     *
     * @param inflater the inflater
     * @return the bookshelf main binding
     */
    @NonNull
    public static BookshelfMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate bookshelf main binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @param attachToParent the attach to parent
     * @return the bookshelf main binding
     */
    @NonNull
    public static BookshelfMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind() receives the layout's root; attachToParent set to true
        // with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.fragment_bookshelf_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind bookshelf main binding.
     *
     * @param rootView the root view
     * @return the bookshelf main binding
     */
    @NonNull
    public static BookshelfMainBinding bind(@NonNull View rootView) {
        // A missing view breaks out of the block with its id for the error below.
        int id;
        // id holds the last id looked up, so the error names the first missing view: tablayout,
        // then viewpager.
        missingId:
        {
            // The resource ids are all lowercase, while the fields are camelCase.
            id = R.id.tablayout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.viewpager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // A root that is not a CoordinatorLayout throws ClassCastException.
            return new BookshelfMainBinding((CoordinatorLayout) rootView, tabLayout, viewPager);
        }
        // The message carries the full resource name, such as "<package>:id/viewpager".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
