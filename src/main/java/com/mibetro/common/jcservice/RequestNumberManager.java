/*
 * Keeps a persisted counter per request sequence. The sequence's numeric id is fixed at
 * construction and selects one SequenceNumber row. That row is loaded through the context's
 * database helper, advanced in memory and written back with createOrUpdate.
 */
package com.mibetro.common.jcservice;

import com.mibetro.common.persistence.QueryBuilder;
import com.mibetro.corrigonet.MibetroContext;

/**
 * - RequestNumberManager is responsible for providing unique sequence number for server usage.
 */
public class RequestNumberManager {
    private final int _sequenceId;
    private final MibetroContext _context;

    public RequestNumberManager(RequestsSequence sequence, MibetroContext context) {
        _sequenceId = sequence.getSequenceId();
        _context = context;
    }

    /**
     * Returns the stored row for this sequence id. When no row exists yet it returns a fresh,
     * unsaved one with value 0; nothing is written here.
     */
    public SequenceNumber getSequenceNumber() {
        QueryBuilder<SequenceNumber, Integer> queryBuilder = _context.getDBHelper().queryBuilder(SequenceNumber.class);
        queryBuilder.where().eq(SequenceNumber.SEQUENCE_ID_FIELD, _sequenceId);
        SequenceNumber sn = queryBuilder.queryForFirst();
        if(sn == null){
            sn = new SequenceNumber(_sequenceId);
        }
        return sn;
    }

    public SequenceNumber incrementSequenceNumber(){
        SequenceNumber sequenceNumber = getSequenceNumber();
        sequenceNumber.incrementValue();
        _context.getDBHelper().getDaoWrapper(SequenceNumber.class).createOrUpdate(sequenceNumber);
        return sequenceNumber;
    }

}
