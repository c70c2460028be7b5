/*
 * Fills a surround setup info screen from the fragment's info view model: an illustration
 * drawable, a header and three buttons, each hidden when its text resource id is 0. Clicks on the
 * primary, secondary and footer buttons call the matching fire methods of the view model through
 * method references.
 */
package com.solrovia.playfi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dish.playfi.R;
import com.solrovia.playfi.surroundsound.setup.SurroundSetupInfoFragment;

/**
 * Binding of rearchannel_surround_setup_info_layout: the illustration, the texts and the buttons
 * of a surround setup info screen. A text id of 0 hides its view.
 */
public class SurroundSetupInfoBinding extends ViewDataBinding {

    public final ImageView illustration;
    public final TextView header;
    public final Button primary;
    public final Button secondary;
    public final Button footer;

    private SurroundSetupInfoBinding(View root) {
        super(root);
        illustration = root.findViewById(R.id.surround_info_illustration);
        header = root.findViewById(R.id.surround_info_header);
        primary = root.findViewById(R.id.surround_info_primary);
        secondary = root.findViewById(R.id.surround_info_secondary);
        footer = root.findViewById(R.id.surround_info_footer);
    }

    public static SurroundSetupInfoBinding bind(View root) {
        return new SurroundSetupInfoBinding(root);
    }

    public static SurroundSetupInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.rearchannel_surround_setup_info_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The footer is hidden whenever showFooter is false, because 0 is passed no matter what
     * footerTextRes holds.
     */
    public void setViewModel(final SurroundSetupInfoFragment.InfoViewModel viewModel) {
        illustration.setImageDrawable(viewModel.illustration);
        setText(header, viewModel.headerTextRes);
        setText(primary, viewModel.primaryTextRes);
        setText(secondary, viewModel.secondaryTextRes);
        setText(footer, viewModel.showFooter ? viewModel.footerTextRes : 0);
        // Listeners are set even on hidden buttons; a GONE view receives no clicks, so a listener
        // only fires once its view is shown.
        primary.setOnClickListener(viewModel::firePrimaryAction);
        secondary.setOnClickListener(viewModel::fireSecondaryAction);
        footer.setOnClickListener(viewModel::fireFooterAction);
    }

    /**
     * Visibility is set on every call, so rebinding with a non-zero id makes a hidden view visible
     * again. The text is only set for a non-zero id, since 0 is not a valid resource.
     */
    private static void setText(TextView view, int textRes) {
        view.setVisibility(textRes == 0 ? View.GONE : View.VISIBLE);
        if (textRes != 0) {
            view.setText(textRes);
        }
    }
}
