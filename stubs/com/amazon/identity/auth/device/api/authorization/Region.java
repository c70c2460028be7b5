/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here): the sign-in region.
 */
package com.amazon.identity.auth.device.api.authorization;

public enum Region { AUTO, NA, EU, FE }
