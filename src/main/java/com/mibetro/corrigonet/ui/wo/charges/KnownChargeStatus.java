package com.mibetro.corrigonet.ui.wo.charges;

/**
 * Names the known charge status numbers. fromInt scans the constants for a matching id and returns
 * Unknown for any number that matches none, such as 42, as well as for 0.
 */
public enum KnownChargeStatus {

    Unknown(0),

    None(1),

    Hold(2),

    Approved(3),

    Exported(4),

    Vendor(5),
    NotApproved(6),
    Verified(7),
    Disputed(8);

    private final int _id;

    private KnownChargeStatus(int id) {
        _id = id;
    }

    public static KnownChargeStatus fromInt(int value) {
        for (KnownChargeStatus status : KnownChargeStatus.values()) {
            if (status._id == value)
                return status;
        }

        return Unknown;
    }
}
