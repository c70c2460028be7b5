package com.solrovia.playfi.sdk.controller;

/**
 * The session that one zone plays.
 */
class ZoneSession {
}
