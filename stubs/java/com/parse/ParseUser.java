/*
 * Stand-in for Parse's ParseUser and its sign-in service: no server, a username and a password
 * sign in whoever gives both, and the signed-in user is kept in this process.
 */
package com.parse;

public class ParseUser extends ParseObject {

    private static ParseUser currentUser;

    private boolean authenticated;
    boolean linkedToFacebook;

    public static ParseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs the user in and makes it the current user, or returns null when either field is
     * empty.
     */
    public static ParseUser logIn(String username, String password) {
        // Empty fields give null here, where Parse throws a ParseException.
        if (username.isEmpty() || password.isEmpty()) {
            return null;
        }
        ParseUser user = new ParseUser();
        user.put("username", username);
        user.authenticated = true;
        currentUser = user;
        return user;
    }

    public static void logOut() {
        currentUser = null;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
