/*
 * Holds a login name, password, company and device id, and moves them through the app's parcel
 * format. The private reader constructor reads the four strings in exactly the order writeToParcel
 * writes them, so both must change together.
 */
package com.mibetro.common.jcservice;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

public class Credentials implements MibetroParcelable {
    private String _username;
    private String _password;
    private String _company;
    private String _deviceId;

    public Credentials() {
    }

    /**
     * Field order must match writeToParcel: username, password, company, then device id.
     */
    private Credentials(ParcelReader src) {
        _username = src.readString();
        _password = src.readString();
        _company = src.readString();
        _deviceId = src.readString();
    }

    public void writeToParcel(ParcelWriter dest) {
        dest.writeString(_username);
        dest.writeString(_password);
        dest.writeString(_company);
        dest.writeString(_deviceId);
    }

    /**
     * Device id is not required; only the three login fields must each be non-empty.
     */
    public boolean isFilled() {
        return !Tools.isEmpty(_username) && !Tools.isEmpty(_password) && !Tools.isEmpty(_company);
    }

    public void setUsername(String username) {
        _username = username;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public void setCompany(String company) {
        _company = company;
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }

    public String getCompany() {
        return _company;
    }

    public void setDeviceId(String newDeviceId) {
        _deviceId = newDeviceId;
    }

    public String getDeviceId() {
        return _deviceId;
    }

    /**
     * Compares only username and company, ignoring password and device id; this object's username
     * and company must be non-null, or the call throws NullPointerException.
     */
    public boolean isTheSameUser(Credentials credentials) {
        return _username.equals(credentials._username) && _company.equals(credentials._company);
    }

    /**
     * The password is left out of the text.
     */
    public String toString() {
        return "Credentials{" + "_username='" + _username + '\'' + ", _company='" + _company + '\'' + ", _deviceId='" + _deviceId + '\'' + '}';
    }
}
