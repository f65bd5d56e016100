/*
 * Search message sent under the name "slb" whose response holds either a product list or a
 * location list for one product. handleCustomResponseAttributes reads the mode and, for locations,
 * the product; parseChildren then parses the child list according to that mode.
 */
package com.mibetro.corrigonet.ui.materials;

import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.BaseOnlineListMessage;
import com.mibetro.corrigonet.ui.wo.costs.ProductLocation;

import java.util.ArrayList;
import java.util.List;

public class BarcodeSearchMessage extends BaseOnlineListMessage<BaseOnlineListDataObject> {
    private BarcodeSearchMode _mode;
    private BaseOnlineListDataObject _product;

    public BarcodeSearchMessage() {
        super("slb");
    }

    @Override
    public void handleCustomResponseAttributes(XmlResponseElement response) {
        super.handleCustomResponseAttributes(response);
        // An "f" attribute of 2 selects LOCATIONS and any other value selects PRODUCTS; only in
        // LOCATIONS mode is _product built from the "id" and "d" attributes, otherwise it keeps
        // its earlier value.
        _mode = response.getIntAttribute("f") == 2 ? BarcodeSearchMode.LOCATIONS : BarcodeSearchMode.PRODUCTS;
        if (_mode == BarcodeSearchMode.LOCATIONS) {
            _product = new BaseOnlineListDataObject();
            _product.setServerId(response.getIntAttribute("id"));
            _product.setDisplayableName(response.getAttributeValue("d"));
        }
    }

    @Override
    protected ArrayList<BaseOnlineListDataObject> parseChildren(XmlResponseElement response) {
        ArrayList<BaseOnlineListDataObject> records = new ArrayList<BaseOnlineListDataObject>();
        // Reads the _mode set from the response attributes; if it is still null, the else branch
        // parses product entries.
        if(_mode == BarcodeSearchMode.LOCATIONS){
            List<ProductLocation> locations = response.parseList("l", ProductLocation.class);
            records.addAll(locations);
        } else {
            records = response.parseList("p", BaseOnlineListDataObject.class);
        }
        
        return records;
    }

    public BarcodeSearchMode getMode() {
        return _mode;
    }

    public BaseOnlineListDataObject getProduct() {
        return _product;
    }

    public static enum BarcodeSearchMode {
        PRODUCTS,
        LOCATIONS;
    }
}
