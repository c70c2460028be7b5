/*
 * Looks up the title and the two action areas of a generic text card once, by id, and fills them
 * from a card view model. Each action area has an image, a text and a click listener.
 */
package com.solrovia.playfi.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.viewmodel.GenericTextCardViewModel;

/**
 * Binding of generic_text_card_card_layout: shows a {@link GenericTextCardViewModel}.
 */
public class GenericTextCardBinding extends ViewDataBinding {

    public final TextView title;
    public final View primary;
    public final ImageView primaryImage;
    public final TextView primaryText;
    public final View secondary;
    public final ImageView secondaryImage;
    public final TextView secondaryText;

    /**
     * Every id must exist in the inflated layout, because findViewById returns null for a missing
     * id and setViewModel would then fail on that view.
     */
    private GenericTextCardBinding(View root) {
        super(root);
        title = root.findViewById(R.id.generic_text_card_title);
        primary = root.findViewById(R.id.generic_text_card_primary);
        primaryImage = root.findViewById(R.id.generic_text_card_primary_image);
        primaryText = root.findViewById(R.id.generic_text_card_primary_text);
        secondary = root.findViewById(R.id.generic_text_card_secondary);
        secondaryImage = root.findViewById(R.id.generic_text_card_secondary_image);
        secondaryText = root.findViewById(R.id.generic_text_card_secondary_text);
    }

    public static GenericTextCardBinding bind(View root) {
        return new GenericTextCardBinding(root);
    }

    /**
     * Titles, texts and images are resource ids, resolved by setText(int) and setImageResource.
     * The listeners go on the primary and secondary containers rather than on their image or text,
     * so a tap anywhere in an action area triggers that action.
     */
    public void setViewModel(GenericTextCardViewModel viewModel) {
        title.setText(viewModel.getTitleResId());
        primaryImage.setImageResource(viewModel.getPrimaryImageResId());
        primaryText.setText(viewModel.getPrimaryTextResId());
        primary.setOnClickListener(viewModel.getPrimaryClickListener());
        secondaryImage.setImageResource(viewModel.getSecondaryImageResId());
        secondaryText.setText(viewModel.getSecondaryTextResId());
        secondary.setOnClickListener(viewModel.getSecondaryClickListener());
    }
}
