/*
 * Abstract binding for the main screen, holding its container, progress bar and web view as
 * non-null fields plus the bound view model. Subclasses provide setViewModel.
 */
package com.selvetia.pwapp.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.selvetia.pwapp.MainActivityViewModel;

public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final WebView webView;

    /**
     * Bindable, so changes to it are reported as a property; it is read back through getViewModel.
     */
    @Bindable
    protected MainActivityViewModel mViewModel;

    /**
     * _localFieldCount tells the base class how many LiveData slots to observe.
     */
    protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
            FrameLayout container, ProgressBar progressBar, WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    public abstract void setViewModel(@Nullable MainActivityViewModel viewModel);

    @Nullable
    public MainActivityViewModel getViewModel() {
        return mViewModel;
    }
}
