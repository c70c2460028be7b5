package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.AlexaPartner;

/**
 * The brand this app is built for (its R package is com.dish.playfi). The screens and the music
 * service clients read it under several names; all of them hold the same partner.
 */
public final class AppBrand {

	/** The partner whose app this is. */
	public static final AlexaPartner partner = AlexaPartner.DISH;

	public static final AlexaPartner brand = partner;

	public static final AlexaPartner current = partner;

	public static final AlexaPartner CURRENT = partner;

	public static final AlexaPartner CURRENT_BRAND = partner;

	/** The brand that signs in to Rhapsody. */
	public static final AlexaPartner RHAPSODY = partner;

	/** The brand that signs in to Tidal. */
	public static final AlexaPartner TIDAL = partner;

	private AppBrand() {
	}
}
