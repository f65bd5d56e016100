/*
 * Wraps one forward-only XmlPullParser so that a response can be read as a tree of elements. Each
 * element is created at a start tag and records that tag's name and the parser depth. Attribute
 * reads and nextText first check that the shared parser still sits on that tag, because walking
 * children moves it. getChildren hands out a single iterable whose iterators get the parser, an
 * optional tag filter and the child depth. Elements made with an owner iterator are rejected once
 * that iterator reports it has moved.
 */
package com.mibetro.common.jcservice;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.messages.OnlineListDataObject;
import com.mibetro.common.queue.RequestMode;
import com.mibetro.common.utils.tools.JCServiceTools;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Xml responce.
 */
public class XmlResponseElement {
    private static final String TAG = XmlResponseElement.class.getName();

	static class XmlResponseParseException extends Exception {
		XmlResponseParseException(String message) {
			super(message);
		}

		XmlResponseParseException(String message, Throwable cause) {
			super(message, cause);
		}

		XmlResponseParseException(Throwable cause) {
			super(cause);
		}
	}

	private final XmlPullParser _parser;
	private final XmlResponseElementIterator _ownerIterator;
	private final String _name;
	/**
	 * Depth at creation. If the current depth differs, the parser has moved into or out of this
	 * element.
	 */
	private final int _depth;
	/**
	 * Set by the first getChildren call. A second call throws, because the one shared parser can
	 * only be walked forward once.
	 */
	private boolean _childIteratorWasCreated = false;

    /**
     * Meant for XML the caller expects to be well formed. Any failure is logged together with the
     * input and rethrown unchecked, whereas createFromString wraps it in the checked
     * XmlResponseParseException.
     */
    public static XmlResponseElement createFromSafeString(String xmlString) {
        try {
            return createFromStringImpl(xmlString);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create XML from 'safe' string\r\n'" + xmlString + "'");
            throw new RuntimeException(e);
        }
    }

    public static XmlResponseElement createFromString(String xmlString) throws XmlResponseParseException {
        try {
            return createFromStringImpl(xmlString);
        } catch (Exception e) {
            Log.e(TAG, "Failed to create XML from string\r\n'" + xmlString + "'");
            throw new XmlResponseParseException(e);
        }
    }

