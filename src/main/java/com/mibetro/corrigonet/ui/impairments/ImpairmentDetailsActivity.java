/*
 * Shows the details screen for one impairment. init stores the list item passed in the intent,
 * createDataSource uses its server id to load the details online, and onFillUI copies the loaded
 * ImpairmentDetails into the cached field views. Both createDataSource and getTitleProvider
 * dereference the stored list item, so they depend on init having run first. Each notification
 * becomes a clickable row for its contact address. The options menu offers extend and restore
 * actions on the currently loaded impairment, and results from the notification confirmation
 * screen return through onOkResult.
 */
package com.mibetro.corrigonet.ui.impairments;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.HeaderView;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.helpers.UIContactAtHelper;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;

public class ImpairmentDetailsActivity
        extends ActivityWithDataSource<ImpairmentDetailsDataSource, ImpairmentDetailsDataSource.DataHolder> {

    /**
     * Intent extra key under which the caller puts the ImpairmentsListItem to display.
     */
    public static final String INTENT_IMPAIRMENT_LIST_ITEM = "impairmentListItem";

    private ImpairmentsListItem _impairmentListItem;

    private DefaultFieldLayout _typeField;
    private DefaultFieldLayout _addressField;
    private DefaultFieldLayout _startDateField;
    private DefaultFieldLayout _durationField;
    private DefaultFieldLayout _creatorField;
    private DefaultFieldLayout _descriptionField;
    private DefaultFieldLayout _reasonField;

    private HeaderView _notificationsHeader;
    private LinearLayout _notificationsContainer;

    @Override
    protected void init(Intent intent) {
        super.init(intent);

        // Kept for createDataSource, which needs its server id, and for getTitleProvider, which
        // needs its community name.
        _impairmentListItem = (ImpairmentsListItem) IntentHelper.getParcelableExtra(
                intent, INTENT_IMPAIRMENT_LIST_ITEM);
    }

    @Override
    protected ImpairmentDetailsDataSource createDataSource(Intent intent) {
        return new ImpairmentDetailsDataSource(_impairmentListItem.getServerId());
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        // The title comes from the list item rather than from the loaded details, so it is
        // available before loading finishes.
        return StaticTitleProvider.fromLS(LS.fromString(_impairmentListItem.getCommunityName()));
    }

    /**
     * Sets the layout and caches each field view; onFillUI writes through these references, so it
     * relies on this method having run first.
     */
    protected void createUI() {
        setContentView(R.layout.impairment_details);
        _typeField = (DefaultFieldLayout) findViewById(R.id.impairment_type);
        _addressField = (DefaultFieldLayout) findViewById(R.id.impairment_address);
        _startDateField = (DefaultFieldLayout) findViewById(R.id.impairment_start_date);
        _durationField = (DefaultFieldLayout) findViewById(R.id.impairment_duration);
        _creatorField = (DefaultFieldLayout) findViewById(R.id.impairment_creator);
        _descriptionField = (DefaultFieldLayout) findViewById(R.id.impairment_description);
        _reasonField = (DefaultFieldLayout) findViewById(R.id.impairment_reason);
        _notificationsHeader = (HeaderView) findViewById(R.id.impairment_notifications_header);
        _notificationsContainer = (LinearLayout) findViewById(R.id.impairment_notifications_container);
    }

    @Override
    protected void onFillUI(ImpairmentDetailsDataSource.DataHolder dataHolder) {
        super.onFillUI(dataHolder);
        ImpairmentDetails impairment = dataHolder.getImpairment();
        _typeField.setValue(impairment.getTypeDisplayableName());
        _addressField.setValue(impairment.getCommunityAddress());
        // The formatted start date goes through getString before display, as the notification
        // labels do.
        _startDateField.setValue(getString(DateTools.formatDateTime(impairment.getStartDate())));
        _durationField.setValue(DateTools.formatTimePeriodDHM(impairment.getDuration()));
        _creatorField.setValue(impairment.getCreatorEmployeeName());
        _descriptionField.setValue(impairment.getDescription());
        _reasonField.setValue(impairment.getReason());
        // The header is hidden when there are no notifications. The container is cleared first, so
        // filling the screen again after a reload replaces the rows instead of duplicating them.
        boolean hasNotifications = impairment.getNotifications().size() > 0;
        _notificationsHeader.setVisibility(hasNotifications ? View.VISIBLE : View.GONE);
        _notificationsContainer.removeAllViews();
        for (ImpairmentNotification notification : impairment.getNotifications()) {
            _notificationsContainer.addView(createNotificationView(notification));
        }
    }

    /**
     * Builds one accented field row per notification: the label is its displayable name and the
     * value is its contact address. A click passes that address to UIContactAtHelper, and the
     * arrow marks the row as clickable.
     */
    private View createNotificationView(ImpairmentNotification notification) {
        DefaultFieldLayout notificationView = FieldFactory.getValueAccentedField(this);
        notificationView.setLabel(getString(notification.getDisplayableName()));
        notificationView.setValue(notification.getContactAddress());
        notificationView.setLabelAndValueWeights();
        notificationView.setOnClickListenerAndArrow(
                UIContactAtHelper.getContactAtClickListener(this, notification.getContactAddress()));
        return notificationView;
    }

    /**
     * Both entries read the impairment from the data source when clicked, not when the menu is
     * built, so they act on the most recently loaded data; each click creates a new action object.
     */
    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        menuBuilder.add(R.string.Impairment_Btn_Extend,
                R.drawable.ic_menu_impairment_extend, true, new ActivityAction<BaseActivity>() {
                    public void onAction(BaseActivity activity) {
                            new ExtendImpairmentAction().showNotificationsScreenOrDoAction(activity, ImpairmentDetailsActivity.this.getDataSource().getDataHolder().getImpairment());
                    }
                });
        menuBuilder.add(R.string.Impairment_Btn_Restore,
                R.drawable.ic_menu_impairment_restore, true, new ActivityAction<BaseActivity>() {
                    public void onAction(BaseActivity activity) {
                            new RestoreImpairmentAction().showNotificationsScreenOrDoAction(activity, ImpairmentDetailsActivity.this.getDataSource().getDataHolder().getImpairment());
                    }
                });
    }

    @Override
    protected void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        if (requestCode == AbstractImpairmentAction.CONFIRM_IMPAIRMENT_NOTIFICATIONS_REQUEST_CODE) {
            BaseImpairmentNotificationsActivity.handleImpairmentNotificationsResult(this, data);
        }
    }
}
