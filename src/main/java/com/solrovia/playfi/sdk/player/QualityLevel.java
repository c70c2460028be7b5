/*
 * Deprecated set of three quality levels, declared STANDARD, HIGH, MAX.
 */
package com.solrovia.playfi.sdk.player;

/**
 * Quality levels.
 */
@Deprecated
public enum QualityLevel {
  STANDARD, HIGH, MAX;
}
