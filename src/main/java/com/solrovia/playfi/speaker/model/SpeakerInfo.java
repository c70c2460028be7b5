package com.solrovia.playfi.speaker.model;

import com.dish.playfi.R;
import com.solrovia.playfi.ApplicationSingleton;

import java.io.Serializable;

/**
 * A music service as the speaker screens show it: its type, name, hint and icon.
 */
public class SpeakerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ApplicationSingleton.ServiceType serviceType;
	private final String displayName;
	private final String hint;
	private final int iconResId;

	public SpeakerInfo(ApplicationSingleton.ServiceType serviceType, String displayName, String hint, int iconResId) {
		this.serviceType = serviceType;
		this.displayName = displayName;
		this.hint = hint;
		this.iconResId = iconResId;
	}

	public ApplicationSingleton.ServiceType getServiceType() {
		return serviceType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getHint() {
		return hint;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getIconRes() {
		return iconResId;
	}

	public int getIconResource() {
		return iconResId;
	}

	/** @return the icon's resource id, or -1 when the service has none */
	public int getIconId() {
		return iconResId == 0 ? -1 : iconResId;
	}

	/** @return the icon, for a list row's badge (which carries an icon's resource id), or -1 */
	public int getBadgeCount() {
		return getIconId();
	}

	public ApplicationSingleton.ServiceType getServiceId() {
		return serviceType;
	}

	public String getTitle() {
		return displayName;
	}

	public String getName() {
		return displayName;
	}

	/*
	 * The speaker cards show every service in the cards' own colours: no service brings colours of
	 * its own.
	 */

	public int getBackgroundColorRes() {
		return R.color.modular_header_background_color;
	}

	public int getHeaderColorRes() {
		return R.color.modular_header_background_color;
	}

	public int getHeaderBackgroundColorRes() {
		return R.color.modular_header_background_color;
	}

	public int getFooterBackgroundColorRes() {
		return R.color.modular_header_background_color;
	}

	public int getDividerColorRes() {
		return R.color.modular_divider_color;
	}

	public int getHeaderBorderColorRes() {
		return R.color.modular_divider_color;
	}

	/** @return the service's own header colour, or -1 (none: the card's colour is used) */
	public int getColorResId() {
		return -1;
	}

	/** @return the colour of the service's icons and check boxes in the speaker list */
	public int getColorRes() {
		return R.color.modular_list_item_icon_default_color;
	}

	public int getAccentColorRes() {
		return R.color.modular_list_item_icon_default_color;
	}

	/** @return the service's own volume slider colour, or -1 (none: the card's colour is used) */
	public int getVolumeColor() {
		return -1;
	}

	/** @return the service's own background colour, or -1 (none) */
	public int getBackgroundColor() {
		return -1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SpeakerInfo)) {
			return false;
		}
		return serviceType == ((SpeakerInfo) o).serviceType;
	}

	@Override
	public int hashCode() {
		return serviceType == null ? 0 : serviceType.hashCode();
	}
}
