/*
 * A screen for sending or recalling a work order to a provider, by email or fax, after the user
 * checks the address and subject. A caller builds a BaseWonActionHandler subclass and calls
 * executeAction. If the work order is assigned to a connected provider, the message is sent at
 * once. Otherwise the assignee details are loaded and this activity opens, with the handler and
 * provider carried in the intent. The screen picks a default method from the provider's contacts
 * and the session, rebuilds its UI when the method or cover-sheet choice changes, and validates
 * the input. It then gives the values to the handler, which updates the stored work order and
 * passes a message to the message manager.
 */
package com.mibetro.corrigonet.ui.wo.assignment;

import android.content.Intent;
import android.util.Pair;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.controls.YesNo;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.DataSourceTask;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.delegatedactions.SimpleBackTargetNavigation;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.Validation;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.staticdata.WorkflowSettings;
import com.mibetro.corrigonet.ui.wo.AssigneeDetailsDataSource;
import com.mibetro.corrigonet.ui.wo.WODataSource;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.wo.BaseWONMessage;
import com.mibetro.corrigonet.wo.RecallWOMessage;
import com.mibetro.corrigonet.wo.SendWOMessage;
import com.mibetro.corrigonet.wo.WOAssignee;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.math.BigDecimal;

public class WonActionActivity extends ActivityWithDataHolder<WonActionActivity.UIDataHolder, WonActionActivity.DataHolder, WonActionActivity.DataSource> {
	private static final String INTENT_ACTION_HANDLER = "action";
	private static final String INTENT_PROVIDER = "provider";

	/**
	 * Bundle key for the chosen method, so a restored activity keeps the user's email/fax choice
	 * instead of recomputing the default.
	 */
	private static final String STATE_KEY_METHOD = "method";

	private BaseWonActionHandler _actionHandler;
	private WOAssignee _provider;

	/**
	 * Set by restoreDataState or, when still null at init, by the provider/session default; every
	 * later step (title, labels, validation, submit) branches on it.
	 */
	private Method _method;

	private DefaultFieldLayout _isCoverSheet;
	private DefaultFieldLayout _name;
	private DefaultEditFieldLayout _address;
	private DefaultEditFieldLayout _subject;
	private Button _btn;

	private MenuItem _emailMenuItem;
	private MenuItem _faxMenuItem;

	public enum Method {
		EMAIL("e", R.string.WonActions_Btn_ActionByEmail, R.string.WoCustomer_CellTitle_Email),
		FAX("f", R.string.WonActions_Btn_ActionByFax, R.string.WonActions_CellTitle_FaxTo);

		private final String _requestValue;
		private final int _titleResId;
		private final int _addressFieldLabelResId;

		private Method(String requestValue, int titleResId, int addressFieldLabelResId) {
			_requestValue = requestValue;
			_titleResId = titleResId;
			_addressFieldLabelResId = addressFieldLabelResId;
		}

		public int getTitleResId() {
			return _titleResId;
		}

		public String getRequestValue() {
			return _requestValue;
		}

		public int getAddressFieldLabelResId() {
			return _addressFieldLabelResId;
		}
	}

	/**
	 * Both extras are parcelables; init and DataHolder.createDataHolder each read them back under
	 * these same keys.
	 */
	public static void show(BaseActivity baseActivity, BaseWonActionHandler actionHandler, WOAssignee provider) {
		Intent intent = new Intent(baseActivity, WonActionActivity.class);
		IntentHelper.putExtra(intent, INTENT_ACTION_HANDLER, actionHandler);
		IntentHelper.putExtra(intent, INTENT_PROVIDER, provider);
		baseActivity.startActivity(intent);
	}

	@Override
	protected void saveDataState(BundleWriter bundle) {
		super.saveDataState(bundle);
		bundle.putSerializable(STATE_KEY_METHOD, _method);
	}

