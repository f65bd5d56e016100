/*
 * Generic screen that lists an impairment's phone notifications with one checkbox each, lets the
 * user confirm them, then runs the impairment action. showImpairmentNotificationsScreen starts it
 * for a result with the impairment and action in the Intent, and init reads them back. createUI
 * builds the header, container and Save button; onFillUIImpl then fills the container from the UI
 * data holder. Checkbox states sit in a SparseBooleanArray keyed by position among phone
 * notifications, so onFillUIImpl and fillDataHolder must agree on that order. Saving warns on any
 * unchecked box, lets subclasses update the impairment, then calls doAction, which finishes this
 * screen with the after-action.
 */
package com.mibetro.corrigonet.ui.impairments;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.CheckBox;
import com.mibetro.common.ui.controls.CheckableDefaultFieldLayout;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.HeaderView;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.helpers.UIContactAtHelper;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseImpairmentNotificationsActivity<UIDataHolderT extends BaseImpairmentNotificationsActivity.BaseImpairmentNotificationsDataHolder, DataHolderT extends IEditDataHolder<UIDataHolderT>, DataSourceT extends EmptyDataSource<DataHolderT>>
extends ActivityWithDataHolder<UIDataHolderT, DataHolderT, DataSourceT> {

    private static final String INTENT_IMPAIRMENT_DETAILS = "impairmentDetails";
    private static final String INTENT_IMPAIRMENT_ACTION = "impairmentAction";

    protected ImpairmentDetails _impairment;
    protected AbstractImpairmentAction _impairmentAction;

    private ViewGroup _notificationsContainer;
    /**
     * Checkboxes in display order; position i here is key i in the data holder's notifications
     * array.
     */
    private List<CheckBox> _checkBoxes = new ArrayList<CheckBox>();

    public static void showImpairmentNotificationsScreen(BaseActivity activity,
                                                         Class<? extends BaseImpairmentNotificationsActivity<?,?,?>> clazz,
                                                         ImpairmentDetails impairment,
                                                         AbstractImpairmentAction impairmentAction) {

        Intent intent = new Intent(activity, clazz);
        IntentHelper.putExtra(intent, INTENT_IMPAIRMENT_DETAILS, impairment);
        IntentHelper.putExtra(intent, INTENT_IMPAIRMENT_ACTION, impairmentAction);
        activity.startActivityForResult(intent, AbstractImpairmentAction.CONFIRM_IMPAIRMENT_NOTIFICATIONS_REQUEST_CODE);
    }

    /**
     * For the calling activity when a result arrives for
     * CONFIRM_IMPAIRMENT_NOTIFICATIONS_REQUEST_CODE; if the result has no after-action extra,
     * nothing happens.
     */
    public static void handleImpairmentNotificationsResult(BaseActivity activity, Intent data) {
        ParcelableActivityAction<BaseActivity> afterAction = IntentHelper.getParcelableExtra(
                data, AbstractImpairmentAction.INTENT_IMPAIRMENT_AFTER_ACTION);
        if (afterAction != null) {
            afterAction.onAction(activity);
        }
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        // Both extras are needed: getTitleProvider and saveImpl use _impairmentAction, and
        // onFillUIImpl iterates _impairment, all without null checks.
        _impairment = IntentHelper.getParcelableExtra(intent, INTENT_IMPAIRMENT_DETAILS);
        _impairmentAction = IntentHelper.getParcelableExtra(intent, INTENT_IMPAIRMENT_ACTION);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        // The title comes from the action, e.g. R.string.Impairment_ScrTitle_CreateImpairment for
        // CreateImpairmentAction.
        return StaticTitleProvider.fromResId(_impairmentAction.getNotificationsScreenTitleId());
    }

    @Override
    protected void createUI() {
        ScrollView scrollView = new ScrollView(this);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        createNotificationsUI(container);
        scrollView.addView(container);
        setContentView(scrollView);
    }

    protected void createNotificationsUI(ViewGroup rootView) {
        rootView.addView(createNotifyByPhoneHeader());
        // Kept in a field because onFillUIImpl empties and refills it each time the UI is filled.
        _notificationsContainer = createNotificationsContainer();
        rootView.addView(_notificationsContainer);
        rootView.addView(createDoneButton());
    }

    @Override
    protected void onFillUIImpl(DataHolderT dataHolder, UIDataHolderT uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);

        // Cleared first so that refilling neither duplicates rows nor leaves stale checkboxes that
        // fillDataHolder would still read.
        _checkBoxes.clear();
        _notificationsContainer.removeAllViews();

        // index counts only phone notifications; with notifications [email, phone, phone], the two
        // phones get keys 0 and 1.
        int index = 0;
        for (ImpairmentNotification notification : _impairment.getNotifications()) {
            if (notification.isPhone()) {
                CheckableDefaultFieldLayout notificationView = createNotificationView(notification);
                CheckBox check = notificationView.getCheckView();
                // SparseBooleanArray.get returns false for a missing key, so a holder with no
                // saved state shows every box unchecked.
                check.setChecked(uiDataHolder.notifications.get(index));
                // Each toggle copies every checkbox state back into the UI data holder, so the
                // holder always mirrors the screen.
                check.addOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                        fillDataHolder();
                    }
                });
                _checkBoxes.add(check);
                _notificationsContainer.addView(notificationView);
                index++;
            }
        }
        // When no notification is a phone one, a single label is shown instead of an empty
        // section.
        if (_notificationsContainer.getChildCount() == 0) {
            _notificationsContainer.addView(createNoPhoneNotificationsView());
        }
    }

    // ********************************* UI components **********************************************

    private HeaderView createNotifyByPhoneHeader() {
        HeaderView phoneHeader = FieldFactory.getHeaderField(this);
        phoneHeader.setText(R.string.Impairment_SectionTitle_NotifyByPhone);
        return phoneHeader;
    }

    private ViewGroup createNotificationsContainer() {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        return container;
    }

    private CheckableDefaultFieldLayout createNotificationView(ImpairmentNotification notification) {
        CheckableDefaultFieldLayout field = new CheckableDefaultFieldLayout(this);
        field.setLabel(getString(notification.getDisplayableName()));
        field.setValue(notification.getContactAddress());
        field.setOnClickListenerAndArrow(UIContactAtHelper.getPhoneContactAtClickListener(
                this, notification.getContactAddress()));
        field.setDivider(true);
        return field;
    }

    private DefaultFieldLayout createNoPhoneNotificationsView() {
        DefaultFieldLayout field = FieldFactory.getLabelOnlyField(this);
        field.setLabel(getString(R.string.Impairment_Value_NoNotificationsRequired));
        field.setDivider(true);
        return field;
    }

    private Button createDoneButton() {
        Button btn = new Button(this);
        btn.setText(getString(R.string.Cmn_Btn_Save));
        // Save uses the base class submit listener; this screen's own save behaviour is in
        // saveImpl.
        btn.setOnClickListener(getSubmitClickListener());
        return btn;
    }

