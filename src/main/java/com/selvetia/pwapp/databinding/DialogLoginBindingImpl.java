/*
 * Binds a login dialog layout with a verification step to a MainActivityViewModel, keeping the
 * view's fields, buttons and progress bar in step with the model's LiveData values. Setters and
 * LiveData change callbacks only set bits in mDirtyFlags and request a rebind. executeBindings
 * later takes and clears those bits and refreshes only the views whose bits are set. Three inverse
 * listeners push typed text back into the model's username, password and activation-code LiveData,
 * giving two-way binding. Five click callbacks route through _internalCallbackOnClick by source id
 * to the matching view-model handler.
 */
package com.selvetia.pwapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.selvetia.pwapp.MainActivityViewModel;
import com.selvetia.pwapp.R;

//noinspection all
public class DialogLoginBindingImpl extends DialogLoginBinding implements com.selvetia.pwapp.generated.callback.OnClickListener.Listener {

    /**
     * Null because the layout pulls in no included layouts for mapBindings to resolve.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to fixed slots 12 to 28 in the bindings array, so the constructor can cast
        // each slot to its view type. Slots 0 to 11 are filled from the layout's binding tags
        // instead.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.verify_view, 12);
        sViewsWithIds.put(R.id.toolbar, 13);
        sViewsWithIds.put(R.id.verifyLayout, 14);
        sViewsWithIds.put(R.id.loginView, 15);
        sViewsWithIds.put(R.id.bgImage, 16);
        sViewsWithIds.put(R.id.main_view, 17);
        sViewsWithIds.put(R.id.guideline, 18);
        sViewsWithIds.put(R.id.backBtn, 19);
        sViewsWithIds.put(R.id.username, 20);
        sViewsWithIds.put(R.id.passwordInputLayout, 21);
        sViewsWithIds.put(R.id.link_linear, 22);
        sViewsWithIds.put(R.id.text_language, 23);
        sViewsWithIds.put(R.id.buttons, 24);
        sViewsWithIds.put(R.id.fb, 25);
        sViewsWithIds.put(R.id.tv, 26);
        sViewsWithIds.put(R.id.insta, 27);
        sViewsWithIds.put(R.id.tel, 28);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // Inverse Binding Event Handlers

    @NonNull
    private InverseBindingListener passwordInputandroidTextAttrChanged = new InverseBindingListener() {
        // Two-way path for the password field: on each text change, the current text is written
        // into the view model's password LiveData.
        @Override
        public void onChange() {

            String textString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passwordInput);

            MainActivityViewModel viewModel = mViewModel;

            // If no view model or LiveData is set yet, the edit stays in the view only and is not
            // stored anywhere.
            if (viewModel != null) {

                androidx.lifecycle.MutableLiveData<String> password = viewModel.getPassword();

                if (password != null) {

                    // This change notifies the binding again, which rebinds passwordInput.
                    // TextViewBindingAdapter.setText returns early when the content is unchanged,
                    // so echoing the text back does not loop.
                    password.setValue(textString);
                }
            }
        }
    };
    @NonNull
    private InverseBindingListener usernameInputandroidTextAttrChanged = new InverseBindingListener() {
        // Same two-way path as the password listener, for the username field and the view model's
        // username LiveData.
        @Override
        public void onChange() {

            String textString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(usernameInput);

            MainActivityViewModel viewModel = mViewModel;

            if (viewModel != null) {

                androidx.lifecycle.MutableLiveData<String> username = viewModel.getUsername();

                if (username != null) {

                    username.setValue(textString);
                }
            }
        }
    };
    @NonNull
    private InverseBindingListener verifyEtandroidTextAttrChanged = new InverseBindingListener() {
        // Same two-way path, for the verification code field and the view model's activation-code
        // LiveData.
        @Override
        public void onChange() {

            String textString = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(verifyEt);

            MainActivityViewModel viewModel = mViewModel;

            if (viewModel != null) {

                androidx.lifecycle.MutableLiveData<String> activationCode = viewModel.getActivationCode();

                if (activationCode != null) {

                    activationCode.setValue(textString);
                }
            }
        }
    };

    /**
     * Starts with every bit set. The constructor's invalidateAll call then replaces it with the
     * full-rebind bit, 0x200.
     */
    private long mDirtyFlags = -1L;

