/*
 * Represents a major.minor.build server version that can be written to and parsed from a dotted
 * string. Versions are ordered component by component through Tools.compare. A component that was
 * not given holds Integer.MIN_VALUE. A string that cannot be parsed yields the shared
 * DEFAULT_MIN_VERSION instead of an exception.
 */
package com.mibetro.common.jcservice;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;

/**
 * Version of the server.
 */
public class ServerVersion implements Comparable<ServerVersion> {
    public static final int DEFAULT_VERSION_VALUE = Integer.MIN_VALUE;

    private static String TAG = ServerVersion.class.getSimpleName();

    private int _majorVersion = DEFAULT_VERSION_VALUE;
    private int _minorVersion = DEFAULT_VERSION_VALUE;
    private int _buildVersion = DEFAULT_VERSION_VALUE;

    public ServerVersion(int majorVersion, int minorVersion, int buildVersion) {
        _majorVersion = majorVersion;
        _minorVersion = minorVersion;
        _buildVersion = buildVersion;
    }

    /**
     * Shared instance with every component at DEFAULT_VERSION_VALUE, returned by each failed
     * parse.
     */
    public static final ServerVersion DEFAULT_MIN_VERSION = new ServerVersion();

    private ServerVersion() {
        this(DEFAULT_VERSION_VALUE, DEFAULT_VERSION_VALUE, DEFAULT_VERSION_VALUE);
    }

    public ServerVersion(int majorVersion, int minorVersion) {
        this(majorVersion, minorVersion, DEFAULT_VERSION_VALUE);
    }

    public static ServerVersion fromSerializedString(String serializedString) {
        return parseServerVersionSafe(serializedString);
    }

    public String getSerializedString() {
        return _majorVersion + "." + _minorVersion + "." + _buildVersion;
    }

    public static ServerVersion parseServerVersionSafe(String version) {
        try {
            String[] numbers = version.split("\\.");
            if (numbers.length >= 3) {
                return new ServerVersion(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]), Integer.parseInt(numbers[2]));
            } else {
                Log.e(TAG, "Unexpected server version detected!");
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse server version: " + e);
        }
        return DEFAULT_MIN_VERSION;
    }

    public int getMajorVersion() {
        return _majorVersion;
    }

    public int getMinorVersion() {
        return _minorVersion;
    }

    public int getBuildVersion() { return _buildVersion; }

    /**
     * A build component of exactly 0 marks a development server. A version built with two
     * arguments has build MIN_VALUE, so it does not count as one.
     */
    public boolean isDevSrv() {
        return _buildVersion == 0;
    }

    /**
     * Prints the MIN_VALUE placeholder as "Min" so that unset components read clearly in logs.
     */
    private static String formatVersionComponent(int versionComponent){
        return (versionComponent == DEFAULT_VERSION_VALUE) ? "Min" : Integer.toString(versionComponent);
    }

    @Override
    public String toString() {
        return "ServerVersion{" +
                "_majorVersion=" + formatVersionComponent(_majorVersion) +
                ", _minorVersion=" + formatVersionComponent(_minorVersion) +
                ", _buildVersion=" + formatVersionComponent(_buildVersion) +
                '}';
    }

    @Override
    public int compareTo(ServerVersion another) {
        // Returns at the first component that differs, so 4.0.0 against 3.9.99 is decided by the
        // major numbers alone.
        int[] components = {_majorVersion, _minorVersion, _buildVersion};
        int[] anotherComponents = {another.getMajorVersion(), another.getMinorVersion(), another.getBuildVersion()};
        for (int i = 0; i < components.length; i++) {
            int c = Tools.compare(components[i], anotherComponents[i]);
            if (c != 0) return c;
        }
        return 0;
    }

}
