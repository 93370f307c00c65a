/*
 * Stand-in for Google Play services' Plus: the API and scope that a sign-in asks for.
 */
package com.google.android.gms.plus;

public final class Plus {
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
}
