package com.solrovia.playfi.sdk.setup;

/**
 * A Wi-Fi access point as the setup offers it to a speaker: its name, band, security and signal,
 * and whether it needs a password. {@link #NO_PASSWORD} stands for a network that needs none.
 */
public class PasswordStatus {

	/** A network without a password. */
	public static final PasswordStatus NO_PASSWORD = new PasswordStatus("", WifiBand.GHZ_2_4, "", 0, false);

	private final String ssid;

	private final WifiBand band;

	private final String security;

	private final int signalLevel;

	private final boolean connected;

	PasswordStatus(String ssid, WifiBand band, String security, int signalLevel, boolean connected) {
		this.ssid = ssid;
		this.band = band;
		this.security = security;
		this.signalLevel = signalLevel;
		this.connected = connected;
	}

	public String getSsid() {
		return ssid;
	}

	public String getNetworkName() {
		return ssid;
	}

	public String getName() {
		return ssid;
	}

	public WifiBand getBand() {
		return band;
	}

	/** @return the security, as the access point reports it (e.g. "[WPA2-PSK-CCMP][ESS]") */
	public String getSecurity() {
		return security;
	}

	/** @return the signal level in dBm */
	public int getSignalLevel() {
		return signalLevel;
	}

	/** @return whether this phone is on the network */
	public boolean isConnected() {
		return connected;
	}

	public boolean isSecured() {
		return security.contains("WEP") || security.contains("PSK") || security.contains("EAP");
	}

	public boolean isRequired() {
		return isSecured();
	}

	/** @return whether the password is known: the network needs none */
	public boolean isPasswordFound() {
		return !isSecured();
	}
}
