/*
 * Stand-in for Login with Amazon (a sign-in service, not rebuilt here): one permission a sign-in asks for.
 */
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {

	String getName();
}
