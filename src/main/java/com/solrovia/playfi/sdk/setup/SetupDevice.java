package com.solrovia.playfi.sdk.setup;

/**
 * A speaker waiting to be set up: it offers a hotspot of its own, named after it. The user picks
 * which of them to set up and may hide one from the list.
 */
public class SetupDevice {

	private final String identifier;

	private final WifiBand band;

	private final boolean dualBand;

	private final boolean enabledForSetup;

	private final boolean hidden;

	private final boolean connected;

	SetupDevice(String identifier, WifiBand band, boolean dualBand, boolean enabledForSetup, boolean hidden, boolean connected) {
		this.identifier = identifier;
		this.band = band;
		this.dualBand = dualBand;
		this.enabledForSetup = enabledForSetup;
		this.hidden = hidden;
		this.connected = connected;
	}

	/** @return the name of the speaker's hotspot */
	public String getIdentifier() {
		return identifier;
	}

	/** @return the speaker's id: its hotspot name without the setup prefix */
	public String getDeviceId() {
		return identifier.startsWith(DeviceRegistry.SETUP_PREFIX) ? identifier.substring(DeviceRegistry.SETUP_PREFIX.length())
				: identifier;
	}

	public String getId() {
		return getDeviceId();
	}

	public String getName() {
		return getDeviceId();
	}

	WifiBand getBand() {
		return band;
	}

	/** @return whether the speaker also joins 5 GHz networks */
	public boolean isDualBand() {
		return dualBand;
	}

	public boolean isEnabledForSetup() {
		return enabledForSetup;
	}

	public boolean isHidden() {
		return hidden;
	}

	/** @return whether this phone is on the speaker's hotspot */
	public boolean isConnected() {
		return connected;
	}

	/** @return how far the setup of this speaker got */
	public SetupState getState() {
		return DeviceRegistry.getInstance().getState(this);
	}

	SetupDevice withSetup(boolean enabled) {
		return new SetupDevice(identifier, band, dualBand, enabled, hidden, connected);
	}

	SetupDevice withHidden(boolean hide) {
		return new SetupDevice(identifier, band, dualBand, enabledForSetup, hide, connected);
	}
}
