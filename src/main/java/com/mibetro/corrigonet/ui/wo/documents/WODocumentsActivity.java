/*
 * Lists a work order's documents fetched online and opens a document's URL in a viewing app when
 * its row is tapped. The DataSource first loads the work order through a WODataSource, then sends
 * a DocumentListMessage with that work order's server id; handling the response also updates the
 * stored attachment count. Each row shows the document name and a line with its creation date and
 * author.
 */
package com.mibetro.corrigonet.ui.wo.documents;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.WODataSource;

public class WODocumentsActivity
        extends BaseListActivity<Document, WODocumentsActivity.DataSource, SimpleOnlineListDataHolder<Document>> {

    @Override
    protected DataSource createDataSource(Intent intent) {
        //make sure that work order exists
        getContext().getWorkOrderManager().getAnyWoByStorageId(IntentHelper.getWoId(intent));
        return new DataSource(intent);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.WoDocument_ScrTitle_Documents);
    }

    @Override
    protected void onClick(Document listItem) {
        // A document without a URL gets an alert instead of an intent, since an empty string would
        // give an unusable URI. Otherwise ACTION_VIEW lets any capable app open the link.
        if (Tools.isEmpty(listItem.getUrl())) {
            alert(R.string.WoDocument_DlgMsg_MissingAttachment);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(listItem.getUrl())));
        }
    }



    @Override
    protected View createItemView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.wo_documents_item, null);
    }

    @Override
    public void fillItemView(View reusableView, Document listItem) {
        TextView titleView = (TextView) reusableView.findViewById(R.id.title);
        TextView signatureView = (TextView) reusableView.findViewById(R.id.signature);
        titleView.setText(getString(listItem.getDisplayableName()));
        // Fills the two-argument signature string with the formatted creation date and the author.
        signatureView.setText(getString(LS.fromResId(R.string.WoDocument_CellValue_DocumentSignature_2,
                DateTools.formatDate(listItem.getDateCreated()), listItem.getAuthor())));
    }

    public static class DataSource
            extends BaseOnlineListDataSourceWithSimpleDataHolder<Document, DocumentListMessage> {

        /**
         * Parcelled together with the data source, so a restored source still knows which work
         * order to load.
         */
        private final WODataSource _woDataSource;

        public DataSource(Intent intent) {
            _woDataSource = new WODataSource(intent);
        }

        private DataSource(ParcelReader in) {
            // Reads the base state first and then the work order source, matching
            // writeToParcelBeforeFilter.
            super(in);
            _woDataSource = (WODataSource) in.readMibetroParcelable();
        }

        @Override
        protected void loadDataBeforeList(boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            super.loadDataBeforeList(forceRefresh, loadingContext);
            // Loads the work order after the base loading; createMessage reads the server id from
            // it and relies on this load.
            loadingContext.loadDataSource(_woDataSource, forceRefresh);
        }

        @Override
        protected DocumentListMessage createMessage() {
            return new DocumentListMessage(_woDataSource.getWorkOrder().getServerId());
        }

        @Override
        protected void writeToParcelBeforeFilter(ParcelWriter dest) {
            super.writeToParcelBeforeFilter(dest);
            dest.writeMibetroParcelable(_woDataSource);
        }
    }
}
