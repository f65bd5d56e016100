/*
 * Produces a MessageFilter on demand, to attach to an online message.
 */
package com.mibetro.common.ui.datasources.filters.online;

import com.mibetro.common.filters.MessageFilter;

public interface OnlineFilterGenerator
{
    MessageFilter createMessageFilter();
}
