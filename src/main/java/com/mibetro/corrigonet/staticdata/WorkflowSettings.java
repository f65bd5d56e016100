/*
 * Holds one set of workflow flags and default amounts as an ORMLite-persisted static-data row.
 * updateFromXml fills it from a server XML element, and plain getters then read it back. The base
 * class handles its own attributes first, then each field is copied from a short attribute key.
 * The getters only expose stored values, so callers see whatever the last update or database load
 * produced.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable
public class WorkflowSettings extends StaticData {

    /**
     * Each field carries DatabaseField so ORMLite stores it as a column of this table; a new
     * setting needs both the annotation and a line in updateFromXml to survive a reload.
     */
    @DatabaseField
    private boolean _repairCodeRequired;
    @DatabaseField
    private boolean _laborCodeRequired;
    @DatabaseField
    private boolean _specialtyFilterRequired;
    @DatabaseField
    private boolean _streetAddressShowed;
    @DatabaseField
    private boolean _timeCardFromWoCost;
    @DatabaseField
    private int _fixInterval;
    @DatabaseField
    private boolean _contactAtRequired;
    @DatabaseField
    private boolean _isWonMember;
    @DatabaseField
    private boolean _allowAssignmentToNonConnectedProviders;
    @DatabaseField
    private boolean _allowStartMoreThanOneWo;
    @DatabaseField
    private boolean _isDefaultWarrantedNte;
    @DatabaseField
    private BigDecimal _defaultNte;
    @DatabaseField
    private BigDecimal _defaultWonNte;
    @DatabaseField
    private boolean _equipmentRequired;

    @Override
    public void updateFromXml(XmlResponseElement response) {
        // The superclass call comes first so the shared static-data attributes are set before the
        // settings-specific ones.
        super.updateFromXml(response);
        _repairCodeRequired = response.getBoolAttribute("r");
        _laborCodeRequired = response.getBoolAttribute("l");
        _specialtyFilterRequired = response.getBoolAttribute("s");
        _streetAddressShowed = response.getBoolAttribute("a");
        _timeCardFromWoCost = response.getBoolAttribute("tw");
        _fixInterval = response.getIntAttribute("f");
        _contactAtRequired = response.getBoolAttribute("c");
        _isWonMember = response.getBoolAttribute("w");
        _allowAssignmentToNonConnectedProviders = response.getBoolAttribute("p");
        _allowStartMoreThanOneWo = response.getBoolAttribute("m");
        _isDefaultWarrantedNte = response.getBoolAttribute("n");
        // Both NTE amounts are parsed from the raw attribute text; text the BigDecimal string
        // constructor cannot read makes it throw, leaving the fields assigned above already
        // changed.
        _defaultNte = new BigDecimal(response.getAttributeValue("nd"));
        _defaultWonNte = new BigDecimal(response.getAttributeValue("nw"));
        // Only this flag passes a fallback of false, so an element lacking the e attribute leaves
        // equipment not required.
        _equipmentRequired = response.getBoolAttribute("e", false);
    }

    public boolean isRepairCodeRequired() {
        return _repairCodeRequired;
    }

    public boolean isLaborCodeRequired() {
        return _laborCodeRequired;
    }

    public boolean isSpecialtyFilterRequired() {
        return _specialtyFilterRequired;
    }

    public boolean isStreetAddressShowed() {
        return _streetAddressShowed;
    }

    public boolean isWonMember() {
        return _isWonMember;
    }

    public boolean isAllowAssignmentToNonConnectedProviders() {
        return _allowAssignmentToNonConnectedProviders;
    }

    public boolean isAllowStartMoreThanOneWo() {
        return _allowStartMoreThanOneWo;
    }

    public boolean isTimeCardFromWoCost() {
        return _timeCardFromWoCost;
    }

    /**
     * The stored interval is multiplied by 1000, so a stored 30 yields 30000 milliseconds, meaning
     * the field is kept in seconds.
     */
    public long getFixIntervalInMillis() {
        return _fixInterval * 1000;
    }

    public boolean isContactAtRequired() {
        return _contactAtRequired;
    }

    public boolean isDefaultWarrantedNte() {
        return _isDefaultWarrantedNte;
    }

    public BigDecimal getDefaultNte() {
        return _defaultNte;
    }

    public BigDecimal getDefaultWonNte() {
        return _defaultWonNte;
    }

    public boolean isEquipmentRequired() {
        return _equipmentRequired;
    }
}
