/*
 * Gives the player's classes static log calls that pass the tag and message straight to
 * android.util.Log, so each entry shows under the priority that its method maps to. Several levels
 * have two names: d and debug both write at debug priority, i and info at info, e and error at
 * error, and verbose writes at verbose.
 */
package com.solrovia.playfi.sdk.player;

import android.util.Log;

/**
 * The player's log, written to the Android log.
 */
final class Logger {

  /**
   * The private constructor keeps the class from being created, since it holds only static calls.
   */
  private Logger() {
  }

  static void d(String tag, String message) {
    Log.d(tag, message);
  }

  static void i(String tag, String message) {
    Log.i(tag, message);
  }

  static void w(String tag, String message) {
    Log.w(tag, message);
  }

  static void e(String tag, String message) {
    Log.e(tag, message);
  }

  static void verbose(String tag, String message) {
    Log.v(tag, message);
  }

  static void debug(String tag, String message) {
    Log.d(tag, message);
  }

  static void debug(String tag, String message, Throwable throwable) {
    Log.d(tag, message, throwable);
  }

  static void info(String tag, String message) {
    Log.i(tag, message);
  }

  static void error(String tag, String message) {
    Log.e(tag, message);
  }

  static void exception(String tag, String message, Throwable throwable) {
    Log.e(tag, message, throwable);
  }
}