//************************************** Helpers *************************************************

    @Override
    protected void fillDataHolder(UIDataHolderT dataHolder) {
        // Rebuilt from scratch so the keys are exactly 0 to size-1, matching the current
        // _checkBoxes positions.
        dataHolder.notifications.clear();
        for(int i=0; i < _checkBoxes.size(); i++) {
            dataHolder.notifications.put(i, _checkBoxes.get(i).isChecked());
        }
    }

    @Override
    protected void fillValidationMessageBuilder(UIDataHolderT dataHolder, ValidationMessageBuilder messageBuilder) {
        super.fillValidationMessageBuilder(dataHolder, messageBuilder);
        // indexOfValue(false) finds any unchecked box: {0:true, 1:false} gives 1, so the warning
        // is added; an empty array gives -1 and no warning.
        if (dataHolder.notifications.indexOfValue(false) >= 0){
            messageBuilder.addWarning(R.string.Impairment_DlgMsg_ConfirmationRequired);
        }
    }

    @Override
    protected void saveImpl(UIDataHolderT dataHolder){
        // The subclass hook runs before doAction, so the message built from _impairment includes
        // its changes.
        updateImparment(dataHolder);
        _impairmentAction.doAction(this, _impairment);
    }

    /**
     * Update impairment using data from Data Holder.
     * Implement this method in sub-classes if you have additional data for impairment (for example, description)
     * @param dataHolder data holder
     */
    protected void updateImparment(UIDataHolderT dataHolder){
        // do nothing
    }

    /**
     * Parcelable UI state whose notifications array maps each phone-notification position to its
     * checked state.
     */
    public static class BaseImpairmentNotificationsDataHolder extends BaseDataHolder {
        public SparseBooleanArray notifications = new SparseBooleanArray();

        public BaseImpairmentNotificationsDataHolder() {
        }

        public BaseImpairmentNotificationsDataHolder(ParcelReader in) {
            super(in);
            // Read after the base state, the same order writeToParcel uses.
            notifications = in.readSparseBooleanArray();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeSparseBooleanArray(notifications);
        }
    }
}
