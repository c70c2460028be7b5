package com.solrovia.playfi.sdk.controller;

/**
 * An input of a speaker (e.g. line in), as the controller records it with its properties.
 */
class InputInfo {
}
