/*
 * Parent-selection filter whose picker is StaticDataFilterActivity. Its StaticDataEditor carries
 * the StaticDataFilterModel and the filter label to that screen. It applies the returned IdAndName
 * through setCurrentSelection, so a null result clears the selection.
 */
package com.mibetro.common.ui.filters;

import android.content.Context;
import android.content.Intent;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.IdAndNameDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.StaticDataFilterModel;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.staticdata.StaticData;

public class UIFilterByStaticData<T extends StaticData> extends UIFilterByParentServerId {

    public UIFilterByStaticData(SimpleDataFilter<IdAndNameDataHolder, ?> dataFilter, StaticDataFilterModel<T> filterModel) {
        super(dataFilter, new StaticDataEditor<T>(filterModel));
    }

    public static class StaticDataEditor<T extends StaticData> implements UIFilterEditor<UIFilterByStaticData<T>> {
        private final StaticDataFilterModel<T> _filterModel;

        StaticDataEditor(StaticDataFilterModel<T> filterModel) {
            _filterModel = filterModel;
        }

    	@Override
        public Intent createEditIntent(UIFilterByStaticData<T> filter, Context context) {
            Intent i = new Intent(context, StaticDataFilterActivity.class);
            // The model goes under the key that both the activity and its DataSource read, and the
            // label under INTENT_NAME becomes the screen title.
            IntentHelper.putExtra(i, StaticDataFilterActivity.INTENT_STATIC_DATA_MODEL, _filterModel);
            i.putExtra(StaticDataFilterActivity.INTENT_NAME, filter.getLabel());
            return i;
        }
    	
    	@Override
        public void handleEditResult(UIFilterByStaticData<T> filter, Intent data) {
            IdAndName staticData = IntentHelper.getParcelableExtra(data, StaticDataFilterActivity.INTENT_STATIC_DATA);
            filter.setCurrentSelection(staticData);
        }
    }
}
