/*
 * Keeps page object providers and exposes them as streams that emit a provider list on each
 * update. The update field is created holding one Signal, and the callback given to
 * ListenerCollection pushes another Signal into it. Both observe methods start from update and
 * apply a function that turns a Signal into a provider list, either every provider or only those
 * for one page, together with backgroundScheduler.
 */
package com.pspdfkit.internal.views.drawables;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.internal.utilities.ListenerCollection;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.rx.Signal;
import com.pspdfkit.ui.PageObjectProvider;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import io.reactivex.rxjava3.core.i0_2;
import io.reactivex.rxjava3.core.q0_2;
import io.reactivex.rxjava3.processors.b_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import y7.o_2;

public class PageObjectProviderCollection<T extends PageObjectProvider> {
    @NonNull
    private final ListenerCollection<T> pageObjectProviders;

    @NonNull
    private final q0_2 backgroundScheduler;

    @NonNull
    private final b_2<Signal> update = b_2.E9(Signal.signal());

    public PageObjectProviderCollection() {
        this(io.reactivex.rxjava3.schedulers.b_2.a());
    }

    /**
     * Package-private, so code in this package can supply its own scheduler; the public
     * constructor passes a default one.
     */
    PageObjectProviderCollection(@NonNull final q0_2 backgroundScheduler) {
        // The callback ignores the collection it receives and only pushes a new Signal, so
        // observers rebuild their lists from the current contents.
        this.pageObjectProviders = new ListenerCollection<>(objectProviders -> update.onNext(Signal.signal()));
        this.backgroundScheduler = backgroundScheduler;
    }

    @NonNull
    private o_2<Signal, List<T>> getProviders() {
        // A new list is built for each Signal, so an emitted list does not change when providers
        // are added or removed later.
        return pt -> new ArrayList<>(pageObjectProviders.get());
    }

    @NonNull
    private o_2<Signal, List<T>> getProvidersForPage(@IntRange(from = 0) final int pageIndex) {
        return obj ->
        {
            final List<T> filteredObjectProviders = new ArrayList<>();
            for (final T objectProvider : pageObjectProviders) {
                final Set<Integer> filteredPages = objectProvider.getFilteredPages();
                // Compared by identity: a provider that returns the NO_FILTERED_PAGES constant is
                // included for every page; otherwise it is included only for listed indexes, so
                // {0, 2} matches page 2 but not page 1.
                if (filteredPages == PdfDrawableProvider.NO_FILTERED_PAGES ||
                        filteredPages.contains(pageIndex)) {
                    filteredObjectProviders.add(objectProvider);
                }
            }
            return filteredObjectProviders;
        };
    }

    public void addProvider(@NonNull final T provider) {
        Preconditions.requireArgumentNotNull(provider, "provider");
        pageObjectProviders.add(provider);
    }

    public i0_2<List<T>> observeAllProviders() {
        return update.A8().W3(getProviders()).p6(backgroundScheduler);
    }

    public i0_2<List<T>> observeProvidersForPage(@IntRange(from = 0) final int pageIndex) {
        return update.A8().W3(getProvidersForPage(pageIndex)).p6(backgroundScheduler);
    }

    public void removeProvider(@NonNull final T provider) {
        Preconditions.requireArgumentNotNull(provider, "provider");
        pageObjectProviders.remove(provider);
    }
}
