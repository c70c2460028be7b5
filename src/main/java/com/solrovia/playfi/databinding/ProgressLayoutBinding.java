/*
 * Holds the icon, device name and label of a line-in setup progress row and fills them, along with
 * the root's background, from a progress view model. Both inflate and bind end in the private
 * constructor, which finds the three views.
 */
package com.solrovia.playfi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dish.playfi.R;
import com.solrovia.playfi.linein.ui.model.ProgressViewModel;

/**
 * Binding of line_in_setup_progress_layout: shows a {@link ProgressViewModel}.
 */
public class ProgressLayoutBinding extends ViewDataBinding {

    public final ImageView icon;
    public final TextView deviceName;
    public final TextView label;

    private ProgressLayoutBinding(View root) {
        super(root);
        icon = root.findViewById(R.id.line_in_progress_icon);
        deviceName = root.findViewById(R.id.line_in_progress_device_name);
        label = root.findViewById(R.id.line_in_progress_label);
    }

    public static ProgressLayoutBinding bind(View root) {
        return new ProgressLayoutBinding(root);
    }

    /**
     * Inflates without attaching and adds the root to parent only when attachToParent is true, in
     * which case parent must be non-null.
     */
    public static ProgressLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.line_in_setup_progress_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The background and icon values are resource ids; the device name and label are passed to
     * setText as the view model returns them.
     */
    public void setViewModel(ProgressViewModel viewModel) {
        getRoot().setBackgroundResource(viewModel.getBackgroundResId());
        icon.setImageResource(viewModel.getIconResId());
        deviceName.setText(viewModel.getDeviceName());
        label.setText(viewModel.getLabel());
    }
}
