/*
 * Holds the zip code being searched around and the chosen radius kind, which starts at and resets
 * to ZIP_CODE. RadiusKind's ZIP_CODE label lives on the enum constant and is set from a zip code.
 * It is therefore shared by every holder and shows the zip code passed to the most recent string
 * constructor.
 */
package com.mibetro.corrigonet.ui.filters.zipcode;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.corrigonet.R;

public class ZipCodeRadiusDataHolder implements FilterDataHolder {
    private RadiusKind _radiusKind;
    private final String _zipCode;

    /**
     * Reads the kind and then the zip code, matching writeToParcel. Unlike the string constructor,
     * it does not update the ZIP_CODE label.
     */
    public ZipCodeRadiusDataHolder(final ParcelReader in) {
        _radiusKind = in.readSerializable();
        _zipCode = in.readString();
    }

    public ZipCodeRadiusDataHolder(final String zipCode) {
        _zipCode = zipCode;
        // Sets the shared label before any UI reads it, so the ZIP_CODE choice displays this zip
        // code.
        RadiusKind.setZipCode(zipCode);
        _radiusKind = RadiusKind.ZIP_CODE;
    }

    public String getZipCode() {
        return _zipCode;
    }

    public RadiusKind getRadiusKind() {
        return _radiusKind;
    }

    public void setRadiusKind(final RadiusKind radiusKind) {
        _radiusKind = radiusKind;
    }

    @Override
    public void clear() {
        // The zip code is final, so clear resets only the kind.
        _radiusKind = RadiusKind.ZIP_CODE;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void writeToParcel(final ParcelWriter dest) {
        dest.writeSerializable(_radiusKind);
        dest.writeString(_zipCode);
    }

    public enum RadiusKind implements Displayable {
        /**
         * Starts with the empty label until setZipCode replaces it.
         */
        ZIP_CODE(LS.EMPTY_STRING),
        LOCAL(LS.fromResId(R.string.Filter_Btn_Local)),
        REGION(LS.fromResId(R.string.Filter_Btn_Region));

        private LS _displayableName;

        RadiusKind(final LS displayableName) {
            _displayableName = displayableName;
        }

        @Override
        public LS getDisplayableName() {
            return _displayableName;
        }

        /**
         * Changes a field of the single ZIP_CODE constant, so the new label is seen everywhere
         * that constant is displayed.
         */
        public static void setZipCode(final String zipCode) {
            ZIP_CODE._displayableName = LS.fromString(zipCode);
        }
    }
}
