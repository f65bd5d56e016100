/*
 * Builds a printable view of a work order out of rows appended to one container, renders that
 * container to a bitmap and passes it to the signature screen. createUI inflates the layout and
 * wires the accept button. onFillUI empties the container, and subclasses then call the draw
 * helpers to append rows from top to bottom. On accept, the container is rendered using an
 * expected signature height, the user is warned if the bitmap was cropped, and the result goes to
 * SignPrintoutActivity with an upload handler for the current work order. An OK result from that
 * screen finishes this activity with the same data.
 */
package com.mibetro.corrigonet.ui.wo.signature;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.ui.activities.signature.SignPrintoutActivity;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.utils.tools.ImageTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.WODataHolder;
import com.mibetro.corrigonet.ui.wo.WODataSource;
import com.mibetro.corrigonet.ui.wo.documents.SignatureUploadHandler;

public abstract class AbstractPrintActivity extends ActivityWithDataSource<WODataSource, WODataHolder> {
	// intent params
	public static final String INTENT_SHOW_AS_COMPLETED = "showAsCompleted"; //$NON-NLS-1$

	/**
	 * Read from the intent in init and exposed to subclasses through isShowWOAsCompleted, which
	 * lets a printout show a status other than the stored one.
	 */
	private boolean _isShowWOAsCompleted;

	/**
	 * Assigned in createUI; every draw helper, onFillUI and onAcceptClicked use it, so none of
	 * them may run before createUI.
	 */
	private LinearLayout printContainer;

	@Override
	protected void init(Intent intent) {
		super.init(intent);
		// An intent without this extra gives false, so the stored status is printed.
		_isShowWOAsCompleted = intent.getBooleanExtra(INTENT_SHOW_AS_COMPLETED, false);
	}

	protected boolean isShowWOAsCompleted() {
		return _isShowWOAsCompleted;
	}

	@Override
	protected WODataSource createDataSource(Intent intent) {
		return new WODataSource(intent);
	}

	@Override
	protected void createUI() {
		setContentView(R.layout.drawing);

		printContainer = (LinearLayout) findViewById(R.id.wo_printout_drawing_container);

		Button btn = (Button) findViewById(R.id.wo_printout_btn);
		btn.setOnClickListener(new SafeClickListener() {
			@Override
			public void handle() {
				onAcceptClicked();
			}
		});
	}

	private void onAcceptClicked() {
		// The estimate is derived from the container's current on-screen width, so it is only
		// meaningful once the container has been laid out; the same value is used for rendering
		// and is also passed on to the signature screen.
		final int signatureHeightGuess = SignPrintoutActivity.getSignatureHeight(this, printContainer.getWidth());

		Log.i(TAG, "Expected signatureHeightGuess = " + signatureHeightGuess);

		final ImageTools.BitmapFromViewResult result = ImageTools.loadBitmapFromView(printContainer, signatureHeightGuess);

		// When the render was cropped, the signature screen opens only if the user presses OK; the
		// dialog has no other button that continues.
		if (result.wasTruncated) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("WO Printout");
			builder.setMessage("The printout is too large and will be cropped.");

			builder.setPositiveButton(getString(R.string.Cmn_Value_Ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reuses the bitmap and height computed before the dialog was shown instead of
					// rendering again.
					onAcceptImpl(result.bitmap, signatureHeightGuess);
				}
			});