	@Override
	protected void restoreDataState(BundleReader bundle) {
		super.restoreDataState(bundle);
		_method = (Method) bundle.getSerializable(STATE_KEY_METHOD);
	}

	@Override
	protected void init(Intent intent) {
		super.init(intent);
		_actionHandler = (BaseWonActionHandler) IntentHelper.getParcelableExtra(intent, INTENT_ACTION_HANDLER);
		_provider = (WOAssignee) IntentHelper.getParcelableExtra(intent, INTENT_PROVIDER);
		// Only computes the default when restoreDataState has not already supplied a method.
		if (_method == null) {
			_method = BaseWonActionHandler.getDefaultMethod(_provider, getContext().getSession());
		}
	}

	@Override
	protected StaticTitleProvider getTitleProvider() {
		// Depends on _method, so the title follows a method switch made from the menu.
		return StaticTitleProvider.fromLS(_actionHandler.getScreenTitle(_method));
	}

	/**
	 * Builds the views once; visibility and values are applied later in onFillUIImpl, which runs
	 * again after every rebuild.
	 */
	protected void createUI() {
		final ScrollView sv = new ScrollView(this);
		final LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);

		_isCoverSheet = FieldFactory.getDefaultField(this);
		_isCoverSheet.setLabel(R.string.WonActions_CellTitle_IncludeCoverSheet);
		_isCoverSheet.setLabelAndSmallValueWeights();
		_isCoverSheet.setDivider(true);
		container.addView(_isCoverSheet);

		_name = FieldFactory.getValueAccentedField(this);
		_name.setLabel(R.string.WonActions_CellTitle_To);
		_name.setValue(_provider.getName());
		_name.setLabelAndBigValueWeights();
		_name.setDivider(true);
		container.addView(_name);

		_address = new DefaultEditFieldLayout(this);
		// Initial label only; onFillUIImpl resets it because the method can change after this
		// runs.
		_address.setLabel(_method.getAddressFieldLabelResId());
		_address.setLabelAndBigValueWeights();
		container.addView(_address);

		_subject = new DefaultEditFieldLayout(this);
		_subject.setLabel(R.string.WonActions_CellTitle_Subject);
		_subject.setLabelAndBigValueWeights();
		container.addView(_subject);

		_btn = new Button(this);
		// The button shows the action's own title (send or recall), not the method.
		_btn.setText(_actionHandler.getTitleResId());
		_btn.setOnClickListener(getSubmitClickListener());
		container.addView(_btn);

