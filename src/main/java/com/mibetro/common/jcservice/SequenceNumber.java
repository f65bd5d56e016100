/*
 * A database row holding one counter, keyed by the sequence id, whose value starts at 0 and is
 * advanced by incrementValue.
 */
package com.mibetro.common.jcservice;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * JCService sequence number.
 */
@DatabaseTable
public class SequenceNumber {
    public static final String SEQUENCE_ID_FIELD = "sequenceId";

    @DatabaseField(id = true, columnName = SEQUENCE_ID_FIELD)
    private int _sequenceId;
    @DatabaseField
    private int _value;

    public SequenceNumber() {
        // Required by ORMLite
    }

    public SequenceNumber(int sequenceId) {
        _sequenceId = sequenceId;
        _value = 0;
    }

    /**
     * Wraps to 0 instead of overflowing, so the value never turns negative: at Integer.MAX_VALUE
     * the next value is 0.
     */
    public void incrementValue() {
        if(Integer.MAX_VALUE == _value){
            _value = 0;
        }else{
            _value++;
        }
    }

    public int getSequenceId() {
        return _sequenceId;
    }

    public int getValue() {
        return _value;
    }
}
