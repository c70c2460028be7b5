package com.solrovia.playfi.speaker.model;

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
