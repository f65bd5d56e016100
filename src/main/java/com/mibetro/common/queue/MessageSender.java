/*
 * Sends one message immediately and reports failure through server, login or offline exceptions.
 */
package com.mibetro.common.queue;

import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.queue.ServerFailureException;

public interface MessageSender {

    public void sendMessageOnline(Message message) throws ServerFailureException, LoginFailureException, OfflineException;
}
