/*
 * Describes a custom attribute that assets can carry: its data type, whether it is shown on work
 * orders and history-tracked, which models it applies to, and an optional list of allowed values.
 * updateFromXml fills these from the element's attributes and its "l" and "m" children. A
 * non-empty value list then forces the type to PICK_LIST.
 */
package com.mibetro.corrigonet.staticdata;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;

@DatabaseTable
public class AssetAttributeMetaData extends StaticData {

	/**
	 * Returned unchanged by getMaxLength for every attribute.
	 */
	public static final int MAX_ASSET_ATTRIBUTE_LENGTH = 256;

	@DatabaseField
    private CustomFieldType _dataType;

    @DatabaseField
    private boolean _isDisplayInWo;

    @DatabaseField
    private boolean _isHistoryTracked;

    /**
     * Kept in ascending order after parsing, because the "m" branch sorts it.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private int[] _modelIds;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] _values;

    @Override
    public void updateFromXml(final XmlResponseElement response) {
        super.updateFromXml(response);

		// fromInt throws for a type number that CustomFieldType does not list.
		CustomFieldType type = CustomFieldType.fromInt(response.getIntAttribute("t"));
        _isHistoryTracked = response.getBoolAttribute("h");
        // Unlike "h", this flag defaults to true when the attribute is absent.
        _isDisplayInWo = response.getBoolAttribute("w", true);
        // Reset before reading the children, so an element without "l" or "m" leaves empty arrays
        // rather than the previous values.
        _modelIds = new int[0];
        _values = new String[0];

        for (XmlResponseElement childElement : response.getChildren()) {
            if("l".equals(childElement.getName())) {
                String valuesText = childElement.nextText();
                if (!Tools.isEmpty(valuesText)) {
                    _values = StringTools.splitEscapedList(valuesText);
                }
            } else if ("m".equals(childElement.getName())) {
                String modelIds = childElement.nextText();
                if (!Tools.isEmpty(modelIds)) {
                    // The model ids arrive as a comma-separated list. For example, "7,3,12"
                    // becomes [7,3,12] and is then sorted to [3,7,12]. A non-numeric entry makes
                    // parseInt throw.
                    String[] stringIds = modelIds.split(",");
                    _modelIds = new int[stringIds.length];
                    for (int i = 0; i < stringIds.length; i++) {
                        _modelIds[i] = Integer.parseInt(stringIds[i]);
                    }
                }
                Arrays.sort(_modelIds);
            }
        }

		// The values list wins over "t". For example, t=1 (STRING) with a non-empty "l" child is
		// stored as PICK_LIST. With no values, the parsed type is kept.
		_dataType = _values.length > 0 ? CustomFieldType.PICK_LIST : type;
    }

    @Override
    public void initializeUnknownObject(MibetroContext context, final int serverId) {
        super.initializeUnknownObject(context, serverId);
        _dataType = CustomFieldType.UNKNOWN;
        _modelIds = new int[0];
        _values = new String[0];
        _isHistoryTracked = false;
    }

    public CustomFieldType getDataType() {
        return _dataType;
    }

    public String[] getValues() {
        return _values;
    }

    public int[] getModelIds() {
        return _modelIds;
    }

    public boolean isHistoryTracked() {
        return _isHistoryTracked;
    }

    public boolean isDisplayInWo() {
        return _isDisplayInWo;
    }

	public int getMaxLength() {
		return MAX_ASSET_ATTRIBUTE_LENGTH;
	}
}
