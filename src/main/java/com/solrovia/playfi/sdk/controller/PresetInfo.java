package com.solrovia.playfi.sdk.controller;

/**
 * A preset stored on a speaker, as the controller records it with its levels.
 */
class PresetInfo {
}
