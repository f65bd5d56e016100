/*
 * Shows one work order as a list of field rows and sends a tap on each row to a related screen,
 * dialog or background task. WODetailsDataSource, built from the launch intent, supplies the order
 * and the rows. The options menu is built once, and onPrepareOptionsMenu recomputes which items
 * are visible from each loaded data holder. A status change goes either to the action list screen
 * or through a barcode flow: scan, AssetBarcodeLookupTask, a confirm or pick dialog,
 * OnSelectScanAction, an optional AddEWODialog, then OnPerformScanAction handing off to
 * ActionManager. The nested dialogs and actions that carry state write it with writeToParcel and
 * rebuild it from a ParcelReader, and they reach the activity only through the argument passed to
 * onAction or onClick.
 */
package com.mibetro.corrigonet.ui.wo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.WizardDispatchActivity;
import com.mibetro.common.ui.activities.edit.EditLongTextActivity;
import com.mibetro.common.ui.activities.edit.PositiveButtonKind;
import com.mibetro.common.ui.activities.edit.SimpleResultHandler;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.activities.voice.RecorderActivity;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.ParcelableActivityAction;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.SimpleDelegatedUIAction;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.ui.helpers.UIContactAtHelper;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.action.Action;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.staticdata.WOCustomFieldMetaData;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.corrigonet.ui.asset.AssetBarcodeLookupResult;
import com.mibetro.corrigonet.ui.asset.AssetBarcodeLookupTask;
import com.mibetro.corrigonet.ui.barcode.ZXingHelper;
import com.mibetro.corrigonet.ui.wo.actions.ActionListActivity;
import com.mibetro.corrigonet.ui.wo.actions.ActionValidationResult;
import com.mibetro.corrigonet.ui.wo.actions.CompleteWOActivity;
import com.mibetro.corrigonet.ui.wo.actions.actions.ActionManager;
import com.mibetro.corrigonet.ui.wo.assignment.WOAssignHelper;
import com.mibetro.corrigonet.ui.wo.charges.ChargesDetailsActivity;
import com.mibetro.corrigonet.ui.wo.charges.OnChooseChargeBackListener;
import com.mibetro.corrigonet.ui.wo.costs.PriceListSearchListModel;
import com.mibetro.corrigonet.ui.wo.costs.WOCostsActivity;
import com.mibetro.corrigonet.ui.wo.costs.WOServiceFeesActivity;
import com.mibetro.corrigonet.ui.wo.documents.VoiceNoteUploadHandler;
import com.mibetro.corrigonet.ui.wo.documents.WODocumentsActivity;
import com.mibetro.corrigonet.ui.wo.equipment.OnEquipmentUpdateAction;
import com.mibetro.corrigonet.ui.wo.punch.WOPunchesActivity;
import com.mibetro.corrigonet.ui.wo.signature.WOPrintActivity;
import com.mibetro.corrigonet.ui.wo.workplans.ChildWOsListActivity;
import com.mibetro.corrigonet.ui.wo.workplans.WOItemsGroupsListActivity;
import com.mibetro.corrigonet.wo.CompletionNoteMessage;
import com.mibetro.corrigonet.wo.CustomFieldMetaDataHolder;
import com.mibetro.corrigonet.wo.WOCustomField;
import com.mibetro.corrigonet.wo.WONote;
import com.mibetro.corrigonet.wo.WONoteMessage;
import com.mibetro.corrigonet.wo.WorkOrder;
import com.mibetro.corrigonet.wo.WorkOrderManager;
import com.mibetro.corrigonet.wo.equipment.WOEquipment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * List screen whose rows are WODetailsUIField values from WODetailsDataSource. It meets
 * WorkOrderActivity through getWorkOrder, which reads the order from the current data source.
 */
public class WODetailsActivity extends BaseListActivity<WODetailsUIField, WODetailsDataSource, WODetailsDataSource.DataHolder> implements WorkOrderActivity {

    /**
     * Request code for the voice recorder started by onAddVoiceNote; neither result override in
     * this class checks it, so any result handling is left to the superclasses.
     */
    private static final int ACTION_RECORD_SOUND = RequestCodes.RECORD_SOUND;
    /**
     * Request code for the barcode scanner; onOkResult matches it to start the asset lookup on the
     * scanned text.
     */
    private static final int ACTION_SCAN_BARCODE = RequestCodes.SCAN_BARCODE;
    /**
     * Request code for the action list started by onNonScanAction; neither onOkResult nor
     * onActivityResultImpl here checks it beyond the superclass calls.
     */
    private static final int ACTION_ACTIONS = 7;

    /**
     * Created in createUI and used while building and preparing the options menu, so createUI must
     * run before either menu callback.
     */
    private WonUIHelper<WODetailsActivity> _wonUIHelper;

    /**
     * The menu items below are captured in onCreateOptionsMenu so onPrepareOptionsMenu can toggle
     * their visibility after every data load.
     */
    private MenuItem _menuItemScanAction;
    /**
     * Placeholder image row inserted before the camera starts; kept until the camera result
     * arrives so that an unfinished capture can delete the row.
     */
    private Uri _cameraImageUri;
    private MenuItem _menuItemAddCustomField;
    private MenuItem _menuItemAcceptSignature;
    private MenuItem _menuItemAddChildWo;

    /**
     * Wraps show in a deferred action for callers that open the screen later; the id is checked
     * here, so a null fails when the action is built, not when it runs.
     */
    public static DelegatedUIAction<BaseActivity> createShowAction(final StorageId woId) {
        if (woId == null) {
            throw new IllegalArgumentException("woId is null");
        }
        return new DelegatedUIAction<BaseActivity>() {
            @Override
            public void showUI(final BaseActivity parent) {
                WODetailsActivity.show(parent, woId);
            }
        };
    }
    
    /**
     * Opens the editable, non-historical view of the order.
     */
    public static void show(final Activity caller, final StorageId woId) {
    	show(caller, woId, false);
    }

