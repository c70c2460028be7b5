package com.solrovia.playfi.sdk.controller;

/**
 * Controls the sessions of a player; the player keeps one.
 */
public interface SessionController {
}
