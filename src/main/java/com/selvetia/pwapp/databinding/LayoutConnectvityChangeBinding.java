/*
 * View binding for the connectivity-change layout: a LinearLayout root with one required icon.
 * inflate builds the view unattached, and bind finds the icon by id, throwing if it is absent.
 */
package com.selvetia.pwapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selvetia.pwapp.R;

public final class LayoutConnectvityChangeBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView connectivityChangeIcon;

    private LayoutConnectvityChangeBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView connectivityChangeIcon) {
        this.rootView = rootView;
        this.connectivityChangeIcon = connectivityChangeIcon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutConnectvityChangeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach false and adds the view by hand, so bind always gets the layout's
        // root, not the parent.
        View root = inflater.inflate(R.layout.layout_connectvity_change, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutConnectvityChangeBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets a failed lookup break out to one error path that names the
        // missing id.
        missingId: {
            id = R.id.connectivity_change_icon;
            ImageView connectivityChangeIcon = ViewBindings.findChildViewById(rootView, id);
            if (connectivityChangeIcon == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so any other root type fails here.
            return new LayoutConnectvityChangeBinding((LinearLayout) rootView, connectivityChangeIcon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
