package com.solrovia.playfi.sdk.controller;

/**
 * An output of a speaker, as the controller records it with its properties.
 */
class OutputInfo {
}
