/*
 * Holds the display and behaviour settings an edit screen reads, plus the handlers run on save and
 * on delete, and writes them to a parcel and reads them back in one fixed order. Configs are built
 * through the self-typed Init builder, so subclass builders keep their own type through chained
 * setters. Every field is final once built. The edit screen calls handleResult with the chosen
 * value, or handleDelete to show the delete action; each throws if its handler was never set.
 */
package com.mibetro.common.ui.activities.edit;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;

public class BaseConfig<ResultT> implements MibetroParcelable {
	private final LS _title;
	private final PositiveButtonKind _positiveButtonKind;
	private final LS _negativeButtonTitle;

	private final boolean _isRequired;
	private final boolean _isReadOnly;

	private final ResultHandler<ResultT> _handler;
	private final ParcelableDelegatedUIAction<BaseActivity> _deleteHandler;
	private final String _description;

	protected BaseConfig(Init<ResultT, ?> init) {
		_title = init._title;

		_positiveButtonKind = init._positiveButtonKind;
		_negativeButtonTitle = init._negativeButtonTitle;

		_isRequired = init._isRequired;
		_isReadOnly = init._isReadOnly;
		_handler = init._handler;
		_deleteHandler = init._deleteHandler;
		_description = init._description;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Subclasses append their own
	 * fields after calling super, so reordering either side corrupts every subclass.
	 */
	public BaseConfig(ParcelReader in) {
		_title = (LS) in.readSerializable();
		_positiveButtonKind = (PositiveButtonKind) in.readSerializable();
		_negativeButtonTitle = (LS) in.readSerializable();
		_isRequired = in.readBool();
		_isReadOnly = in.readBool();

		_handler = (ResultHandler<ResultT>) in.readMibetroParcelable();
		_deleteHandler = (ParcelableDelegatedUIAction<BaseActivity>) in.readMibetroParcelable();
		_description = in.readString();

	}

	@Override
	public void writeToParcel(ParcelWriter dest) {
		dest.writeSerializable(_title);
		dest.writeSerializable(_positiveButtonKind);
		dest.writeSerializable(_negativeButtonTitle);
		dest.writeBool(_isRequired);
		dest.writeBool(_isReadOnly);
		dest.writeMibetroParcelable(_handler);
		dest.writeMibetroParcelable(_deleteHandler);
		dest.writeString(_description);
	}

	public LS getTitle() {
		return _title;
	}

	public PositiveButtonKind getPositiveButtonKind() {
		// The builder defaults to Save, so null appears only when setPositiveButtonKind(null) was
		// called; that case also falls back to Save.
		return _positiveButtonKind != null ? _positiveButtonKind : PositiveButtonKind.Save;
	}

	public LS getNegativeButtonTitle() {
		return _negativeButtonTitle;
	}

	public boolean isRequired() {
		return _isRequired;
	}

	public boolean isReadOnly() {
		return _isReadOnly;
	}

	public String getDescription() {
		return _description;
	}

	/**
	 * Requires a handler. Configs built without setHandler throw here, so they must not reach a
	 * screen that saves.
	 */
	public void handleResult(BaseActivity callerActivity, ResultT result) {
		if (_handler == null)
			throw new IllegalStateException("handleResult is called when _handler is null");
		_handler.handleResult(callerActivity, result);
	}

	public void handleDelete(BaseActivity activity) {
		if (_deleteHandler == null)
			throw new IllegalStateException("handleResult is called when _handler is null");
		_deleteHandler.showUI(activity);
	}

	public boolean hasDeleteHandler() {
		return _deleteHandler != null;
	}

	/**
	 * Builder:
	 * 
	 */
	public abstract static class Init<ResultT, T extends Init<ResultT, T>> {
		private LS _title = null;
		private PositiveButtonKind _positiveButtonKind = PositiveButtonKind.Save;
		private LS _negativeButtonTitle = null;

		private boolean _isRequired = false;
		private boolean _isReadOnly = false;
		private String _description;

		private ResultHandler<ResultT> _handler = null;
		private ParcelableDelegatedUIAction<BaseActivity> _deleteHandler;

		protected Init() {
		}

		protected abstract T self();

		public T setTitle(LS title) {
			_title = title;
			return self();
		}

		public T setRequired(boolean isRequired) {
			_isRequired = isRequired;
			return self();
		}

		public T setReadOnly(boolean isReadOnly) {
			_isReadOnly = isReadOnly;
			return self();
		}

		public T setHandler(ResultHandler<ResultT> handler) {
			_handler = handler;
			return self();
		}

		public T setDeleteHandler(ParcelableDelegatedUIAction<BaseActivity> deleteHandler) {
			_deleteHandler = deleteHandler;
			return self();
		}

		public T setDescription(String description) {
			_description = description;
			return self();
		}

		public T setPositiveButtonKind(PositiveButtonKind positiveButton) {
			_positiveButtonKind = positiveButton;
			return self();
		}

		public T setNegativeButtonTitle(LS negativeButton) {
			_negativeButtonTitle = negativeButton;
			return self();
		}

		/**
		 * Subclass builders override this to return their own config type; this version yields a
		 * plain BaseConfig.
		 */
		public BaseConfig<ResultT> build() {
			return new BaseConfig<ResultT>(this);
		}
	}

	public static class Builder<ResultT> extends Init<ResultT, BaseConfig.Builder<ResultT>> {
		@Override
		protected BaseConfig.Builder<ResultT> self() {
			return this;
		}
	}
}
