package com.solrovia.playfi.sdk.controller;

/**
 * What the controller records about one zone slot.
 */
class SlotInfo {
}