    /**
     * Checks both arguments, builds the intent with createWoDetailsIntent and starts the screen
     * from the caller.
     */
    public static void show(final Activity caller, final StorageId woId, final boolean isHistoricalView) {
    	if (caller == null) {
    		throw new IllegalArgumentException("caller is null");
    	}
    	if (woId == null) {
    		throw new IllegalArgumentException("woId is null");
    	}
    	final Intent intent = createWoDetailsIntent(caller, woId, isHistoricalView);
    	caller.startActivity(intent);
    }

    /**
     * The data URI makes each order's intent distinct under Intent.filterEquals, which compares
     * data but not extras. Two screens for different orders therefore do not resolve to the same
     * intent. For example, server id 42 gives mibetro:/wo/id/42/local/false.
     */
    public static Intent createWoDetailsIntent(final Context context, final StorageId woId, boolean isHistoricalView) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (woId == null) {
            throw new IllegalArgumentException("woId is null");
        }
        final Intent intent = new Intent(context, WODetailsActivity.class);
        // The extras travel with the intent to createDataSource, which hands the whole intent to
        // WODetailsDataSource.
        IntentHelper.putWoId(intent, woId);
        IntentHelper.putHistoricalView(intent, isHistoricalView);
        // The local flag is part of the path, so a local id and a server id with the same number
        // still give different data, e.g. local id 42 ends in /42/local/true while server id 42
        // ends in /42/local/false.
        final Uri uri = new Uri.Builder().scheme("mibetro").appendPath("wo").appendPath("id").appendPath(String.valueOf(woId.getId()))
                .appendPath("local").appendPath(String.valueOf(woId.isLocalId())).build();
        intent.setData(uri);
        return intent;
    }

    @Override
    protected WODetailsDataSource createDataSource(final Intent intent) {
        Log.i(TAG, "WO Intent = " + Tools.getExtrasInfoForLog(intent));
        return new WODetailsDataSource(intent);
    }

    @Override
    protected TitleProvider<WODetailsDataSource.DataHolder> getTitleProvider() {
    	// The first title is used before any data is loaded and shows a generic work order label;
    	// the second uses the order number and adds the historical subtitle when the holder is a
    	// historical view.
    	return new TitleProvider<WODetailsDataSource.DataHolder>() {
			@Override
			public CompositeTitle getScreenTitle(MibetroContext context) {
				return new CompositeTitle(LS.fromResId(R.string.Cmn_Value_WorkOrder));
			}
			@Override
			public CompositeTitle getScreenTitle(MibetroContext context, WODetailsDataSource.DataHolder dataHolder) {
				WorkOrder wo = dataHolder.getWorkOrder();
				LS title = LS.fromString(wo.getNumber());
				return dataHolder.isHistoricalView() ? new CompositeTitle(title, LS.fromResId(R.string.Cmn_ScrSubTitle_Historical)) : new CompositeTitle(title);
			}
		};

    }

    @Override
    protected void createUI() {
        // The base UI is set up first, and only then is the helper that the menu callbacks rely on
        // created.
        super.createUI();
        _wonUIHelper = new WonUIHelper<WODetailsActivity>(this);
    }

    /**
     * Returns the copy held by the data source, which can lag behind the database;
     * getFreshWoFromDB rereads it.
     */
    public WorkOrder getWorkOrder() {
        return getDataSource().getWorkOrder();
    }

    private boolean isHistorical() {
        return getDataSource().isHistoricalView();
    }

    private boolean isReadOnly() {
        return getDataSource().isReadOnly();
    }
    
    private int getWoLocalId() {
    	return getWorkOrder().getLocalId();
    }

    /**
     * Rereads the order from WorkOrderManager by the loaded copy's local id; performRealWoAction
     * uses this when the loaded copy is not yet a real order.
     */
    private WorkOrder getFreshWoFromDB() {
    	final int woLocalId = getWoLocalId();
    	return getContext().getWorkOrderManager().getByLocalId(woLocalId);
    }

    @Override
    public void onCreateOptionsMenu(final MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        // Added as a ScanAction instance, which carries no state and delegates to onScanAction on
        // the activity it receives.
        _menuItemScanAction = menuBuilder.add(R.string.ScanActions_Btn_ScanBarcode, R.drawable.ic_menu_qr_code, true, new ScanAction());
        menuBuilder.addRefreshMenuItem();
        _wonUIHelper.onCreateOptionsMenu(menuBuilder);

        // Starts a wizard that opens the items groups list first and ends on a fresh details
        // screen for the same order, built from the current data holder.
        _menuItemAddChildWo = menuBuilder.add(R.string.WorkPlan_Btn_AddChildWorkOrder,
        											R.drawable.ic_menu_add,
        											new ActivityAction<BaseActivity>() {
					            @Override
					            public void onAction(BaseActivity activity) {
					                final Intent startIntent = createWOActivityIntent(WOItemsGroupsListActivity.class);
					                final Intent resultIntent = createWOActivityIntent(WODetailsActivity.class);
					                WizardDispatchActivity.startWizard(WODetailsActivity.this,
         								new ActivityIntentWrapper(startIntent), new ActivityIntentWrapper(resultIntent)
         					        );
         					    }
         					});

        _menuItemAddCustomField = menuBuilder.add(R.string.Cmn_Btn_AddCustomField,
                R.drawable.ic_menu_add,
                new ActivityAction<BaseActivity>() {
                    @Override
                    public void onAction(BaseActivity activity) {
                        showAddCustomFieldDialog();
                    }
                }
        );

        _menuItemAcceptSignature = menuBuilder.add(R.string.WoSignature_Btn_AcceptSignature,
                R.drawable.ic_menu_compose,
                new Runnable() {
                    @Override
                    public void run() {
                        startWOBasedActivity(WOPrintActivity.class);
                    }
                }
        );


        // The read-only check runs once, while the menu is built, so the picture and voice note
        // items are never added to a read-only screen and onPrepareOptionsMenu does not toggle
        // them.
        if (!isReadOnly()) {
            final PackageManager pm = getPackageManager();
            // Either a back or a front camera is enough to offer the picture submenu; without one,
            // neither the gallery nor the camera entry is added.
            final boolean cameraSupported = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                    || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
            if (cameraSupported) {
                final MenuBuilder attachPhotoSubmenu = menuBuilder.addSubMenu(R.string.WoNote_Btn_AddPicture, R.drawable.ic_menu_attachment);
                attachPhotoSubmenu.add(R.string.WoNote_Btn_AddPictureFromGallery,
                        R.drawable.ic_photo_library,
                        new ActivityAction<BaseActivity>() {
                    @Override
                    public void onAction(final BaseActivity activity) {
                        onAddPictureFromGallery();
                    }
                }
                );
                attachPhotoSubmenu.add(R.string.WoNote_Btn_AddPictureFromCamera,
                        R.drawable.ic_photo_camera,
                        new ActivityAction<BaseActivity>() {
                    @Override
                    public void onAction(final BaseActivity activity) {
                        onAddPictureFromCamera();
                    }
                }
                );
            }

            menuBuilder.add(R.string.WoNote_Btn_AddVoiceNote,
                    R.drawable.ic_menu_voice_note,
                    new ActivityAction<BaseActivity>() {
                @Override
                public void onAction(BaseActivity activity) {
                    onAddVoiceNote();
                }
            }
            );
        }
    }

    @Override
    protected void onPrepareOptionsMenu(final WODetailsDataSource.DataHolder data) {
        // Runs after each load with the fresh holder, so visibility follows the current status,
        // fields and permissions.
        super.onPrepareOptionsMenu(data);
        // The scan item is shown only when the loaded holder allows a status change.
        _menuItemScanAction.setVisible(data.canEditStatus());
        // Adding a custom field needs at least one metadata entry not yet used on this order, the
        // same list showAddCustomFieldDialog offers, and an editable screen.
        _menuItemAddCustomField.setVisible(!data.getMissingWoCustomFieldMetaData().isEmpty() && !isReadOnly());
		_wonUIHelper.onPrepareOptionsMenu(isReadOnly());

		// Accept-signature is shown only when the session has the signature capture permission,
		// the screen is editable, and the order has a customer, meaning customerId is above 0.
		_menuItemAcceptSignature.setVisible(getContext().getSession().hasSignatureCapturePermission() && !isReadOnly() &&
                (data.getWorkOrder().getCustomerId() > 0));

		// A child order can be added only when all four hold: the session can use work plans, the
		// server supports them, WorkOrderManager allows children for this order, and the screen is
		// editable.
		_menuItemAddChildWo.setVisible( getContext().getSession().canAccessWorkPlan() &&
										ServerVersionHelper.isWorkPlanSupported(getContext().getSession()) &&
										getContext().getWorkOrderManager().canHaveChildWO(data.getWoId()) && 
										!isReadOnly());
    }

    /**
     * The recorder gets a VoiceNoteUploadHandler holding the order's storage id, so the recording
     * is tied to this order and not to the screen instance.
     */
    private void onAddVoiceNote() {
        final Intent i = new Intent(this, RecorderActivity.class);
        IntentHelper.putExtra(i, "recordHandler", new VoiceNoteUploadHandler(getWorkOrder().getStorageId()));
        startActivityForResult(i, ACTION_RECORD_SOUND);
    }

    private void onAddPictureFromCamera() {
        // A camera capture needs mounted external storage; otherwise only a warning is shown and
        // no row is inserted.
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            warning(R.string.Cmn_Error_SDCardUnmounted);
        } else {
            // create a new Intent to capture a picture from camera
            _cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            final Intent startIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the photo into the placeholder row through EXTRA_OUTPUT.
            startIntent.putExtra(MediaStore.EXTRA_OUTPUT, _cameraImageUri);
            startIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            // AttachPictureActivity gets the same URI through the imageUri extra so it can read
            // the photo the camera wrote.
            final Intent resultIntent = createWOActivityIntent(AttachPictureActivity.class);
            resultIntent.putExtra("imageUri", _cameraImageUri);
            // Both steps use REQUEST_CODE_GET_CAMERA_IMAGE, and onActivityResultImpl checks that
            // code to clean up after a failed or cancelled capture.
            WizardDispatchActivity.startWizard(this,
                    new ActivityIntentWrapper(startIntent, AttachPictureActivity.REQUEST_CODE_GET_CAMERA_IMAGE),
                    new ActivityIntentWrapper(resultIntent, AttachPictureActivity.REQUEST_CODE_GET_CAMERA_IMAGE));
        }
    }

    private void onAddPictureFromGallery() {
        // The gallery path needs mounted storage just as the camera path does.
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            warning(R.string.Cmn_Error_SDCardUnmounted);
        } else {
            // create a new Intent to get image from gallery
            final Intent startIntent = new Intent(Intent.ACTION_PICK);
            startIntent.setType("image/*");
            startIntent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            final Intent resultIntent = createWOActivityIntent(AttachPictureActivity.class);
            // Only the picker step carries a request code here; the result step is wrapped without
            // one, unlike the camera flow.
            WizardDispatchActivity.startWizard(this,
                    new ActivityIntentWrapper(startIntent, AttachPictureActivity.REQUEST_CODE_GET_GALLERY_IMAGE),
                    new ActivityIntentWrapper(resultIntent));
        }
    }

    @Override
    protected void onActivityResultImpl(final int requestCode, final int resultCode, final Intent data) {
        // The superclass handles the result first. For the camera request, any non-OK result
        // deletes the placeholder row and clears the field. An OK result leaves the row in place
        // for AttachPictureActivity.
        super.onActivityResultImpl(requestCode, resultCode, data);
        if (requestCode == AttachPictureActivity.REQUEST_CODE_GET_CAMERA_IMAGE) {
            if (resultCode != Activity.RESULT_OK && _cameraImageUri != null) {
                // if attach was not completed successfully, remove image from DB
                getContentResolver().delete(_cameraImageUri, null, null);
                _cameraImageUri = null;
            }
        }
    }

    @Override
    public void fillItemView(final View reusableView, final WODetailsUIField field) {
        // The cast assumes the list inflates DefaultFieldLayout rows; any other view type throws
        // ClassCastException here.
        final DefaultFieldLayout fieldItem = (DefaultFieldLayout) reusableView;
        fieldItem.setLabel(field.getCaption());
        fieldItem.setValue(field.getValue());
        // The arrow marks clickable rows, matching onFieldClick, which ignores rows that are not
        // clickable.
        fieldItem.setArrow(field.isClickable());
    }

    @Override
    protected void onClick(final WODetailsUIField field) {
        onFieldClick(field);
    }

	@Override
	protected boolean isEnforceLoadOnBack() {
		return true;
	}

    private Intent createWOActivityIntent(final Class<? extends Activity> activityClass) {
        // Builds the intent from the holder of the nested WO data source, so every screen opened
        // this way works on the same order as this one.
        return IntentHelper.createWOActivityIntent(this, activityClass, getDataSource().getWoDataSource().getDataHolder());
    }

    private void startWOBasedActivity(final Class<? extends Activity> activityClass) {
        startActivity(createWOActivityIntent(activityClass));
    }

    private void onFieldClick(final WODetailsUIField field) {
        // Rows that are not clickable do nothing; the switch below throws RuntimeException for any
        // field type it does not list.
        if (field.isClickable()) {
            final WorkOrder wo = getWorkOrder();
            final boolean isHistorical = isHistorical();

            final WODetailsDataSource.WODetailsType fieldType = field.getType();
            switch (fieldType) {
                case LINE_ITEMS:
                    startWOBasedActivity(WOItemsActivity.class);
                    break;
                case NOTES:
                	Log.d(TAG, String.valueOf(wo.getItems().isEmpty()));
                    // When displayable notes exist, the notes list opens. Otherwise the add-note
                    // screen opens, except in a historical view, where tapping an empty notes row
                    // does nothing.
                    if (!wo.getAllSortedDisplayableNotes().isEmpty()) {
                        startWOBasedActivity(WONotesActivity.class);
                    } else if (!isHistorical) {
                        startWOBasedActivity(WOAddNoteActivity.class);
                    }
                    break;
                case STATUS:
                    // A status change first decides between the scan flow and the plain action
                    // list; see ScanActionFeatureAvailableDialog.onChangeStatus.
                    ScanActionFeatureAvailableDialog.onChangeStatus(this);
                    break;
                case PARENT:
                    // The parent id is treated as a server id, and the historical flag carries
                    // over to the parent's screen.
                    show(this, StorageId.fromServerId(wo.getParentWoId()), isHistorical());
                    break;
                case CHILDREN: {
                    startWOBasedActivity(ChildWOsListActivity.class);
                    break;
                }
                case ALL_COSTS:
                    startWOBasedActivity(WOCostsActivity.class);
                    break;
                case SERVICE_FEES:
                    // drop the saved price list filter before opening the service fees screen
                    final PriceListSearchListModel model = new PriceListSearchListModel(wo.getStorageId());
                    getContext().getUserSettingsManager().remove(model.getDecoratedSettingKey());
                    startWOBasedActivity(WOServiceFeesActivity.class);
                    break;
                case COMPLETION_NOTE:
                    onCompletionNote();
                    break;
                case CUSTOMER:
                    final Intent i = createWOActivityIntent(WOCustomerActivity.class);
                    // The customer screen gets the order intent plus the customer id as an extra.
                    i.putExtra("customerId", wo.getCustomerId());
                    startActivity(i);
                    break;
                case CUSTOMER_INSTRUCTIONS:
                    startWOBasedActivity(WOCustomerInstructionsActivity.class);
                    break;
                case CONTACT_INFO:
                    UIContactAtHelper.getShowContactAtOrNull(wo.getContactNumber()).showUI(this);
                    break;
                case PO_NUMBER:
                    startWOBasedActivity(WOPONumberActivity.class);
                    break;
                case EQUIPMENT:
                    // Equipment editing is handed to OnEquipmentUpdateAction with the order id and
                    // both the historical and read-only flags from the holder.
                    new OnEquipmentUpdateAction(getDataHolder().getWoId(),getDataHolder().isHistoricalView(),getDataHolder().isWoReadOnly()).onAction(this);
                    break;
                case NTE:
                    // Not-to-exceed editing opens only once the order is real; see
                    // performRealWoAction.
                    performRealWoAction(new RealWoAction() {
                        @Override
                        public void doAction(final WorkOrder realWo) {
                            startWOBasedActivity(WONTEActivity.class);
                        }
                    });
                    break;
                case INVOICE: {
                    // Invoice handling also waits for a real order. Servers that support charge
                    // details get the charges screen; others get the yes/no charge-back dialog.
                    performRealWoAction(new RealWoAction() {
                        @Override
                        public void doAction(final WorkOrder realWo) {
                            if (ServerVersionHelper.isChargesDetailsSupported(getContext().getSession())) {
                                startWOBasedActivity(ChargesDetailsActivity.class);
                            } else {
                                showChangeInvoiceCustomer(realWo);
                            }
                        }
                    });
                    break;
                }
                case PUNCHES:
                    startWOBasedActivity(WOPunchesActivity.class);
                    break;
                case EMPLOYEE_ASSIGNED:
                    // An assigned row opens the assignee screen; an unassigned row opens
                    // assignment editing directly for the holder's order id.
                    startWOBasedActivity(WOAssigneeActivity.class);
                    break;
                case EMPLOYEE_UNASSIGNED:
                    WOAssignHelper.showEditAssignment(this, getDataSource().getDataHolder().getWoId());
                    break;
                case APPOINTMENT:
                    startWOBasedActivity(WOAppointmentActivity.class);
                    break;
                case LOCATION:
                    showRouteOnMap();
                    break;
                case CUSTOM: {
                    // Only custom-field rows on an editable screen react. Metadata is looked up by
                    // the field's descriptor id, and a missing entry gives a warning instead of an
                    // editor.
                    if (field.isCustomField() && !isReadOnly()) {
                        final WOCustomField customField = field.getCustomField();
                        final WOCustomFieldMetaData metaData = getContext().getStaticData().getWOCustomFieldMetaData(customField.getDescriptorId());
                        if (metaData == null) {
                            warning(R.string.Wo_DlgMsg_CustomFieldEditNoMetadata);
                        } else {
                            // The existing field's local id is passed, so the handler edits that
                            // field; OnChooseCustomFieldListener passes 0 for a new one.
                            createCustomFieldHandler(customField.getLocalId(), metaData).showEditScreen(this, customField.getValue());
                        }
                    }
                    break;
                }
                case ATTACHMENTS:
                    startWOBasedActivity(WODocumentsActivity.class);
                    break;
                default:
                    throw new RuntimeException("unsupported action for field type: " + fieldType);
            }
        }
    }

    private void onCompletionNote() {
        // On servers that allow completion notes to be edited, the long-text editor opens. A
        // missing note starts as an empty string, and a historical view opens the editor read-only
        // with the same length limit as CompleteWOActivity.
        if (ServerVersionHelper.isCompletionNoteEditingSupported(getContext().getSession())) {
            final WONote completionNote = getWorkOrder().getCompletionNote();
            final String s = completionNote == null ? "" : completionNote.getText();
            final EditLongTextActivity.TextConfig config = new EditLongTextActivity.TextConfig.Builder()
                    .setTitle(LS.fromResId(R.string.Wo_DlgTitle_CompletionNote))
                    .setPositiveButtonKind(PositiveButtonKind.Save)
                    .setHandler(new CompletionNoteResultHandler(getWorkOrder().getStorageId()))
                    .setReadOnly(isHistorical()).setStartValue(s)
                    .setMaxLength(CompleteWOActivity.MAX_COMPLETION_NOTE_LENGTH).build();
            EditLongTextActivity.showEditScreen(this, config, EMPTY_REQUEST_CODE);
        } else {
            // Otherwise the note is fetched online in a background task. The note is read from the
            // message object after the online send returns, so this path needs a connection.
            executeTask(new MibetroAsyncTask<BaseActivity, CompletionNoteMessage.CompletionNote>(AsyncTaskKind.DOWNLOAD) {
                @Override
                protected CompletionNoteMessage.CompletionNote makeBackgroundJob() throws Exception {
                    final CompletionNoteMessage message = new CompletionNoteMessage(WODetailsActivity.this.getDataSource().getWoId());
                    getContext().getMessageManager().sendMessageOnline(message);
                    return message.getNote();
                }

                @Override
                protected void handleResult(final CompletionNoteMessage.CompletionNote result, final BaseActivity activity) {
                    // A null result and a note with empty text both give the same no-notes
                    // warning; otherwise the text is shown in an alert.
                    if (result == null || Tools.isEmpty(result.getText())) {
                        activity.warning(R.string.Wo_DlgMsg_NoCompletionNotes);
                    } else {
                        activity.alert(LS.fromResId(R.string.Wo_DlgTitle_CompletionNote), LS.fromString(result.getText()));
                    }
                }
            });
        }
    }

    private void showChangeInvoiceCustomer(final WorkOrder realWo) {
        // Shows a yes/no pick list whose listener gets only the order id.
        showDialog(PersistentPickListDialog.createYesNoDialog(R.string.Wo_DlgTitle_ChargeBack,
                new OnChooseChargeBackListener(getDataSource().getWoId())));
    }

    private void performRealWoAction(final RealWoAction action) {
        // The loaded copy is checked first. If it is not real, the order is reread from the
        // database once; if that copy still is not real, a still-processing alert is shown and the
        // action is skipped. The action gets whichever copy passed the check.
        WorkOrder wo = getWorkOrder();
        if (!wo.isRealWo()) {
            wo = getFreshWoFromDB();
            if (!wo.isRealWo()) {
                alert(R.string.Cmn_DlgMsg_StillProcessingRequest);
                return;
            }
        }
        action.doAction(wo);
    }

    @Override
    protected void onOkResult(final int requestCode, final Intent data) {
        super.onOkResult(requestCode, data);
        // Only the scanner result is handled here; the barcode text is pulled from the ZXing
        // intent and the lookup task is passed to scheduleDelayedTaskFromOnOkResult instead of
        // being run at once.
        if (requestCode == ACTION_SCAN_BARCODE) {
            final String barcodeData = ZXingHelper.getBarCodeFromZXingIntent(data);
            scheduleDelayedTaskFromOnOkResult(createScanBarcodeResultTask(barcodeData));
        }
    }

    private void showAddCustomFieldDialog() {
        // Offers the same missing-metadata list that decides whether the add-custom-field menu
        // item is visible.
        showDialog(PersistentPickListDialog.createDialog(R.string.Wo_DlgTitle_ChooseCustomField,
                getDataHolder().getMissingWoCustomFieldMetaData(), new OnChooseCustomFieldListener()));
    }

    private WOCustomFieldHandler createCustomFieldHandler(final int customFieldLocalId, final WOCustomFieldMetaData metaData) {
        // Builds a handler from the field's local id, the loaded order and a holder copied from
        // the metadata.
        return new WOCustomFieldHandler(customFieldLocalId, getWorkOrder(), getCustomFieldMetaDataHolder(metaData));
    }

    private CustomFieldMetaDataHolder getCustomFieldMetaDataHolder(final WOCustomFieldMetaData metaData) {
        // Copies type, name, length and the server id (as descriptor id) into a new holder. Values
        // are copied only when the metadata has some; otherwise the holder keeps its own default.
        final CustomFieldMetaDataHolder dataHolder = new CustomFieldMetaDataHolder();
        dataHolder.setDataType(metaData.getDataType());
        dataHolder.setDisplayableName(metaData.getDisplayableName());
        dataHolder.setMaxLength(metaData.getMaxLength());
        dataHolder.setDescriptorId(metaData.getServerId());
        if (metaData.getValues() != null) {
            dataHolder.setValues(metaData.getValues());
        }
        return dataHolder;
    }

    private void showRouteOnMap() {
        final String location = getWorkOrder().getLocation();
        // An empty location gives a warning and no map is opened.
        if (Tools.isEmpty(location)) {
            warning(R.string.Wo_DlgMsg_NoLocation);
        } else {
            final String encodedURL;
            try {
                // The location is form-encoded into the daddr query of a directions URL, e.g. "1
                // Main St" becomes daddr=1+Main+St. The view intent is then started for whichever
                // app handles the URL.
                encodedURL = URLEncoder.encode(location, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "UnsupportedEncodingException occurred", e);
                return;
            }
            final String url = "http://maps.google.com/maps?daddr=" + encodedURL;
            final Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
    }

    private void onScanAction() {
        // The scan is allowed only if the order's current status has scan actions; otherwise a
        // warning is shown and the scanner does not start.
        final List<Action> scanActions = ActionManager.getScanActions(getContext(), getWorkOrder().getStatus());
        if (scanActions.isEmpty()) {
            warning(R.string.ScanActions_Error_ScanFeatureNotAvailableForWoStatus);
        } else {
            onScanActionImpl();
        }
    }

    private void onScanActionImpl() {
        // Opens the scanner without checking for scan actions; the dialog that calls it has
        // already checked.
        ZXingHelper.showScanBarcode(this, ACTION_SCAN_BARCODE, false);
    }

    private void onNonScanAction() {
        // Opens the action list for this order under ACTION_ACTIONS.
        final Intent i = createWOActivityIntent(ActionListActivity.class);
        startActivityForResult(i, ACTION_ACTIONS);
    }

    private MibetroAsyncTask<WODetailsActivity, ?> createScanBarcodeResultTask(final String barcodeData) {
        // A lookup that finds exactly one asset gives a success result; any other outcome treats
        // the barcode as unknown. An OfflineException gives an offline result carrying the scanned
        // barcode, so the action dialog still appears. Other exceptions go to the base task's
        // handling.
        return new AssetBarcodeLookupTask<WODetailsActivity>(barcodeData, getDataSource().getWoId()) {
            @Override
            protected void handleResult(final AssetBarcodeLookupResult assetBarcodeLookupResult, final WODetailsActivity activity) {
                activity.showScanActionsDialog(
                        assetBarcodeLookupResult.isSingleAsset()
                                ? ActionValidationResult.createSuccessResult(assetBarcodeLookupResult)
                                : ActionValidationResult.createUnknownResult(assetBarcodeLookupResult.getBarcode()));
            }

			@Override
			protected void handleException(Exception e, WODetailsActivity activity) {
				if (e instanceof OfflineException) {
					activity.showScanActionsDialog(ActionValidationResult.createOfflineResult(_barcode));
				} else {
					super.handleException(e, activity);
				}
			}
        };
    }

    private void showScanActionsDialog(final ActionValidationResult actionValidationResult) {
        // Scan actions are read again from the current status after the lookup. With none, an
        // error is logged and shown. With exactly one, the user confirms it in an OK/cancel
        // dialog. With several, the user picks one from a list.
        final List<Action> scanActions = ActionManager.getScanActions(getContext(), getWorkOrder().getStatus());
        if (scanActions.size() == 0) {
            Log.e(TAG, "Unexpectedly no scan-based actions available for WO " + getWorkOrder());
            error(R.string.ScanActions_Error_NoScanActions);
        } else if (scanActions.size() == 1) {
            final Action action = scanActions.get(0);
            final LS message = ScanActionsDialog.getTitle(action.getDisplayableName(), actionValidationResult);
            showDialog(new OkCancelDialog(message, new OnSelectScanAction(getDataHolder().getWoId(), action, actionValidationResult)));
        } else {
            showDialog(new ScanActionsDialog(scanActions, actionValidationResult));
        }
    }

    /**
     * Public and parcelable through the ParcelReader constructor, with no fields of its own.
     */
    public static class ScanAction extends SimpleActivityAction<WODetailsActivity> {

        public ScanAction() {
        }

        public ScanAction(final ParcelReader in) {
            super(in);
        }

        @Override
        public void onAction(final WODetailsActivity activity) {
            activity.onScanAction();
        }
    }

    /**
     * Asks whether to change status by scanning, and holds no extra state.
     */
    private static class ScanActionFeatureAvailableDialog extends PersistentAlertDialog<WODetailsActivity> {

        private ScanActionFeatureAvailableDialog() {
            super(R.string.ScanActions_DlgMsg_UseScanFeature);
        }

        private ScanActionFeatureAvailableDialog(final ParcelReader in) {
            super(in);
        }

        public static void onChangeStatus(final WODetailsActivity activity) {
            // Without the scan actions permission, or when the status has no scan actions, the
            // action list opens directly and no dialog is shown.
            final List<Action> scanActions = ActionManager.getScanActions(activity.getContext(), activity.getWorkOrder().getStatus());
            if (!activity.getContext().getSession().hasScanActionsPermission()
                    || scanActions.isEmpty()) {
                activity.onNonScanAction();
            } else {
                activity.showDialog(new ScanActionFeatureAvailableDialog());
            }
        }

        @Override
        protected void createDialogButtons(List<DialogButton<? super WODetailsActivity>> buttons) {
            buttons.add(new DialogButton(R.string.ScanActions_DlgBtn_Scan,
                    new DialogButton.OnDialogButtonClickListener<WODetailsActivity>() {
                @Override
                public void onClick(WODetailsActivity activity) {
                    activity.onScanActionImpl();
                }
            }));
            buttons.add(new DialogButton(R.string.ScanActions_DlgBtn_NoScan,
                    new DialogButton.OnDialogButtonClickListener<WODetailsActivity>() {
                @Override
                public void onClick(WODetailsActivity activity) {
                    activity.onNonScanAction();
                }
            }));
            buttons.add(DialogButton.DISMISS_CANCEL);
        }
    }

    /**
     * Offers one button per scan action plus a dismiss button; each choice goes through
     * OnSelectScanAction with the shared validation result.
     */
    private static class ScanActionsDialog extends PersistentAlertDialog<WODetailsActivity> {

        private final ActionValidationResult _actionValidationResult;
        private final List<Action> _actions;

        /**
         * Reads its state in the order writeToParcel writes it: base dialog, then validation
         * result, then action list.
         */
        public ScanActionsDialog(final ParcelReader in) {
            super(in);
            _actionValidationResult = in.readMibetroParcelable();
            _actions = in.readSerializableList();
        }

        public ScanActionsDialog(final List<Action> actions, final ActionValidationResult actionValidationResult) {
            super(getTitle(LS.fromResId(R.string.ScanActions_DlgTitle_SelectAction), actionValidationResult));
            _actionValidationResult = actionValidationResult;
            _actions = actions;
        }

        /**
         * The validation result builds the title from the action name, so the title follows the
         * lookup outcome: success, unknown or offline.
         */
        public static LS getTitle(final LS actionName, final ActionValidationResult actionValidationResult) {
            return actionValidationResult.getDialogTitle(actionName);
        }

        @Override
        protected void createDialogButtons(final List<DialogButton<? super WODetailsActivity>> buttons) {
            for (final Action action : _actions) {
                buttons.add(new DialogButton(action.getDisplayableName(), new DialogButton.OnDialogButtonClickListener<WODetailsActivity>() {
                    @Override
                    public void onClick(final WODetailsActivity activity) {
                        new OnSelectScanAction(activity.getDataSource().getWoId(), action, _actionValidationResult).onAction(activity);
                    }
                }));
            }

            buttons.add(DialogButton.DISMISS_DISMISS);
        }

        @Override
        public void writeToParcel(final ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_actionValidationResult);
            dest.writeSerializableList(_actions);
        }
    }

    /**
     * Decides whether a scanned asset must first be added to the order as equipment before the
     * chosen action runs.
     */
    private static class OnSelectScanAction implements ParcelableActivityAction<WODetailsActivity> {

        private final StorageId _woId;
        private final Action _action;
        private final ActionValidationResult _actionValidationResult;

        /**
         * Rebuilds from a parcel in the order writeToParcel writes; unlike the private
         * constructor, this path does not check for nulls.
         */
        public OnSelectScanAction(final ParcelReader in) {
            _woId = (StorageId) in.readSerializable();
            _action = (Action) in.readSerializable();
            _actionValidationResult = in.readMibetroParcelable();
        }

        private OnSelectScanAction(final StorageId woId, final Action action, final ActionValidationResult actionValidationResult) {
            if (woId == null) {
                throw new IllegalArgumentException("woId is null");
            }
            if (action == null) {
                throw new IllegalArgumentException("action is null");
            }
            if (actionValidationResult == null) {
                throw new IllegalArgumentException("actionValidationResult is null");
            }
            _woId = woId;
            _action = action;
            _actionValidationResult = actionValidationResult;
        }

        @Override
        public void onAction(final WODetailsActivity activity) {
            final WODetailsActivity.OnPerformScanAction onPerformScanAction = new OnPerformScanAction(_action, _actionValidationResult);

            final boolean scan2EWOSupported = ServerVersionHelper.isScanToEWOSupported(activity.getContext().getSession());
            // The equipment prompt appears only for the COMPLETE action, on servers that support
            // scan-to-EWO, when the result allows adding the asset, and when the order has no
            // equipment for that asset id. In every other case the action runs at once.
            if (scan2EWOSupported && _actionValidationResult.canAddAsEWO() && _action == Action.COMPLETE) {
                final WorkOrderManager woManager = activity.getContext().getWorkOrderManager();
                final WOEquipment equipment = woManager.getEquipmentByAssetId(_woId, _actionValidationResult.getAssetId());
                if (equipment == null) {
                    activity.showDialog(new AddEWODialog(_actionValidationResult, onPerformScanAction));
                    return;
                }
            }
            onPerformScanAction.onAction(activity);
        }

        @Override
        public void writeToParcel(final ParcelWriter dest) {
            dest.writeSerializable(_woId);
            dest.writeSerializable(_action);
            dest.writeMibetroParcelable(_actionValidationResult);
        }
    }

    /**
     * Asks whether to add the scanned asset to the order as equipment; either answer then runs the
     * pending action, so no answer cancels it.
     */
    private static class AddEWODialog extends PersistentAlertDialog<WODetailsActivity> {

        private final ActionValidationResult _actionValidationResult;
        private final OnPerformScanAction _onCompleteAction;

        /**
         * Reads the validation result and then the pending action, matching the order in
         * writeToParcel.
         */
        public AddEWODialog(final ParcelReader in) {
            super(in);
            _actionValidationResult = in.readMibetroParcelable();
            _onCompleteAction = in.readMibetroParcelable();
        }

        public AddEWODialog(final ActionValidationResult actionValidationResult, final OnPerformScanAction onCompleteAction) {
            super(getTitle(actionValidationResult));
            _actionValidationResult = actionValidationResult;
            _onCompleteAction = onCompleteAction;
        }

        public static LS getTitle(final ActionValidationResult actionValidationResult) {
            return LS.fromResId(R.string.ScanActions_DlgTitle_AddEquipment_1, actionValidationResult.getAssetTitle());
        }

        @Override
        protected void createDialogButtons(List<DialogButton<? super WODetailsActivity>> buttons) {

            buttons.add(new DialogButton(R.string.Cmn_Value_Yes, new DialogButton.OnDialogButtonClickListener<WODetailsActivity>() {
                @Override
                public void onClick(final WODetailsActivity activity) {
                    // Saves the asset as KNOWN equipment and reloads the screen before running the
                    // pending action.
                    activity.getContext().getWorkOrderManager().saveNewEquipment(activity.getDataSource().getWoId(),
                            WOEquipment.Type.KNOWN, _actionValidationResult.getAssetId().intValue(), _actionValidationResult.getAssetTitle());
                    activity.loadDataAndUpdateUI();
                    _onCompleteAction.onAction(activity);
                }
            }));

            buttons.add(new DialogButton(R.string.Cmn_Value_No, new DialogButton.OnDialogButtonClickListener<WODetailsActivity>() {
                @Override
                public void onClick(final WODetailsActivity activity) {
                    // Runs the pending action without saving any equipment.
                    _onCompleteAction.onAction(activity);
                }
            }));
        }

        @Override
        public void writeToParcel(final ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_actionValidationResult);
            dest.writeMibetroParcelable(_onCompleteAction);
        }
    }

    /**
     * Runs the chosen action through ActionManager, with RefreshWODetailsAction as the callback
     * that reloads this screen.
     */
    private static class OnPerformScanAction implements ParcelableActivityAction<WODetailsActivity> {

        private final Action _action;
        private final ActionValidationResult _actionValidationResult;

        public OnPerformScanAction(final ParcelReader in) {
            _action = (Action) in.readSerializable();
            _actionValidationResult = in.readMibetroParcelable();
        }

        private OnPerformScanAction(final Action action, final ActionValidationResult actionValidationResult) {
            _action = action;
            _actionValidationResult = actionValidationResult;
        }

        @Override
        public void onAction(final WODetailsActivity activity) {
            final ActionManager<WODetailsActivity> actionManager = new ActionManager<WODetailsActivity>(new RefreshWODetailsAction(), _actionValidationResult);
            actionManager.onSelectAction(activity, _action, true);
        }

        @Override
        public void writeToParcel(final ParcelWriter dest) {
            dest.writeSerializable(_action);
            dest.writeMibetroParcelable(_actionValidationResult);
        }
    }

    /**
     * Reloads data only when its parent is a WODetailsActivity; for any other parent activity it
     * does nothing.
     */
    private static class RefreshWODetailsAction extends SimpleDelegatedUIAction<BaseActivity> {

        public RefreshWODetailsAction() {
        }

        public RefreshWODetailsAction(final ParcelReader in) {
            super(in);
        }

        @Override
        public void showUI(final BaseActivity parent) {
            if (parent instanceof WODetailsActivity) {
                parent.loadDataAndUpdateUI();
            }
        }
    }

    /**
     * Saves the scanned asset as KNOWN equipment on the activity's order, without reloading the
     * screen.
     */
    private static class OnAddEquipmentAction implements ParcelableActivityAction<WODetailsActivity> {

        private final ActionValidationResult _actionValidationResult;

        public OnAddEquipmentAction(final ParcelReader in) {
            _actionValidationResult = in.readMibetroParcelable();
        }

        private OnAddEquipmentAction(final ActionValidationResult actionValidationResult) {
            _actionValidationResult = actionValidationResult;
        }

        @Override
        public void onAction(final WODetailsActivity activity) {
            activity.getContext().getWorkOrderManager().saveNewEquipment(activity.getDataSource().getWoId(),
                    WOEquipment.Type.KNOWN, _actionValidationResult.getAssetId().intValue(), _actionValidationResult.getAssetTitle());
        }

        @Override
        public void writeToParcel(final ParcelWriter dest) {
            dest.writeMibetroParcelable(_actionValidationResult);
        }
    }

    /**
     * Saves the edited completion note locally and queues a message about it.
     */
    private static class CompletionNoteResultHandler extends SimpleResultHandler<String> {

        private final StorageId _woStorageId;

        public CompletionNoteResultHandler(final StorageId woStorageId) {
            _woStorageId = woStorageId;
        }

        public CompletionNoteResultHandler(final ParcelReader in) {
            super(in);
            _woStorageId = (StorageId) in.readSerializable();
        }

        @Override
        public void writeToParcel(final ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeSerializable(_woStorageId);
        }

        @Override
        public void handleResult(final BaseActivity activity, final String result) {
            final WorkOrderManager woManager = activity.getContext().getWorkOrderManager();
            // Add versus update is decided before the write. Checking after
            // createOrUpdateCompletionNote would always find a note and always send UPDATE.
            final boolean isAddScenario = woManager.getAnyWoByStorageId(_woStorageId).getCompletionNote() == null;
            final WONote completionNote = woManager.createOrUpdateCompletionNote(_woStorageId, result);
            final WONoteMessage message = new WONoteMessage(isAddScenario ? Operation.INSERT : Operation.UPDATE, completionNote);
            activity.getContext().getMessageManager().sendMessage(message);
            // Finishes the activity passed in with an OK result once the message is queued.
            activity.finishWithOK();
        }
    }

    /**
     * Public pick-list listener; passes 0 as the local id because the chosen field has no row on
     * the order yet.
     */
    public static class OnChooseCustomFieldListener implements PersistentPickListDialog.OnItemClickListener<WODetailsActivity, WOCustomFieldMetaData> {

        @Override
        public void onClick(final WODetailsActivity activity, final WOCustomFieldMetaData metaData) {
            activity.createCustomFieldHandler(0, metaData).showAddScreen(activity);
        }
    }

    /**
     * Callback that performRealWoAction runs with a copy of the order that has passed the
     * real-order check.
     */
    interface RealWoAction {

        void doAction(WorkOrder wo);
    }
}
