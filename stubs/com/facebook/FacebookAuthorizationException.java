/*
 * Stand-in for the Facebook SDK's FacebookAuthorizationException (a sign-in service, not rebuilt
 * here): the login screen refused the user.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
