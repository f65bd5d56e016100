/*
 * Stores equipment attached to a work order, with ORMLite persisting the annotated fields. The
 * nested Type pairs each kind of equipment with a server code and two string resources: one for
 * list items and one for displayed values. updateFromXml fills the record from server attributes.
 * getDisplayableName shows the asset name for KNOWN equipment and the type's value string
 * otherwise.
 */
package com.mibetro.corrigonet.wo.equipment;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.WOChild;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WOEquipment extends WOChild {

	public static enum Type {
		UNKNOWN("U", R.string.Enum_WOEquipmentType_UnknownListItem, R.string.Enum_WOEquipmentType_UnknownValue),
		NEW("N", R.string.Enum_WOEquipmentType_NewListItem, R.string.Enum_WOEquipmentType_NewValue),
		NOT_RELATED("X",  R.string.Enum_WOEquipmentType_NotRelatedListItem, R.string.Enum_WOEquipmentType_NotRelatedValue),
		/**
		 * KNOWN has no resource strings (0); its display text comes from the asset name instead.
		 */
		KNOWN("K", 0, 0);

		private Type(String serverValue, int listItemResId, int valueResId) {
			_serverValue = serverValue;
			_listItemResId = listItemResId;
			_valueResId = valueResId;
		}

		private final String _serverValue;
		private final int _listItemResId;
		private final int _valueResId;

		public static Type getByServerValue(String value) {
			for (Type t : values()) {
				// Each constant has a non-null code, so a null or unmatched value never matches
				// and the exception below is thrown.
				if (t._serverValue.equals(value))
					return t;
			}
			throw new IllegalArgumentException("Incorrect parameter: " + value);
		}

		public String toServerValue() {
			return _serverValue;
		}

		public int getListItemResId() {
			return _listItemResId;
		}

		public int getValueResId() {
			return _valueResId;
		}
	}

	public WOEquipment(Type type) {
		_type = type;
	}

	public WOEquipment(Type type, String comment) {
		this(type);
		_comment = comment;
	}

	/**
	 * Sets asset id and name for an equipment record tied to a concrete asset.
	 */
	public WOEquipment(Type type, int assetId, String assetName) {
		this(type);
		_assetId = assetId;
		_assetName = assetName;
	}
	
	@Override
	public void updateFromXml(XmlResponseElement response) {
		super.updateFromXml(response);

		_assetName = response.getAttributeValue("a");
		_assetId = response.getIntAttribute("xa");
		// An unrecognized "t" code throws here, after the asset name and id have already been
		// overwritten.
		_type = Type.getByServerValue(response.getAttributeValue("t"));
		_comment = response.getAttributeValue("c");
	}

	@DatabaseField
	private String _assetName;
	/**
	 * Column name equals the Java field name, kept as a constant so the column can be referred to
	 * by name.
	 */
	public static final String ASSET_ID_FIELD = "_assetId";
	@DatabaseField(columnName = ASSET_ID_FIELD)
	private int _assetId;
	@DatabaseField
	private Type _type;
	@DatabaseField
	private String _comment;
	public static final int MAX_COMMENT_LENGTH = 1024;

	/**
	 * ORMLite builds rows through a no-argument constructor.
	 */
	public WOEquipment() {
	}

	public String getAssetName() {
		return _assetName;
	}

	public int getAssetId() {
		return _assetId;
	}

	public Type getType() {
		return _type;
	}

	public String getComment() {
		return _comment;
	}

	public void setAssetName(String assetName) {
		_assetName = assetName;
	}

	public void setAssetId(int assetId) {
		_assetId = assetId;
	}

	public void setType(Type type) {
		_type = type;
	}

	public void setComment(String comment) {
		_comment = comment;
	}

	public boolean isKnown() {
		return _type == Type.KNOWN;
	}

	public boolean isNotRelated() {
		return _type == Type.NOT_RELATED;
	}

	public LS getDisplayableName() {
		// Relies on the type being set; a null type makes this throw for non-KNOWN checks.
		return isKnown() ? LS.fromString(_assetName) : LS.fromResId(_type.getValueResId());
	}


}
