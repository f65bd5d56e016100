/*
 * Decides whether a session's server supports a feature by comparing its ServerVersion with a
 * fixed 7.x threshold. Each public check calls a private helper, which builds a ServerVersion with
 * major 7 and the given minor (and revision) and requires compareTo to return zero or more. Most
 * checks share isServerAtLeast79a, whose threshold depends on whether the server reports itself as
 * a dev server.
 */
package com.mibetro.corrigonet.jcservice;

import com.mibetro.common.jcservice.ServerVersion;

/**
 * Class that contains methods for checking if required features are supported at
 * the server side.
 */
public class ServerVersionHelper {

    private static final int BASE_SERVER_MAJOR_VERSION = 7;

    /**
     * creates 7.x server version number
     */
    private static ServerVersion create7xVersion(int minorVersion) {
        return new ServerVersion(BASE_SERVER_MAJOR_VERSION, minorVersion);
    }

    /**
     * creates 7.x server version number
     */
    private static ServerVersion create7xVersion(int minorVersion, int requiredRevision) {
        return new ServerVersion(BASE_SERVER_MAJOR_VERSION, minorVersion, requiredRevision);
    }

    /**
     * Checks if version number of the server is at least BASE_SERVER_MAJOR_VERSION.requiredMinorVersion 
     */
    private static boolean isServerAtLeast7x(Session session, int requiredMinorVersion) {
        if (session == null) {
            throw new IllegalArgumentException("session is null");
        }
        // An equal version also passes: a server at exactly 7.7 satisfies
        // isServerAtLeast7x(session, 7).
        return session.getServerVersion().compareTo(create7xVersion(requiredMinorVersion)) >= 0;
    }

    /**
     * Checks if version number of the server is at least BASE_SERVER_MAJOR_VERSION.requiredMinorVersion.requiredRevision 
     */
    private static boolean isServerAtLeast7x(Session session, int requiredMinorVersion, int requiredRevision) {
        if (session == null) {
            throw new IllegalArgumentException("session is null");
        }
        return session.getServerVersion().compareTo(create7xVersion(requiredMinorVersion, requiredRevision)) >= 0;
    }
    
    // "true" if server is at least 7.9.44, or at least 7.9 for a dev server
    private static boolean isServerAtLeast79a(Session session) {
        // Unlike the helpers it calls, this reads session.getServerVersion() first, so a null
        // session fails with NullPointerException instead of IllegalArgumentException.
        return session.getServerVersion().isDevSrv()
                ? isServerAtLeast7x(session, 9)
                : isServerAtLeast7x(session, 9, 44);
    }

    /**
     * Barcode support needs 7.7 and four-digit cost prices need 7.8; neither depends on the
     * dev-server flag.
     */
    public static boolean isBarcodeSupported(Session session) {
        return isServerAtLeast7x(session, 7);
    }

    public static boolean is4DigitsCostPriceSupported(Session session) {
        return isServerAtLeast7x(session, 8);
    }

    public static boolean isWODocumentSupported(Session session) {
        // Shares the 7.9a threshold with every other check that calls isServerAtLeast79a, so
        // changing that helper moves all of them together.
        return isServerAtLeast79a(session);
    }

    public static boolean isEditChargesPermissionSupported(Session session) {
        return isServerAtLeast79a(session);
    }

    public static boolean isChargesDetailsSupported(Session session) {
        // The only public check with its own revision requirement, 7.7 revision 29, and it has no
        // dev-server exception.
        return isServerAtLeast7x(session, 7, 29);
    }

    public static boolean isServiceFeesSupported(Session session) {
        return isServerAtLeast79a(session);
    }

    public static boolean isCompletionNoteEditingSupported(Session session) {
        return isServerAtLeast79a(session);
    }

    public static boolean isWorkPlanSupported(Session session) {
        return isServerAtLeast79a(session);
    }

    public static boolean isEquipmentWorkedOnSupported(Session session) {
        return isServerAtLeast79a(session);
    }

    public static boolean isScanToEWOSupported(Session session) {
        return isServerAtLeast79a(session);
    }

    public static boolean isScanAssetSupported(Session session) {
        return isServerAtLeast79a(session);
    }

    public static boolean isCustomerLocationPagingSupported(Session session) {
        return isServerAtLeast79a(session);
    }

    /**
     * Like the paging and scan checks around it, new work-order assignment follows the 7.9a rule.
     */
    public static boolean isNewWoAssignmentSupported(Session session) {
        return isServerAtLeast79a(session);
    }

    public static boolean isCustomerContactPagingSupported(Session session) {
        return isServerAtLeast79a(session);
    }

}
