/*
 * Kinds of login failure that LoginFailureException turns into user messages.
 */
package com.mibetro.corrigonet.jcservice;

public enum LoginErrorType {
    LOGIN_FAILED,
    BAD_TEAM_SCOPE,
    BAD_COMMUNITY_SCOPE,
    CLIENT_VERSION_IS_OUTDATED,
    INFINITE_REDIRECT,
    UNKNOWN;
}