			showAlert(builder);
		} else {
			onAcceptImpl(result.bitmap, signatureHeightGuess);
		}
	}

	private void onAcceptImpl(Bitmap bitmap, int signatureHeightGuess) {
		Log.logMemory(TAG, "Printout size - height = " + bitmap.getHeight() + ", width = " + bitmap.getWidth());
		// The upload handler gets the storage id of the loaded work order and the subclass's
		// object name, so the data source must already hold a work order here.
		SignPrintoutActivity.show(this, bitmap, signatureHeightGuess, new SignatureUploadHandler(
				getDataSource().getWorkOrder().getStorageId(), getPrintoutObjectName()));
	}

	/**
	 * In derived classes, this is expected to return String that represents the object the signature is for. For WO,
	 * it's a Work Order. It is passed to the signature upload handler.
	 */
	protected abstract String getPrintoutObjectName();

	@Override
	protected void onFillUI(WODataHolder dataHolder) {
		super.onFillUI(dataHolder);

		// Removes the rows from any earlier fill, so a refresh does not print everything twice;
		// subclasses call super before drawing their own rows.
		printContainer.removeAllViews();
	}

	protected final void drawLeftAlignedText(String labeltext) {
		LabelValuePrintContainer item = new LabelValuePrintContainer(this);
		item.setRegularLabelOnly(labeltext);
		printContainer.addView(item);
	}

	protected final void drawLeftAlignedBoldText(int labelId) {
		LabelValuePrintContainer item = new LabelValuePrintContainer(this);
		item.setBoldLabelOnly(labelId);
		printContainer.addView(item);
	}

	/**
	 * A section header is a 10-pixel spacer, a bold label and then a 6-pixel spacer.
	 */
	protected final void drawSectionHeaderText(int labelId) {
		drawSpacer();
		drawLeftAlignedBoldText(labelId);
		drawSmallSpacer();
	}

	protected final void drawKeyValueText(int labelId, String value) {
		drawKeyValueText(labelId, value, true);
	}

	protected final void drawKeyValueText(int labelId, String value, boolean boldLabelText) {
		// When the value is empty the whole row, label included, is left out, so fields without
		// data leave no blank line.
		if (!Tools.isEmpty(value)) {
			LabelValuePrintContainer item = new LabelValuePrintContainer(this);
			item.setLabelAndValue(labelId, value);
			if (boldLabelText) {
				item.makeLabelBold();
			}
			printContainer.addView(item);
		}
	}

	protected final void drawSpacer() {
		drawSpacer(10);
	}

	protected final void drawSmallSpacer() {
		drawSpacer(6);
	}

	/**
	 * A spacer is an empty TextView whose height is set in pixels.
	 */
	private void drawSpacer(int pixels) {
		TextView item = new TextView(this);
		item.setText(""); //$NON-NLS-1$
		item.setHeight(pixels);
		printContainer.addView(item);
	}

	@Override
	protected void onOkResult(int requestCode, Intent data) {
		super.onOkResult(requestCode, data);

		// Only results from the signature screen close this activity; other request codes are left
		// to the superclass.
		if (requestCode == SignPrintoutActivity.REQUEST_CODE) {
			// result from SignPrintoutActivity
			finishWithOK(data);
		}
	}

	/**
	 * One printout row: a label with a value placed directly to its right, or a label alone when
	 * the value view is hidden.
	 */
	static class LabelValuePrintContainer extends RelativeLayout {
		/**
		 * The value view is positioned relative to this id; each row is its own RelativeLayout, so
		 * rows reusing the same id do not clash.
		 */
		private static final int LABEL_ID = 42;
		private final TextView _labelView;
		private final TextView _valueView;

		public LabelValuePrintContainer(Context context) {
			super(context);
			setPadding(5, 0, 5, 0);

			_labelView = new TextView(context);
			_labelView.setId(LABEL_ID);
			_labelView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			_labelView.setTextColor(Color.BLACK);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			addView(_labelView, params);

			_valueView = new TextView(context);
			_valueView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
			_valueView.setTextColor(Color.BLACK);
			_valueView.setPadding(5, 0, 0, 0);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.RIGHT_OF, LABEL_ID);
			addView(_valueView, params2);
		}

		private void makeLabelBold() {
			_labelView.setTypeface(Typeface.DEFAULT_BOLD);
		}

		private void setLabelOnly(String text, boolean labelBold) {
			_labelView.setText(text);
			// Hiding the value view with GONE makes it take no space, leaving the label alone in
			// the row.
			_valueView.setVisibility(View.GONE);
			if (labelBold) {
				makeLabelBold();
			}
		}

		private void setLabelOnly(int labelId, boolean labelBold) {
			setLabelOnly(getContext().getString(labelId), labelBold);
		}

		/**
		 * Sets label only; the value view is hidden.
		 */
		public void setRegularLabelOnly(String text) {
			setLabelOnly(text, false);
		}

		/**
		 * Sets label only; the value view is hidden.
		 */
		public void setRegularLabelOnly(int labelId) {
			setLabelOnly(labelId, false);
		}

		/**
		 * Sets bold label only; the value view is hidden.
		 */
		public void setBoldLabelOnly(int labelId) {
			setLabelOnly(labelId, true);
		}

		public void setLabelAndValue(int labelId, String value) {
			// A colon is appended to the label, so a label "Customer" with value "ACME" prints as
			// "Customer:" followed by "ACME"; the value view stays visible.
			_labelView.setText(getContext().getString(labelId) + ':'); //$NON-NLS-1$
			_valueView.setText(value);
		}
	}
}
