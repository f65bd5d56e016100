/*
 * Fixed lookup tables of the Canadian provinces and territories and the US states and territories,
 * each entry holding a country code, a two-letter abbreviation and a full name. The constructor is
 * private, so the entries in these two arrays are the only instances, and their fields are public
 * and final.
 */
package com.mibetro.corrigonet.ui;

public final class CountryState {

    /**
     * Country codes stored in every entry. "CA" is also California's abbreviation in US_STATES, so
     * a lookup must compare both country and abbreviation to tell the two apart.
     */
    public static final String CANADA = "CA";
    public static final String USA = "US";

    /**
     * Thirteen entries, sorted by abbreviation.
     */
    public static final CountryState[] CANADIAN_STATES = {
            new CountryState(CANADA, "AB", "Alberta"), new CountryState(CANADA, "BC", "British Columbia"),
            new CountryState(CANADA, "MB", "Manitoba"), new CountryState(CANADA, "NB", "New Brunswick"),
            new CountryState(CANADA, "NL", "Newfoundland"), new CountryState(CANADA, "NS", "Nova Scotia"),
            new CountryState(CANADA, "NT", "Northwest Territories"), new CountryState(CANADA, "NU", "Nunavut"),
            new CountryState(CANADA, "ON", "Ontario"), new CountryState(CANADA, "PE", "Prince Edward Island"),
            new CountryState(CANADA, "QC", "Québec"), new CountryState(CANADA, "SK", "Saskatchewan"),
            new CountryState(CANADA, "YT", "Yukon Territory"),};

    /**
     * Fifty-nine entries sorted by abbreviation, covering the states, the District of Columbia and
     * several territories and freely associated states, so code that counts or validates only the
     * fifty states must filter this list.
     */
    public static final CountryState[] US_STATES = {
            new CountryState(USA, "AK", "Alaska"), new CountryState(USA, "AL", "Alabama"),
            new CountryState(USA, "AR", "Arkansas"), new CountryState(USA, "AS", "American Samoa"),
            new CountryState(USA, "AZ", "Arizona"), new CountryState(USA, "CA", "California"),
            new CountryState(USA, "CO", "Colorado"), new CountryState(USA, "CT", "Connecticut"),
            new CountryState(USA, "DC", "District of Columbia"), new CountryState(USA, "DE", "Delaware"),
            new CountryState(USA, "FL", "Florida"), new CountryState(USA, "FM", "Federated States of Micronesia"),
            new CountryState(USA, "GA", "Georgia"), new CountryState(USA, "GU", "Guam"),
            new CountryState(USA, "HI", "Hawaii"), new CountryState(USA, "IA", "Iowa"),
            new CountryState(USA, "ID", "Idaho"), new CountryState(USA, "IL", "Illinois"),
            new CountryState(USA, "IN", "Indiana"), new CountryState(USA, "KS", "Kansas"),
            new CountryState(USA, "KY", "Kentucky"), new CountryState(USA, "LA", "Louisiana"),
            new CountryState(USA, "MA", "Massachusetts"), new CountryState(USA, "MD", "Maryland"),
            new CountryState(USA, "ME", "Maine"), new CountryState(USA, "MH", "Marshall Islands"),
            new CountryState(USA, "MI", "Michigan"), new CountryState(USA, "MN", "Minnesota"),
            new CountryState(USA, "MO", "Missouri"), new CountryState(USA, "MP", "Northern Mariana Islands"),
            new CountryState(USA, "MS", "Mississippi"), new CountryState(USA, "MT", "Montana"),
            new CountryState(USA, "NC", "North Carolina"), new CountryState(USA, "ND", "North Dakota"),
            new CountryState(USA, "NE", "Nebraska"), new CountryState(USA, "NH", "New Hampshire"),
            new CountryState(USA, "NJ", "New Jersey"), new CountryState(USA, "NM", "New Mexico"),
            new CountryState(USA, "NV", "Nevada"), new CountryState(USA, "NY", "New York"),
            new CountryState(USA, "OH", "Ohio"), new CountryState(USA, "OK", "Oklahoma"),
            new CountryState(USA, "OR", "Oregon"), new CountryState(USA, "PA", "Pennsylvania"),
            new CountryState(USA, "PR", "Puerto Rico"), new CountryState(USA, "PW", "Palau"),
            new CountryState(USA, "RI", "Rhode Island"), new CountryState(USA, "SC", "South Carolina"),
            new CountryState(USA, "SD", "South Dakota"), new CountryState(USA, "TN", "Tennessee"),
            new CountryState(USA, "TX", "Texas"), new CountryState(USA, "UT", "Utah"),
            new CountryState(USA, "VA", "Virginia"), new CountryState(USA, "VI", "Virgin Islands"),
            new CountryState(USA, "VT", "Vermont"), new CountryState(USA, "WA", "Washington"),
            new CountryState(USA, "WI", "Wisconsin"), new CountryState(USA, "WV", "West Virginia"),
            new CountryState(USA, "WY", "Wyoming")};

    /**
     * Always either CANADA or USA for the entries defined here.
     */
    public final String country;
    public final String abbreviation;
    public final String fullName;

    /**
     * Private, so callers pick entries from CANADIAN_STATES or US_STATES rather than creating new
     * ones.
     */
    private CountryState(String country, String abbreviation, String fullName) {
        this.country = country;
        this.abbreviation = abbreviation;
        this.fullName = fullName;
    }


}
