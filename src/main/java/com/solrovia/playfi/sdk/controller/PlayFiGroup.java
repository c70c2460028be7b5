package com.solrovia.playfi.sdk.controller;

/**
 * The group of speakers that the controller currently plays to.
 */
class PlayFiGroup {
}