    /**
     * Public entry point. mapBindings walks the root and fills a 29-entry array (slots 0 to 28)
     * using the tags and the sViewsWithIds table.
     */
    public DialogLoginBindingImpl(

            @NonNull
            DataBindingComponent bindingComponent, @NonNull
                                          View root) {

        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 29,
                        sIncludes,
                        sViewsWithIds));
    }

    /**
     * The argument 6 to super is the number of LiveData observer slots. It matches the
     * registration ids 0 to 5 used in executeBindings and onFieldChange.
     */
    private DialogLoginBindingImpl(
            @NonNull
            DataBindingComponent bindingComponent,
            @NonNull
            View root,
            @NonNull
            Object[] bindings) {

        super(bindingComponent,
                root,
                6,
                (androidx.appcompat.widget.AppCompatImageButton) bindings[19]
                ,
                (androidx.appcompat.widget.AppCompatImageView) bindings[16]
                ,
                (com.google.android.material.button.MaterialButton) bindings[2]
                ,
                (android.widget.LinearLayout) bindings[24]
                ,
                (androidx.appcompat.widget.AppCompatImageButton) bindings[25]
                ,
                (android.widget.TextView) bindings[10]
                ,
                (android.widget.TextView) bindings[9]
                ,
                (androidx.constraintlayout.widget.Guideline) bindings[18]
                ,
                (androidx.appcompat.widget.AppCompatImageButton) bindings[27]
                ,
                (android.widget.FrameLayout) bindings[22]
                ,
                (com.google.android.material.button.MaterialButton) bindings[7]
                ,
                (android.widget.ScrollView) bindings[15]
                ,
                (androidx.appcompat.widget.AppCompatImageView) bindings[4]
                ,
                (android.widget.LinearLayout) bindings[17]
                ,
                (com.google.android.material.textfield.TextInputEditText) bindings[6]
                ,
                (com.google.android.material.textfield.TextInputLayout) bindings[21]
                ,
                (android.widget.ProgressBar) bindings[11]
                ,
                (com.google.android.material.button.MaterialButton) bindings[8]
                ,
                (androidx.appcompat.widget.AppCompatImageButton) bindings[28]
                ,
                (android.widget.TextView) bindings[23]
                ,
                (com.google.android.material.appbar.MaterialToolbar) bindings[13]
                ,
                (androidx.appcompat.widget.AppCompatImageButton) bindings[26]
                ,
                (com.google.android.material.textfield.TextInputLayout) bindings[20]
                ,
                (com.google.android.material.textfield.TextInputEditText) bindings[5]
                ,
                (com.google.android.material.button.MaterialButton) bindings[3]
                ,
                (com.google.android.material.textfield.TextInputEditText) bindings[1]
                ,
                (com.google.android.material.textfield.TextInputLayout) bindings[14]
                ,
                (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
        );

        // Clears the binding tags read by mapBindings, so they can't be matched again. Views known
        // only by id carry no such tag.
        btnResend.setTag(null);
        forgotPassword.setTag(null);
        forgotUsername.setTag(null);
        loginBtn.setTag(null);
        logoImage.setTag(null);
        mboundView0 = (android.widget.FrameLayout) bindings[0];
        mboundView0.setTag(null);
        passwordInput.setTag(null);
        progressBar.setTag(null);
        registerBtn.setTag(null);
        usernameInput.setTag(null);
        verifyBtn.setTag(null);
        verifyEt.setTag(null);

        // Tags the root so the binding can later be found from its root view.
        setRootTag(root);
        // listeners
        mCallback2 = new com.selvetia.pwapp.generated.callback.OnClickListener(this, 2);
        // Each listener carries its source id. A click calls back into this object with that id,
        // and _internalCallbackOnClick switches on it.
        mCallback5 = new com.selvetia.pwapp.generated.callback.OnClickListener(this, 5);
        mCallback1 = new com.selvetia.pwapp.generated.callback.OnClickListener(this, 1);
        mCallback4 = new com.selvetia.pwapp.generated.callback.OnClickListener(this, 4);
        mCallback3 = new com.selvetia.pwapp.generated.callback.OnClickListener(this, 3);
        // Schedules the first full bind. Views show no model data until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns rather than ORs, so any pending bits are replaced. 0x200 is part of every mask
        // tested in executeBindings, so this one bit refreshes every view.
        synchronized (this) {
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero bit, even one such as 0x40 that updates no view, counts as pending.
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
        // Ids 1, 2 and 3 are the only variables this binding accepts. Any other id returns false
        // so the caller knows it was not set. A value of the wrong type throws ClassCastException
        // from the cast.
        if (2 == variableId) {
            setUserAgent((String) variable);
        } else if (1 == variableId) {
            setTextLanguageMain((String) variable);
        } else if (3 == variableId) {
            setViewModel((MainActivityViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setUserAgent(@Nullable String UserAgent) {
        // Sets bit 0x40. That bit is not in any mask in executeBindings, so no view changes. The
        // click handlers read mUserAgent when a click happens, so a new value takes effect on the
        // next click.
        this.mUserAgent = UserAgent;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setTextLanguageMain(@Nullable String TextLanguageMain) {
        // Only stores the value. Unlike the other setters, it sets no dirty bit and requests no
        // rebind.
        this.mTextLanguageMain = TextLanguageMain;
    }

    @Override
    public void setViewModel(@Nullable com.selvetia.pwapp.MainActivityViewModel ViewModel) {
        // Bit 0x100 is in every LiveData mask, so a new view model makes executeBindings re-read
        // all six LiveData values and move each observer registration over to the new instances.
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 isVerifyValid, 1
        // isValid, 2 password, 3 loading, 4 username, 5 activationCode. Each slot sets its own
        // bit, from 0x1 up to 0x20.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelIsVerifyValid((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 1:
                return onChangeViewModelIsValid((androidx.lifecycle.MediatorLiveData<java.lang.Boolean>) object, fieldId);
            case 2:
                return onChangeViewModelPassword((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3:
                return onChangeViewModelLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 4:
                return onChangeViewModelUsername((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5:
                return onChangeViewModelActivationCode((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        // Unknown slots return false, which requests no rebind.
        return false;
    }

    private boolean onChangeViewModelIsVerifyValid(
            androidx.lifecycle.MediatorLiveData<Boolean> ViewModelIsVerifyValid,
            int fieldId) {
        // Only fieldId 0 marks the dirty bit and returns true. Any other id leaves the flags alone
        // and reports no change.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelIsValid(
            androidx.lifecycle.MediatorLiveData<Boolean> ViewModelIsValid,
            int fieldId) {
        // Sets 0x2, which re-reads isValid and updates loginBtn's enabled state.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelPassword(
            androidx.lifecycle.MutableLiveData<String> ViewModelPassword,
            int fieldId) {
        // Sets 0x4, which re-reads the password and rewrites passwordInput.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelLoading(
            androidx.lifecycle.MutableLiveData<Boolean> ViewModelLoading,
            int fieldId) {
        // Sets 0x8, which re-reads loading and updates the progress bar's visibility.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelUsername(
            androidx.lifecycle.MutableLiveData<String> ViewModelUsername,
            int fieldId) {
        // Sets 0x10, which re-reads the username and rewrites usernameInput.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelActivationCode(
            androidx.lifecycle.MutableLiveData<String> ViewModelActivationCode,
            int fieldId) {
        // Sets 0x20, which re-reads the activation code and rewrites verifyEt.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, then used outside it. A change that
        // arrives while views are being updated sets fresh bits for the next pass instead of being
        // lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String userAgent = mUserAgent;
        com.selvetia.pwapp.MainActivityViewModel viewModel = mViewModel;

        boolean isVerifyValid = false;
        boolean isValid = false;
        java.lang.String passwordValue = null;
        java.lang.String usernameValue = null;
        java.lang.String activationCodeValue = null;
        int progressBarVisibility = 0;

        boolean BooleanShowForgotPass = false;
        boolean BooleanShowForgotPass1 = false;
        boolean BooleanShowAppLogo = false;
        boolean BooleanShowRegButton = false;

        // resource flags are only read on a full rebind
        if ((dirtyFlags & 0x200L) != 0) {
            // show_forgot_pass is read twice, once for each of the two forgot views. Both
            // therefore share one visibility setting.
            BooleanShowForgotPass = forgotPassword.getResources().getBoolean(R.bool.show_forgot_pass);
            BooleanShowForgotPass1 = forgotUsername.getResources().getBoolean(R.bool.show_forgot_pass);
            BooleanShowAppLogo = logoImage.getResources().getBoolean(R.bool.show_app_logo);
            BooleanShowRegButton = registerBtn.getResources().getBoolean(R.bool.show_reg_button);
            // These bits are ORed into the local copy only and are not read again in this method.
            dirtyFlags |= BooleanShowForgotPass ? 0x800L : 0x400L;
            dirtyFlags |= BooleanShowForgotPass1 ? 0x2000L : 0x1000L;
            dirtyFlags |= BooleanShowAppLogo ? 0x8000L : 0x4000L;
            dirtyFlags |= BooleanShowRegButton ? 0x80000L : 0x40000L;
        }

        // 0x33f covers the six LiveData bits plus 0x100 (new view model) and 0x200 (full rebind).
        // Setting only the userAgent bit, 0x40, skips this whole block.
        if ((dirtyFlags & 0x33fL) != 0) {

            // 0x301 means full rebind, new view model, or an isVerifyValid change. Each inner mask
            // follows the same pattern with its own LiveData bit.
            if ((dirtyFlags & 0x301L) != 0) {
                MediatorLiveData<Boolean> viewModelIsVerifyValid = null;
                if (viewModel != null) {
                    viewModelIsVerifyValid = viewModel.isVerifyValid();
                }
                // Moves slot 0's observer to the current LiveData. When the view model is null,
                // null is passed here.
                updateLiveDataRegistration(0, viewModelIsVerifyValid);
                // safeUnbox turns a null LiveData or a null value into false. So with no view
                // model, verifyBtn ends up disabled.
                isVerifyValid = ViewDataBinding.safeUnbox(viewModelIsVerifyValid != null ? viewModelIsVerifyValid.getValue() : null);
            }
            if ((dirtyFlags & 0x302L) != 0) {
                MediatorLiveData<Boolean> viewModelIsValid = null;
                if (viewModel != null) {
                    viewModelIsValid = viewModel.isValid();
                }
                updateLiveDataRegistration(1, viewModelIsValid);
                isValid = ViewDataBinding.safeUnbox(viewModelIsValid != null ? viewModelIsValid.getValue() : null);
            }
            if ((dirtyFlags & 0x304L) != 0) {
                MutableLiveData<String> viewModelGetPassword = null;
                if (viewModel != null) {
                    viewModelGetPassword = viewModel.getPassword();
                }
                updateLiveDataRegistration(2, viewModelGetPassword);
                if (viewModelGetPassword != null) {
                    // Stays null when there is no LiveData. TextViewBindingAdapter.setText then
                    // treats null as empty text.
                    passwordValue = viewModelGetPassword.getValue();
                }
            }
            if ((dirtyFlags & 0x308L) != 0) {
                MutableLiveData<Boolean> viewModelGetLoading = null;
                if (viewModel != null) {
                    viewModelGetLoading = viewModel.getLoading();
                }
                updateLiveDataRegistration(3, viewModelGetLoading);
                boolean loading = ViewDataBinding.safeUnbox(viewModelGetLoading != null ? viewModelGetLoading.getValue() : null);
                dirtyFlags |= loading ? 0x20000L : 0x10000L;
                // Example: a loading value of true gives VISIBLE. A value of false, a null value
                // or no LiveData all unbox to false and give GONE, so the progress bar takes no
                // layout space.
                progressBarVisibility = loading ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x310L) != 0) {
                MutableLiveData<String> viewModelGetUsername = null;
                if (viewModel != null) {
                    viewModelGetUsername = viewModel.getUsername();
                }
                updateLiveDataRegistration(4, viewModelGetUsername);
                if (viewModelGetUsername != null) {
                    usernameValue = viewModelGetUsername.getValue();
                }
            }
            if ((dirtyFlags & 0x320L) != 0) {
                MutableLiveData<String> viewModelGetActivationCode = null;
                if (viewModel != null) {
                    viewModelGetActivationCode = viewModel.getActivationCode();
                }
                updateLiveDataRegistration(5, viewModelGetActivationCode);
                if (viewModelGetActivationCode != null) {
                    activationCodeValue = viewModelGetActivationCode.getValue();
                }
            }
        }
        // Runs only on a full rebind, so the click listeners and text watchers are attached once
        // per invalidateAll, not on every data change.
        if ((dirtyFlags & 0x200L) != 0) {
            // The resend label is formatted with the fixed argument 0. A value change never
            // touches it.
            TextViewBindingAdapter.setText(this.btnResend, String.format(btnResend.getResources().getString(R.string.text_resend_code), 0));
            this.forgotPassword.setVisibility(BooleanShowForgotPass ? android.view.View.VISIBLE : android.view.View.GONE);
            this.forgotPassword.setOnClickListener(mCallback5);
            this.forgotUsername.setVisibility(BooleanShowForgotPass1 ? android.view.View.VISIBLE : android.view.View.GONE);
            this.forgotUsername.setOnClickListener(mCallback4);
            this.loginBtn.setOnClickListener(mCallback2);
            this.logoImage.setVisibility(BooleanShowAppLogo ? android.view.View.VISIBLE : android.view.View.GONE);
            // Only the after-change hook is the inverse listener, so every edit to passwordInput
            // is pushed into the model.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, passwordInputandroidTextAttrChanged);
            this.registerBtn.setOnClickListener(mCallback3);
            this.registerBtn.setVisibility(BooleanShowRegButton ? android.view.View.VISIBLE : android.view.View.GONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.usernameInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, usernameInputandroidTextAttrChanged);
            this.verifyBtn.setOnClickListener(mCallback1);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.verifyEt, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged) null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, verifyEtandroidTextAttrChanged);
        }
        // Each view update below uses the same mask as the matching read above, so a view is
        // written only when its value was re-read in this pass.
        if ((dirtyFlags & 0x302L) != 0) {
            this.loginBtn.setEnabled(isValid);
        }
        if ((dirtyFlags & 0x304L) != 0) {
            // Running after the watchers are attached means this write also fires
            // passwordInputandroidTextAttrChanged. That stores the same value, and the next
            // rebind's setText finds it unchanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordInput, passwordValue);
        }
        if ((dirtyFlags & 0x308L) != 0) {
            this.progressBar.setVisibility(progressBarVisibility);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.usernameInput, usernameValue);
        }
        if ((dirtyFlags & 0x301L) != 0) {
            this.verifyBtn.setEnabled(isVerifyValid);
        }
        if ((dirtyFlags & 0x320L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.verifyEt, activationCodeValue);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {

        // The cases match the constructor's listeners: 1 verifyBtn, 2 loginBtn, 3 registerBtn, 4
        // forgotUsername, 5 forgotPassword.
        switch (sourceId) {

            case 1: {
                // userAgent
                java.lang.String userAgent = mUserAgent;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.selvetia.pwapp.MainActivityViewModel viewModel = mViewModel;


                // A click before a view model is set does nothing.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // Passes the user agent held at click time, which may be null if setUserAgent
                    // was never called.
                    viewModel.onVerifyClicked(userAgent);
                }
                break;
            }
            case 2: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // userAgent
                java.lang.String userAgent = mUserAgent;
                // viewModel
                com.selvetia.pwapp.MainActivityViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    // Passes the same click-time user agent as the verify handler.
                    viewModel.onLoginClicked(userAgent);
                }
                break;
            }
            case 3: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.selvetia.pwapp.MainActivityViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    // The register, forgot-username and forgot-password handlers take no
                    // arguments, so mUserAgent is not read in these cases.
                    viewModel.onRegisterClicked();
                }
                break;
            }
            case 4: {
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                com.selvetia.pwapp.MainActivityViewModel viewModel = mViewModel;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.onForgotUsernameClicked();
                }
                break;
            }
            case 5: {
                // viewModel
                com.selvetia.pwapp.MainActivityViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onForgotPassClicked();
                }
                break;
            }
        }
    }
    // callbacks
    private final android.view.View.OnClickListener mCallback4;
    /**
     * Final fields assigned once in the constructor and attached to their buttons during each full
     * rebind.
     */
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback3;

}
