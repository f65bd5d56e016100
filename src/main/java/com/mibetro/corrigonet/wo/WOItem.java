/*
 * Persisted line item of a work order that links an asset, a task and a disposition, with an
 * optional group and comments. Fields are filled from server XML in updateFromXml, by setters, or
 * by WOItemMessage after the server answers. Each field is a database column through the ORM
 * annotations.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WOItem extends WOChild {
    /**
     * Group id meaning the item belongs to no group; it is also the default of _groupId.
     */
    public static final int NON_GROUP = 0;

    /**
     * Separator that getItemDescription puts between asset, task and comments.
     */
    private static final String WO_ITEM_DESCRIPTION_CHUNKS_DELIMITER = ":";

    @DatabaseField
    private int _assetId;
    @DatabaseField
    private String _assetName;
    @DatabaseField
    private String _assetPath;
    @DatabaseField
    private int _modelId;
    @DatabaseField
    private int _taskId;
    @DatabaseField
    private String _taskName;
    @DatabaseField
    private int _dispositionId;
    @DatabaseField
    private int _groupId = NON_GROUP;
    @DatabaseField
    private String _comments;
    @DatabaseField
    private boolean _isActiveWarranty;

    /**
     * ORMLite needs a no-arg constructor to build rows.
     */
    public WOItem() {
    }

    public String getAssetName() {
        return _assetName;
    }

    public void setAssetName(String assetName) {
        _assetName = assetName;
    }

    public int getAssetId() {
        return _assetId;
    }

    public void setAssetId(int assetId) {
        _assetId = assetId;
    }

    public String getAssetPath() {
        return _assetPath;
    }

    /**
     * Stores the path, then strips one trailing '>' if present, so "Site>Pump>" becomes
     * "Site>Pump". Only one character is removed: "A>>" becomes "A>". Empty or null paths are
     * stored as given.
     */
    public void setAssetPath(String assetPath) {
        _assetPath = assetPath;

        // drop a trailing node separator
        if (!Tools.isEmpty(_assetPath) &&
                _assetPath.endsWith(">")) {
            _assetPath =
                    _assetPath.substring(
                            0,
                            _assetPath.length() - 1);
        }
    }

    public int getModelId() {
        return _modelId;
    }

    public void setModelId(int modelId) {
        _modelId = modelId;
    }

    public int getTaskId() {
        return _taskId;
    }

    public void setTaskId(int taskId) {
        _taskId = taskId;
    }

    public String getTaskName() {
        return _taskName;
    }

    public void setTaskName(String taskName) {
        _taskName = taskName;
    }

    public int getDispositionId() {
        return _dispositionId;
    }

    public void setDispositionId(int dispositionId) {
        _dispositionId = dispositionId;
    }

    public int getGroupId() {
        return _groupId;
    }

    public void setGroupId(int groupId) {
        _groupId = groupId;
    }

    public String getComments() {
        return _comments;
    }

    public void setComments(String comments) {
        _comments = comments;
    }

    public boolean isActiveWarranty() {
        return _isActiveWarranty;
    }

    public void setActiveWarranty(boolean isActiveWarranty) {
        _isActiveWarranty = isActiveWarranty;
    }

    /**
     * Joins asset name, task name and comments with ':', as in "Pump:Inspect:ok". A null part is
     * appended by StringBuilder as the text "null".
     */
    public String getItemDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append(getAssetName());
        sb.append(WO_ITEM_DESCRIPTION_CHUNKS_DELIMITER);
        sb.append(getTaskName());
        sb.append(WO_ITEM_DESCRIPTION_CHUNKS_DELIMITER);
        sb.append(getComments());
        return sb.toString();
    }

    /**
     * Applies only the attributes present in the response, so a partial element keeps earlier
     * values. Numeric attributes go through Integer.parseInt, which throws NumberFormatException
     * on non-numeric text.
     */
    @Override
    public void updateFromXml(XmlResponseElement response) {
        super.updateFromXml(response);
        String val;
        val = response.getAttributeValue("a");
        if (val != null) {
            _assetName = val;
        }

        // "xd" carries the disposition id, the same attribute that WOItemMessage sends it under.
        val = response.getAttributeValue("xd");
        if (val != null) {
            _dispositionId = Integer.parseInt(val);
        }

        val = response.getAttributeValue("c");
        if (val != null) {
            _comments = val;
        }

        val = response.getAttributeValue("xa");
        if (val != null) {
            _assetId = Integer.parseInt(val);
        }

        val = response.getAttributeValue("xm");
        if (val != null) {
            _modelId = Integer.parseInt(val);
        }

        val = response.getAttributeValue("t");
        if (val != null) {
            _taskName = val;
        }

        val = response.getAttributeValue("xt");
        if (val != null) {
            _taskId = Integer.parseInt(val);
        }

        // The group id replaces the NON_GROUP default only when "g" is given.
        val = response.getAttributeValue("g");
        if (val != null) {
            _groupId = Integer.parseInt(val);
        }

        // Unlike the other attributes, this one is read without a presence check, so the flag
        // always takes whatever getBoolAttribute returns.
        _isActiveWarranty = response.getBoolAttribute("w");

        // Assigned directly rather than through setAssetPath, so a trailing '>' is kept here.
        val = response.getAttributeValue("l");
        if (val != null) {
            _assetPath = val;
        }
    }
}
