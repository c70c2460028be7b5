package com.solrovia.playfi.sdk.controller;

/**
 * What the controller records about one speaker, by id.
 */
class SpeakerInfo {
}
