/*
 * Holder that can build a UI-side BaseDataHolder from the app context and an Intent.
 */
package com.mibetro.common.ui.datasources;

import android.content.Intent;

import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.corrigonet.MibetroContext;

public interface IEditDataHolder<UIDataHolderT extends BaseDataHolder> extends IDataHolder {
	UIDataHolderT createDataHolder(MibetroContext ctx, Intent intent);
}
