/*
 * Unchecked exception for service failures that can also carry a queue Message, attached after
 * construction with setMibetroMessage and null until then.
 */
package com.mibetro.common.jcservice;

import com.mibetro.common.queue.Message;

public class JCServiceException extends RuntimeException {
    private Message _message;

    public JCServiceException(String desc){
        super(desc);
    }
    public JCServiceException(Exception e) {
        super(e);
    }

    public void setMibetroMessage(Message message) {
        _message = message;
    }

    public Message getMibetroMessage() {
        return _message;
    }
}
