package com.solrovia.playfi.setup.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dish.playfi.R;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.playfi.widget.ListItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * On some brandable skins, it is necessary to select product type before setup can begin.
 * <p>
 *     This fragment displays products to select.
 * </p>
 */
public class SetupBrandSelectProductFragment extends AbsDummyListFragment {

    /**
     * Shared static list in display order. Every entry goes to the power-on step.
     */
    private static final List<String> products = new ArrayList<>();

    static {
        // hard coded list of products that require the user to power on the product
        products.add("Contoso VA-FW40");
        products.add("Fabrikam VC-PX30");
    }

    @Override
    protected boolean isActionBarShown() {
        return true;
    }

    @Override
    protected CharSequence getTitleText() {
        return getListContext().getResources().getString(R.string.Select_Product);
    }

    @Override
    protected List<ListItem> getDummyItems() {
        // A new list is built on each call. The entry for other products is always added last.
        List<ListItem> items = new ArrayList<>();

        for (String product : products) {
            ListItem item = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
            item.setText(product);
            // The tag, not the text, decides the next screen in onListItemClick.
            item.setTag(SETUP_PRODUCT_ITEM);

            items.add(item);
        }

        ListItem otherProduct = new ListItem(ListItemLayout.LIST_ITEM_TEXT);
        otherProduct.setText(getString(R.string.All_Other_Products));
        otherProduct.setTag(OTHER_PRODUCT_ITEM);

        items.add(otherProduct);

        return items;
    }

    //special values used for the "tag" property of the list items in this list
    private static final String OTHER_PRODUCT_ITEM = "other_product";
    private static final String SETUP_PRODUCT_ITEM = "standard_setup_product";

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id, ListItem item) {
        // The cast needs a String tag. A null tag would make the switch throw
        // NullPointerException.
        String tag = (String) item.getTag();

        switch (tag) {
            case SETUP_PRODUCT_ITEM:
                openPowerOnFragment();
                break;
            // Any tag other than SETUP_PRODUCT_ITEM also leads to the manual check screen.
            case OTHER_PRODUCT_ITEM:
            default:
                openManualCheckFragment();
                break;
        }
    }

    @Override
    protected int getThemeStyle() {
        return R.style.Theme_Brandable_Setup;
    }

    /**
     * This method uses the Intent.Action to start the brand check manual fragment
     */
    private void openManualCheckFragment() {
        Intent intent = new Intent();
        // This action string must match the case in SetupActionReceiver, or the broadcast is
        // ignored.
        intent.setAction("com.solrovia.playfi.setup.ui.setup_brand_check_manual_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }
    /**
     * This method uses the Intent.Action to start the power on fragment
     */
    private void openPowerOnFragment() {
        Intent intent = new Intent();
        // Maps to openSetupInstructions in SetupActionReceiver.
        intent.setAction("com.solrovia.playfi.setup.ui.setup_power_on_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected String getListLogTag() {
        return "SetupBrandSelectProductFragment";
    }
}
