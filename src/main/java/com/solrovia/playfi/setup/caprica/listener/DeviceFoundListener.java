package com.solrovia.playfi.setup.caprica.listener;

/**
 * Marks the setup screens that wait for the speaker being set up to show up on the home network
 * (the search, network choice, password, connecting and failure screens).
 */
public interface DeviceFoundListener {
}