		sv.addView(container);
		setContentView(sv);
	}

	@Override
	protected void fillValidationMessageBuilder(UIDataHolder uiDataHolder, ValidationMessageBuilder messageBuilder) {
		super.fillValidationMessageBuilder(uiDataHolder, messageBuilder);
		// The handler checks address and subject against the current method's rules.
		_actionHandler.fillValidationMessageBuilder(this, _method, uiDataHolder, messageBuilder);
	}

	/**
	 * No save menu item; the submit listener is attached to the button instead.
	 */
	protected boolean shouldAddSaveMenuItem() {
		return false;
	}

	/**
	 * Dispatches on the method; the cover-sheet flag is used only for fax. A null method falls to
	 * the else branch and throws. After sending, it navigates back to WODetailsActivity.
	 */
	protected void saveImpl(UIDataHolder uiDataHolder) {
		if (_method == Method.FAX) {
			_actionHandler.sendRequestByFax(getContext(),
					uiDataHolder._address,
					uiDataHolder._subject,
					uiDataHolder._isCoverSheet.toBoolean());
		} else if (_method == Method.EMAIL) {
			_actionHandler.sendRequestByEmail(getContext(),
					uiDataHolder._address,
					uiDataHolder._subject);
		} else {
			throw new IllegalStateException("Unsupported request method for non-connected provider");
		}
		finishWithResultAction(new SimpleBackTargetNavigation(WODetailsActivity.class));
	}

	private boolean isFax() {
		return _method == Method.FAX;
	}

	protected void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
		super.onFillUIImpl(dataHolder, uiDataHolder);

		// The cover-sheet choice and the read-only "To" name row only apply to fax, so both are
		// hidden for email.
		if (isFax()) {
			_isCoverSheet.setVisibility(LinearLayout.VISIBLE);
			_name.setVisibility(LinearLayout.VISIBLE);
		} else {
			_isCoverSheet.setVisibility(LinearLayout.GONE);
			_name.setVisibility(LinearLayout.GONE);
		}

		_isCoverSheet.setValue(uiDataHolder._isCoverSheet.getDisplayableName());
		// fillDataHolder runs first so that text typed into address and subject is kept when the
		// dialog result rebuilds the UI.
		_isCoverSheet.setOnClickListenerAndArrow(new SafeClickListener() {
			protected void handle() {
				fillDataHolder();
				showDialog(PersistentPickListDialog.createYesNoDialog(
						R.string.WonActions_CellTitle_IncludeCoverSheet,
						new OnChooseIncludeCoverSheetListener()));
			}
		});

		// Relabels the address for the current method, for example after switching from email to
		// fax.
		_address.setLabel(_method.getAddressFieldLabelResId());
		_address.setValue(uiDataHolder._address);

		_subject.setValue(uiDataHolder._subject);
	}

	/**
	 * Static and given the activity as an argument, so it keeps no reference of its own to an
	 * activity instance. It edits a clone of the UI holder and rebuilds from it.
	 */
	public static class OnChooseIncludeCoverSheetListener implements
			PersistentPickListDialog.OnItemClickListener<WonActionActivity, YesNo> {

		@Override
		public void onClick(WonActionActivity activity, YesNo item) {
			UIDataHolder dataHolderClone = activity.getUiDataHolderClone();
			dataHolderClone._isCoverSheet = item;
			activity.setDataHolderAndRebuildUI(dataHolderClone);
		}
	}

	@Override
	protected void onPrepareOptionsMenu(DataHolder uiDataHolder) {
		super.onPrepareOptionsMenu(uiDataHolder);
		// Only the method not currently in use is offered: fax mode shows the email item, email
		// mode shows the fax item.
		_emailMenuItem.setVisible(isFax());
		_faxMenuItem.setVisible(!isFax());
	}

	@Override
	protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
		super.onCreateOptionsMenu(menuBuilder);

		// Keeps the typed subject through fillDataHolder, switches to email, and replaces the
		// address with the provider's default email, discarding whatever address was typed.
		_emailMenuItem = menuBuilder.add(getString(_actionHandler.getScreenTitle(Method.EMAIL)),
				R.drawable.ic_menu_send_email, true, new ActivityAction<WonActionActivity>() {
			public void onAction(WonActionActivity activity) {
				activity.fillDataHolder();
				activity._method = Method.EMAIL;
				UIDataHolder dataHolderClone = activity.getUiDataHolderClone();
				dataHolderClone._address = _provider.getDefaultEmail();
				activity.setDataHolderAndRebuildUI(dataHolderClone);
			}
		});

		// Mirror of the email action, loading the provider's default fax number into the address.
		_faxMenuItem = menuBuilder.add(getString(_actionHandler.getScreenTitle(Method.FAX)), 
				R.drawable.ic_menu_send_fax, true, new ActivityAction<WonActionActivity>() {
			public void onAction(WonActionActivity activity) {
				activity.fillDataHolder();
				activity._method = Method.FAX;
				UIDataHolder dataHolderClone = activity.getUiDataHolderClone();
				dataHolderClone._address = _provider.getDefaultFax();
				activity.setDataHolderAndRebuildUI(dataHolderClone);
			}
		});
	}

	/**
	 * Only the two text fields are read back; the cover-sheet value lives in the holder and
	 * changes only through OnChooseIncludeCoverSheetListener.
	 */
	protected void fillDataHolder(UIDataHolder uiDataHolder) {
		uiDataHolder._address = _address.getValue();
		uiDataHolder._subject = _subject.getValue();
	}

	protected DataSource createDataSource(Intent intent) {
		return new DataSource(
				BaseWonActionHandler.getDefaultAddress(_provider, getContext().getSession()),
				getString(_actionHandler.getSubjectResId()));
	}

	/**
	 * Extends MibetroParcelable so a handler can travel inside the intent that opens the activity.
	 */
	public static interface WonActionHandler extends MibetroParcelable {

		void sendRequest(MibetroContext context);

		void sendRequestByEmail(MibetroContext context, String email, String subject);

		void sendRequestByFax(MibetroContext context, String fax, String subject, boolean isCoverSheet);

		int getSubjectResId();

		int getTitleResId();

		void fillValidationMessageBuilder(BaseActivity activity,
				Method method,
				UIDataHolder uiDataHolder, ValidationMessageBuilder messageBuilder);
	}

	/**
	 * Holds the target work order's storage id and the comment. Subclasses supply the title,
	 * subject and message. writeToParcel and the ParcelReader constructor must keep the same field
	 * order, and subclasses append their own fields after these.
	 */
	public static abstract class BaseWonActionHandler implements WonActionHandler {
		protected final StorageId _woStorageId;
		protected final String _comment;

		public BaseWonActionHandler(StorageId woStorageId, String comment) {
			_woStorageId = woStorageId;
			_comment = comment;
		}

		public BaseWonActionHandler(ParcelReader in) {
			_woStorageId = (StorageId) in.readSerializable();
			_comment = in.readString();
		}

		public static Method getDefaultMethod(WOAssignee provider, Session session) {
			return getDefaultMethodAndAddress(provider, session).first;
		}

		public static String getDefaultAddress(WOAssignee provider, Session session) {
			return getDefaultMethodAndAddress(provider, session).second;
		}

		/**
		 * Fax is chosen only when the email is empty, a fax exists and the session allows fax;
		 * every other case gives email, even when the email is also empty. Example: email empty,
		 * fax present, session fax enabled gives FAX with that number. The same contacts with
		 * session fax disabled give EMAIL with an empty address, which validation then reports.
		 */
		private static Pair<Method, String> getDefaultMethodAndAddress(WOAssignee provider, Session session) {
			String fax = provider.getDefaultFax();
			String email = provider.getDefaultEmail();
			boolean sendByEmail = !(Tools.isEmpty(email) && !Tools.isEmpty(fax) && session.isFax());
			return sendByEmail ? Pair.create(Method.EMAIL, email) : Pair.create(Method.FAX, fax);
		}

		/**
		 * Combines the method's title resource with this handler's title resource.
		 */
		public final LS getScreenTitle(Method method) {
			return LS.fromResId(method.getTitleResId(), LS.fromResId(getTitleResId()));
		}

		/**
		 * Each check runs independently, so a single address can collect more than one warning.
		 * The format check matches the method: an email list for EMAIL, a fax number for FAX.
		 */
		public final void fillValidationMessageBuilder(BaseActivity activity, Method method, UIDataHolder uiDataHolder, ValidationMessageBuilder messageBuilder) {
			if (Tools.isEmpty(uiDataHolder._address)) {
				messageBuilder.addEmptyWarning(method.getAddressFieldLabelResId());
			}
			if (Tools.isEmpty(uiDataHolder._subject)) {
				messageBuilder.addEmptyWarning(R.string.WonActions_CellTitle_Subject);
			}
			if (method == Method.EMAIL && !Validation.isValidEmailsList(uiDataHolder._address)) {
				messageBuilder.addWarning(R.string.WonActions_Validation_EnterValidEmail);
			}
			if (method == Method.FAX && !Validation.isValidFaxForWonSend(uiDataHolder._address)) {
				messageBuilder.addWarning(R.string.WonActions_Validation_InvalidFaxNumber);
			}
		}

		protected abstract BaseWONMessage updateWorkOrderAndCreateMessage(MibetroContext context,
				boolean isConnectedProvider);

		/**
		 * Connected-provider path: the message carries no email or fax options.
		 */
		public final void sendRequest(MibetroContext context) {
			BaseWONMessage msg = updateWorkOrderAndCreateMessage(context, true);
			context.getMessageManager().sendMessage(msg);
		}

		/**
		 * The work order is updated and saved inside updateWorkOrderAndCreateMessage before the
		 * message is queued.
		 */
		public final void sendRequestByEmail(MibetroContext context, String email, String subject) {
			BaseWONMessage msg = updateWorkOrderAndCreateMessage(context, false);
			msg.setEmailOptions(email, subject);
			context.getMessageManager().sendMessage(msg);
		}

		public final void sendRequestByFax(MibetroContext context, String fax, String subject, boolean isCoverSheet) {
			BaseWONMessage msg = updateWorkOrderAndCreateMessage(context, false);
			msg.setFaxOptions(fax, subject, isCoverSheet);
			context.getMessageManager().sendMessage(msg);
		}

		/**
		 * Connected providers are handled without any UI and the calling activity closes. Other
		 * providers need their contact details first, which loads asynchronously.
		 */
		public final void executeAction(final BaseActivity activity, WODataSource woDataSource) {
			if (woDataSource.getWorkOrder().isAssignedToConnectedProvider()) {
				sendRequest(activity.getContext());
				activity.finish();
			} else {
				AssigneeDetailsDataSource dataSource = new AssigneeDetailsDataSource(woDataSource);
				activity.executeTask(new DataSourceTask<BaseActivity, AssigneeDetailsDataSource>(dataSource) {
					// Reopens this screen with the same handler and the loaded assignee as
					// provider.
					protected void handleResult(AssigneeDetailsDataSource dataSource, BaseActivity activity) {
						show(activity,
								BaseWonActionHandler.this,
								dataSource.getDataHolder().getAssignee());
					}
				});
			}
		}

		/**
		 * Field order must match the ParcelReader constructor.
		 */
		public void writeToParcel(ParcelWriter dest) {
			dest.writeSerializable(_woStorageId);
			dest.writeString(_comment);
		}
	}

	public static class RecallActionHandler extends BaseWonActionHandler {
		public RecallActionHandler(StorageId woStorageId, String comment) {
			super(woStorageId, comment);
		}

		public RecallActionHandler(ParcelReader in) {
			super(in);
		}

		public int getTitleResId() {
			return R.string.WonActions_Action_Recall;
		}

		public int getSubjectResId() {
			return R.string.WonActions_Title_WONetworkRecall;
		}

		protected BaseWONMessage updateWorkOrderAndCreateMessage(MibetroContext context,
				boolean isConnectedProvider) {
			// Recall marks the work order as not sent and saves it before building the message.
			// The message uses the current server time and the stored comment.
			WorkOrder wo = context.getWorkOrderManager().getAnyWoByStorageId(_woStorageId);

			wo.setNotSent();
			context.getWorkOrderManager().saveWorkOrderToDB(wo);
			return new RecallWOMessage(wo.getStorageId(),
					wo.getEmployeeId(),
					context.currentServerTime(),
					_comment);
		}
	}

	public static class SendActionHandler extends BaseWonActionHandler {
		private final boolean _isCoveredByWarranty;

		public SendActionHandler(StorageId woStorageId, String comment, boolean isCoveredByWarranty) {
			super(woStorageId, comment);
			_isCoveredByWarranty = isCoveredByWarranty;
		}

		/**
		 * Reads the warranty flag after the base fields, matching the order in writeToParcel.
		 */
		public SendActionHandler(ParcelReader in) {
			super(in);
			_isCoveredByWarranty = in.readBool();
		}

		public int getTitleResId() {
			return R.string.WonActions_Action_Send;
		}

		public int getSubjectResId() {
			return R.string.WonActions_Title_WONetworkRequest;
		}

		protected BaseWONMessage updateWorkOrderAndCreateMessage(MibetroContext context,
				boolean isConnectedProvider) {
			// A new NTE is set only when the order is marked as covered by warranty and the
			// workflow settings enable a default warranted NTE. Otherwise it stays null, the
			// stored NTE is left unchanged, and null is sent in the message.
			BigDecimal newNte = null;
			if (_isCoveredByWarranty) {
				WorkflowSettings wfs = context.getStaticData().getWorkflowSettings();
				if (wfs.isDefaultWarrantedNte()) {
					newNte = wfs.getDefaultWonNte();
				}
			}
			WorkOrder wo = context.getWorkOrderManager().getAnyWoByStorageId(_woStorageId);
			// Connected providers get the work order number with an asterisk appended (number 1042
			// becomes "1042*"); others get the literal "Sent".
			wo.setProviderWoNumber(isConnectedProvider ? wo.getNumber() + "*" : "Sent");
			wo.setPossiblyCoveredByWarranty(_isCoveredByWarranty);
			if (newNte != null) {
				wo.setNte(newNte);
			}
			context.getWorkOrderManager().saveWorkOrderToDB(wo);
			return new SendWOMessage(_woStorageId,
					wo.getEmployeeId(),
					context.currentServerTime(),
					_comment,
					_isCoveredByWarranty,
					newNte);
		}

		/**
		 * The base fields come first and then the warranty flag, the order the ParcelReader
		 * constructor expects.
		 */
		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeBool(_isCoveredByWarranty);
		}
	}

	/**
	 * Editable screen state, cloned and replaced on every rebuild. The parcel order must match
	 * between the constructor and writeToParcel.
	 */
	public static class UIDataHolder extends BaseDataHolder {
		private YesNo _isCoverSheet;
		private String _address;
		private String _subject;

		public UIDataHolder(YesNo isCoverSheet, String address, String subject) {
			_isCoverSheet = isCoverSheet;
			_address = address;
			_subject = subject;
		}

		public UIDataHolder(ParcelReader in) {
			super(in);
			_isCoverSheet = (YesNo) in.readSerializable();
			_address = in.readString();
			_subject = in.readString();
		}

		public void writeToParcel(ParcelWriter dest) {
			super.writeToParcel(dest);
			dest.writeSerializable(_isCoverSheet);
			dest.writeString(_address);
			dest.writeString(_subject);
		}

	}

	/**
	 * Produces the initial UI state straight from the intent extras: cover sheet NO, the
	 * provider/session default address, and the handler's subject text.
	 */
	public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {

		protected DataHolder() {
			super();
		}

		protected DataHolder(DataHolder oldDataHolder) {
			super(oldDataHolder);
		}

		public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
			BaseWonActionHandler actionHandler = (BaseWonActionHandler) IntentHelper.getParcelableExtra(intent, INTENT_ACTION_HANDLER);
			// Re-reads the extras independently of init, so these keys must stay in step with
			// show.
			WOAssignee provider = (WOAssignee) IntentHelper.getParcelableExtra(intent, INTENT_PROVIDER);

			return new UIDataHolder(YesNo.NO,
					BaseWonActionHandler.getDefaultAddress(provider, context.getSession()),
					context.getString(actionHandler.getSubjectResId()));
		}
	}

	/**
	 * Supplies only an empty DataHolder; the screen's real values come from createDataHolder and
	 * user edits.
	 */
	public static class DataSource extends EmptyDataSource<DataHolder> {
		protected DataSource(ParcelReader in) {
			super(in);
		}

		protected DataSource(String fax, String subject) {
			super();
		}

		protected DataHolder createEmptyDataHolder() {
			return new DataHolder();
		}
	}
}