    private static XmlResponseElement createFromStringImpl(String xmlString) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xmlString));
        // Moves the parser to the root start tag, which the constructor then requires; the
        // returned element is that root.
        parser.nextTag();
        return new XmlResponseElement(parser);
    }

	public XmlResponseElement(XmlPullParser parser) {
		this(parser, null);
	}

	XmlResponseElement(XmlPullParser parser, XmlResponseElementIterator ownerIterator) {
        if(parser == null) {
            throw new IllegalArgumentException("Parser is null");
        }
		// Accepts a START_TAG with any name; any other event makes require's exception surface as
		// a RuntimeException.
		requireStartElement(parser, null);
		_parser = parser;
		_ownerIterator = ownerIterator;
		_name = parser.getName();
		_depth = _parser.getDepth();
	}

	static void requireStartElement(XmlPullParser parser, String expectedElementName) {
		require(parser, XmlPullParser.START_TAG, expectedElementName);
	}

	static void require(XmlPullParser parser, int type, String name) {
		try {
			parser.require(type, null, name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs three checks in order: the depth is unchanged, the owning iterator has not advanced,
	 * and the parser is still at a START_TAG. For example, after nextText the parser sits on the
	 * END_TAG at the same depth, so only the last check catches it.
	 */
	void assertNotMovedFromTag() {
		if (_depth != _parser.getDepth())
			throw new IllegalStateException("Parser has already been moved to some child element " 
					+ _parser.getPositionDescription());

		if (_ownerIterator != null && _ownerIterator.hasMoved())
			throw new IllegalStateException("Owner iterator has already been moved to some other element " + 
					_parser.getPositionDescription());

		try {
			if (XmlPullParser.START_TAG != _parser.getEventType())
				throw new IllegalStateException("Parser has already been moved to some other element " + 
						_parser.getPositionDescription());
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		}
	}

	public String getName() {
		return _name;
	}

	public String getAttributeValue(String attrName) {
		assertNotMovedFromTag();
		return _parser.getAttributeValue(null, attrName);
	}

	/**
	 * An empty value is rejected with IllegalArgumentException; a non-numeric one fails in
	 * parseInt with NumberFormatException.
	 */
	public int getIntAttribute(String attrName) {
		String value = getAttributeValue(attrName);
		if (Tools.isEmpty(value)) {
			throw new IllegalArgumentException("xml attribute '" + attrName + "' is empty");
		}
		return Integer.parseInt(value);
	}

	/**
	 * The default applies only to an empty value; a value that is present but malformed still
	 * throws.
	 */
	public int getIntAttribute(String attrName, int defaultValue) {
		String value = getAttributeValue(attrName);
		if(!Tools.isEmpty(value)) {
			return Integer.parseInt(value);
		} else {
			return defaultValue;
		}
	}

	public boolean getBoolAttribute(String attrName) {
		return JCServiceTools.parseJCServiceBool(getAttributeValue(attrName));
	}

	public boolean getBoolAttribute(String attrName, boolean defaultValue) {
		String value = getAttributeValue(attrName);
		if(!Tools.isEmpty(value)) {
			return JCServiceTools.parseJCServiceBool(value);
		} else {
			return defaultValue;
		}		
	}

	public double getDoubleAttribute(String attrName) {
		String value = getAttributeValue(attrName);
		if (Tools.isEmpty(value)) {
			throw new IllegalArgumentException("xml attribute '" + attrName + "' is empty");
		}
		return Double.parseDouble(value);
	}

	public double getDoubleAttribute(String attrName, double defaultValue) {
		String value = getAttributeValue(attrName);
		if(!Tools.isEmpty(value)) {
			return Double.parseDouble(value);
		} else {
			return defaultValue;
		}
	}

	public RequestMode getRm() {
		return RequestMode.parseFromXmlString(getAttributeValue("rm"));		
	}

	/**
	 * Unlike the int and double getters, an empty value here raises IllegalStateException.
	 */
	public BigDecimal getDecimalAttribute(String attrName) {
		String value = getAttributeValue(attrName);
		if (Tools.isEmpty(value)) {
			throw new IllegalStateException("xml attribute '" + attrName + "' is empty");
		}

		return new BigDecimal(value);
	}

	public BigDecimal getDecimalAttribute(String attrName, BigDecimal defaultValue) {
		String value = getAttributeValue(attrName);
		if(!Tools.isEmpty(value))
			return new BigDecimal(value);
		else
			return defaultValue;
	}
	
	public long getDateAttribute(String attrName) {
		String attrValue = getAttributeValue(attrName);
		return JCServiceTools.parseJCServiceDateTime(attrValue);
	}

	/**
	 * MIN_VALUE is the sentinel getIntAttribute returns when xs is empty. In that case a "b"
	 * element counts as SUCCESS and any other name throws. An xs value that XsCode.valueOf rejects
	 * with NumberFormatException becomes an IllegalArgumentException.
	 */
	public XsCode getXsResult() {
		XsCode res;
		int xs = getIntAttribute("xs", Integer.MIN_VALUE);
		if (xs == Integer.MIN_VALUE) {
			// Without @xs only tag b is allowed, and it means a successful operation.
			if (getName().equals("b")) {
				res = XsCode.SUCCESS;
			} else {
				throw new IllegalArgumentException("JCService response doesn't contain @xs attribute");
			}				
		} else {
			try {
				res = XsCode.valueOf(xs);
			}  catch (NumberFormatException e) {
				throw new IllegalArgumentException("@xs attribute is not valid");					
			}		
		}

		return res;
	}

	/**
	 * Reads the element's text and leaves the parser on its end tag, so later attribute reads on
	 * this element fail the START_TAG check.
	 */
	public String nextText() {
		assertNotMovedFromTag();
		try {
			return _parser.nextText();
		} catch (XmlPullParserException e) {
			throw new RuntimeException("Xml parsing failure", e);
		} catch (IOException e) {
			throw new RuntimeException("I/O failure", e);
		}
	}

	public void requireStartTag(String expectedName) {
		require(_parser, XmlPullParser.START_TAG, expectedName);
	}

	public Iterable<XmlResponseElement> getChildren() {
		return getChildren(null);
	}

	/**
	 * The flag is set before the iterable is created, so a second call throws even if the first
	 * iterable was never iterated.
	 */
	public Iterable<XmlResponseElement> getChildren(String tagName) {
		assertNotMovedFromTag();
		if (_childIteratorWasCreated) {
			throw new IllegalStateException("Xml Child iterator has already been created");
		}
		_childIteratorWasCreated = true;
		return new XmlElementIterable(tagName);
	}

	private class XmlElementIterable implements Iterable<XmlResponseElement> {
		private final String _expectedTag;
		private final int _expectedDepth;		

		XmlElementIterable(String expectedTag) {
			_expectedTag = expectedTag;
			// Captured here, while the parser is still at this element's start tag as checked by
			// the caller, so the depth passed on is exactly one below this element.
			_expectedDepth = _parser.getDepth() + 1;
		}

		@Override
		public Iterator<XmlResponseElement> iterator() {			
            // Each iterator() call builds a new iterator over the same shared parser.
            return new XmlResponseElementIterator(_parser, _expectedTag, _expectedDepth);
		}
	}

	/**
	 * Steps through text and any other events until it reaches the next START_TAG or END_TAG;
	 * parser and I/O errors come out unchecked.
	 */
	static void findNextTagSafe(XmlPullParser xrp) {
		int type;
		try {
			do {
				type = xrp.next();
			} while (XmlPullParser.END_TAG != type && XmlPullParser.START_TAG != type);
		} catch (XmlPullParserException e) {
			throw new RuntimeException("Xml parsing failure", e);
		} catch (IOException e) {
			throw new RuntimeException("I/O failure", e);
		}
	}

    /**
     * Creates one record per matching child through Tools.newInstance and lets it read itself from
     * that child. This uses up the element's only allowed child walk.
     */
    public  <T extends OnlineListDataObject> ArrayList<T> parseList(String childName, Class<? extends T> recordClass){
        ArrayList<T> arrayList = new ArrayList<T>();
        for(XmlResponseElement el :getChildren(childName)){
            T r = (T) Tools.newInstance(recordClass);
            r.parseFromXml(el);
            arrayList.add(r);
        }
        return arrayList;
    }

}
