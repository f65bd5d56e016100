/*
 * Warranty details that add a list of coverages to the base warranty fields. The list is filled
 * and sorted when parsing meets a "dl" child. It is parcelled after the base fields.
 */
package com.mibetro.corrigonet.wo;

import com.mibetro.common.Tools;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WarrantyDetails extends WarrantyListObject{
	
	private List<WarrantyCoverage> _coverages;
	
	public WarrantyDetails(){
		super();
	}
	
	public WarrantyDetails(ParcelReader pr){
		super(pr);		
		// Read after the base fields, matching the order in writeToParcel.
		_coverages = pr.readTypedList();
	}
	
	public List<WarrantyCoverage> getCoverages(){
		return _coverages;
	}
	
	@Override
	public void writeToParcel(ParcelWriter dest) {
		super.writeToParcel(dest);
		dest.writeTypedList(_coverages);
	}

	@Override
	protected void parseXmlRoot(XmlResponseElement xml) {
		super.parseXmlRoot(xml);
	}

	@Override
	protected void parseXmlChild(XmlResponseElement xml) {
		super.parseXmlChild(xml);
		// Other children go only to the base parser. Without a "dl" child the coverage list stays
		// null.
		if("dl".equals(xml.getName())){
			_coverages = xml.parseList("d", WarrantyCoverage.class);
			// same category sorts by name; category 0 goes last
			Collections.sort(_coverages, new Comparator<WarrantyCoverage>() {								
				@Override
				public int compare(WarrantyCoverage lhs, WarrantyCoverage rhs) {
					// Category 0 is tested before Tools.compare, so it sorts after every other
					// category. Names are compared directly, so a null name within one category
					// would throw.
					return lhs.getCategoryId() == rhs.getCategoryId() ?
						lhs.getDisplayableName().compareTo(rhs.getDisplayableName()) :
							(lhs.getCategoryId() == 0 ? 1 : (rhs.getCategoryId() == 0 ? -1 : Tools.compare(lhs.getCategoryId(), rhs.getCategoryId())));
				}
			});
		}
	}	
	
}
