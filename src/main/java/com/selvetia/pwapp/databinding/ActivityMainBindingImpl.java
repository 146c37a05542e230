/*
 * Ties the progress bar's visibility to the view model's loading LiveData. Dirty bits record what
 * changed: 0x1 for loading, 0x2 for the view model and 0x4 for a full refresh. Setters and change
 * callbacks set bits and request a rebind, and executeBindings takes and clears them under the
 * object's lock. Slot 0 is pointed at the current loading LiveData on each bind.
 */
package com.selvetia.pwapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.selvetia.pwapp.MainActivityViewModel;
import com.selvetia.pwapp.R;

//noinspection all
public class ActivityMainBindingImpl extends ActivityMainBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the web view is found by id, at slot 2; the container and progress bar fill slots 0
        // and 1.
        sViewsWithIds.put(R.id.webView, 2);
    }

    /**
     * Starts with all bits set, so the binding counts as pending from creation.
     */
    private long mDirtyFlags = -1L;

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1,
                (android.widget.FrameLayout) bindings[0],
                (android.widget.ProgressBar) bindings[1],
                (android.webkit.WebView) bindings[2]);
        this.container.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of OR-ing; 0x4 alone still passes the 0x7 check in executeBindings.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 1, the view model, is accepted; any other id returns false.
        if (1 == variableId) {
            setViewModel((MainActivityViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MainActivityViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelLoading((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelLoading(MutableLiveData<Boolean> ViewModelLoading, int fieldId) {
        // Only field id 0 sets the loading bit; returning true tells the base class that a rebind
        // is needed.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are taken and cleared under the lock, so changes made during the bind set
            // bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MainActivityViewModel viewModel = mViewModel;
        int progressBarVisibility = 0;

        if ((dirtyFlags & 0x7L) != 0) {
            MutableLiveData<Boolean> viewModelGetLoading = null;
            if (viewModel != null) {
                viewModelGetLoading = viewModel.getLoading();
            }
            // Re-registers slot 0, or clears it when there is no view model.
            updateLiveDataRegistration(0, viewModelGetLoading);
            // safeUnbox turns a null value into false, so an unset loading hides the bar with
            // GONE.
            boolean loading = ViewDataBinding.safeUnbox(viewModelGetLoading != null ? viewModelGetLoading.getValue() : null);
            progressBarVisibility = loading ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x7L) != 0) {
            this.progressBar.setVisibility(progressBarVisibility);
        }
    }
}
