/*
 * Maps the two data-bound layouts, the login dialog and the main activity, to their binding
 * classes after checking the root view's tag. Only the single-view lookup does any work; the array
 * lookup and the tag-to-layout and id-to-name conversions return null or 0.
 */
package com.selvetia.pwapp;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selvetia.pwapp.databinding.ActivityMainBindingImpl;
import com.selvetia.pwapp.databinding.DialogLoginBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Unknown layout ids give null rather than an error.
        if (layoutId != R.layout.dialog_login && layoutId != R.layout.activity_main) {
            return null;
        }
        final Object tag = view.getTag();
        // A known layout whose root has no tag cannot be matched, so this throws.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (layoutId == R.layout.dialog_login) {
            // The tag must equal "layout/dialog_login_0" exactly; any other tag throws
            // IllegalArgumentException.
            if ("layout/dialog_login_0".equals(tag)) {
                return new DialogLoginBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for dialog_login is invalid. Received: " + tag);
        }
        if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
