package com.solrovia.playfi.sdk.controller;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Helpers for the values sent over a speaker channel.
 */
final class ChannelUtil {

	private ChannelUtil() {
	}

	/** @return the text URL-encoded as UTF-8, so that it can't break the command; "" for null */
	static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** @return a new id for the channel that sends to the speaker */
	static String getSendChannelId() {
		return UUID.randomUUID().toString();
	}

	/** @return a new id for the channel that receives from the speaker */
	static String getReceiveChannelId() {
		return UUID.randomUUID().toString();
	}

	/** @return the numbers of a channel map such as "1,2,5"; entries that aren't numbers are left out */
	static int[] parseChannelMap(String channelMap) {
		if (channelMap == null || channelMap.trim().isEmpty()) {
			return new int[0];
		}
		String[] parts = channelMap.split("[,;$ ]+");
		int[] values = new int[parts.length];
		int count = 0;
		for (String part : parts) {
			try {
				values[count] = Integer.parseInt(part.trim());
				count++;
			} catch (NumberFormatException ignored) {
				// not a channel number
			}
		}
		int[] result = new int[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}
}
