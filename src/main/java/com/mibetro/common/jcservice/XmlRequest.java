/*
 * Builds an outgoing XML request as a DOM document through streaming-style calls. startTag pushes
 * a new element onto a stack, and the first one becomes the document root. attribute and text
 * write to the element on top of the stack, and endTag pops it. getXml serializes the document
 * without an XML declaration. getXmlForLogging does the same but replaces the values of secured
 * attributes with a hash token. An optional binary payload and a sequence-number attribute on the
 * root travel with the request.
 */
package com.mibetro.common.jcservice;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.queue.RequestMode;
import com.mibetro.common.utils.tools.JCServiceTools;

import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Xml Request.
 */
public class XmlRequest {
	private static final String TAG = "XmlRequest";
    private final Document _document;
	/**
	 * Stack of open elements with the most recent first; peek gives the element currently being
	 * written.
	 */
	private final LinkedList<Element> _elements;
	/**
	 * The first element started, kept after it is closed so that setSequenceNumber can still reach
	 * the root.
	 */
	private Element _rootTag;
    private byte[] _binary;
    /**
     * Names of attributes whose values getXmlForLogging masks; when null, nothing is masked.
     */
    protected String[] _secureAttributes;

    public static final int NO_SEQUENCE_ID = Integer.MIN_VALUE;
    public static final int OFFLINE_MESSAGES_SEQUENCE_ID = 0;
    public static final int ALERT_MESSAGES_SEQUENCE_ID = 1;
    public static final int ONLINE_MESSAGES_SEQUENCE_ID = 2;

    public static final String REQUEST_VERSION_ATTRIBUTE = "zzv";

    /**
     * The sequence attribute name is this prefix followed by the sequence id, e.g. "z2" for
     * OnlineMessages.
     */
    public static final String SEQUENCE_NUMBER_PREFIX = "z";

	/**
	 * A failure to set up the DocumentBuilder is rethrown unchecked, so no request exists without
	 * a document.
	 */
	public XmlRequest() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			_document = db.newDocument();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}

		_elements = new LinkedList<Element>();
	}

	public void addRm(RequestMode requestMode) {
		attribute("rm", requestMode.getXmlModeChar());
	}

    public void attribute(String attributeName, long attributeValue){
        attribute(attributeName, Long.toString(attributeValue));
    }


    public void attribute(String attributeName, int attributeValue) {
        attribute(attributeName, Integer.toString(attributeValue));
    }

    public void attribute(String attributeName, char attributeValue) {
        attribute(attributeName, Character.toString(attributeValue));
    }

	public void attribute(String attributeName, double attributeValue) {
		attribute(attributeName, Double.toString(attributeValue));
	}

    /**
     * Booleans are written as "1" or "0", never as true or false.
     */
    public void attribute(String attributeName, boolean attributeValue) {
        attribute(attributeName, attributeValue ? "1" : "0");
    }

	/**
	 * Server-time values differ from local-time ones only by a leading "s" before the same
	 * formatted date.
	 */
	public void attributeServerTime(String attributeName, long date) {
		attribute(attributeName, "s" + JCServiceTools.formatJCServiceDateTime(date));
	}

	public void attributeLocalTime(String attributeName, long date) {
		attribute(attributeName, JCServiceTools.formatJCServiceDateTime(date));
	}
	
	public void attributeUTCTime(String attributeName, long date) {
		attribute(attributeName, JCServiceTools.formatJCServiceUTCDateTime(date));
	}

    public void attributeRequestVersion(int version) {
        attribute(REQUEST_VERSION_ATTRIBUTE, version);
    }

    /**
     * Keeps only chars in the ranges U+0020 to U+D7FF and U+E000 to U+FFFD and logs each char it
     * drops. Tab, newline and carriage return lie below U+0020 and are dropped, and so are both
     * halves of any surrogate pair.
     */
    protected static String sanitizeXmlText(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 100);
        for (int i=0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean valid;
            if ((c >= '\u0020') && (c <= '\uD7FF') || (c >= '\uE000') && (c <= '\uFFFD')) {
                valid = true;
            } else {
                valid = false;
            }
            if (valid) {
                sb.append(c);
            } else {
                // Chars that are invalid in XML are skipped
                Log.e(TAG, "Skip char '" + c + "' #" + (int)c);
            }
        }
        return sb.toString();
    }

    /**
     * Masks each byte to 0..255 and pads it to two lowercase hex digits, e.g. byte -1 gives "ff"
     * and byte 10 gives "0a".
     */
    protected static String byteArrayToHexString(byte[] bytes) {
        StringBuilder res = new StringBuilder();
        for(byte b : bytes) {
            String hex = Integer.toHexString( b & 0xff );
            if( hex.length() == 1 ) {
                res.append('0');
            }
            res.append(hex);
        }
        return res.toString();
    }

    /**
     * Produces a short decimal token for logs: the String.hashCode of the SHA-1 hex string, so
     * what gets logged is an int rather than the digest itself. If hashing fails, the raw text's
     * hashCode is used instead.
     */
    protected static String hashForLog(String src) {
        String s;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] srcBytes = src.getBytes("UTF-8");
            byte[] hashBytes = md.digest(srcBytes);
            s = String.valueOf(byteArrayToHexString(hashBytes).hashCode());
        } catch (Exception e) {
            Log.e(TAG,"SHA1 failed",e);
            s = String.valueOf(src.hashCode());
        }
        return s;

    }

    /**
     * Builds one regex that alternates over all secured names. Each name=" value " match is
     * rewritten as name="*(token)", where the token comes from hashForLog applied to the old
     * value.
     */
    public String getXmlForLogging() {
        String s = getXml();
        if (_secureAttributes != null) {
            // Replace values of secured attributes with their hashes
            StringBuilder patternBuilder  = new StringBuilder();
            patternBuilder.append("( ");
            boolean first = true;
            for (String attributeName: _secureAttributes) {
                if (first) {
                    first = false;
                } else {
                    patternBuilder.append('|');
                }
                patternBuilder.append(attributeName);
            }
            patternBuilder.append(")=\"([^\"]*)\"");
            Pattern pattern = Pattern.compile(patternBuilder.toString());
            Matcher matcher = pattern.matcher(s);
            // Group 1 holds the matched name text and group 2 the quoted value without its quotes.
            if (matcher.find()) {
                StringBuffer result = new StringBuffer();
                do {
                    String old = matcher.group(2);
                    // The match is replaced with an empty string and the name and masked value are
                    // appended by hand. This way a $ or \ in them is never read as a group
                    // reference.
                    matcher.appendReplacement(result, "");
                    result.append(matcher.group(1));
                    result.append("=\"*(").append(hashForLog(old)).append(")\"");
                } while (matcher.find());
                matcher.appendTail(result);
                s = result.toString();
            }
        }
        return s;
    }


	/**
	 * Passes the value through Tools.nvl before setting it. The attribute always lands on the
	 * innermost open element, and setting the same name twice overwrites the earlier value.
	 */
	public void attribute(String attributeName, String attributeValue) {
		if (_elements.isEmpty())
			throw new IllegalStateException("Can't add attribute. All tags are closed.");
		_elements.peek().setAttribute(attributeName, Tools.nvl(attributeValue));
	}
	
	/**
	 * Sanitizes the text first, so chars outside the allowed XML ranges are dropped before the
	 * text node is created.
	 */
	public void text(String text) {
		if (_elements.isEmpty())
			throw new IllegalStateException("Can't set text. All tags are closed.");
		_elements.peek().appendChild(_document.createTextNode(sanitizeXmlText(text)));
	}

	public String getXml() {
		Source source = new DOMSource(_document);

		StringWriter stringWriter = new StringWriter();
		Result result = new StreamResult(stringWriter);

		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(source, result);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
		return stringWriter.getBuffer().toString();
	}

	private Document getDocument() {
		return _document;
	}

	/**
	 * The tag name is not checked against the open element; the method simply pops the innermost
	 * one.
	 */
	public void endTag(String tagName) {
		if (_elements.isEmpty())
			throw new IllegalStateException("All tags are closed.");
		_elements.removeFirst();
	}

	/**
	 * Only verifies that every startTag has been closed; the document itself is not changed.
	 */
	public void endDocument() {
		if (! _elements.isEmpty())
			throw new IllegalStateException("There are not closed tags.");
	}

	/**
	 * With no open element, the new element is appended to the document and recorded as _rootTag.
	 * Otherwise it becomes a child of the innermost open element. In both cases it is then pushed
	 * and becomes the write target.
	 */
	public void startTag(String tagName) {
		Element element = _document.createElement(tagName);
		if (_elements.isEmpty()) {
			_document.appendChild(element);
			_rootTag  = element;
		} else {
			_elements.peek().appendChild(element);
		}
		_elements.addFirst(element);
	}

	public void addChild(XmlRequest child) {
		if (_elements.isEmpty()) {
			throw new IllegalStateException("Can't add child request. Request document is empty.");
		}

		// adoptNode moves the child request's top node into this document, detaching it from the
		// child's own document.
		Node childNode = _document.adoptNode(child.getDocument().getFirstChild());

		_elements.peek().appendChild(childNode);		
	}

	public boolean hasBinary() {
		return _binary != null;
	}
	
	public byte[] getBinary() {
		return _binary;
	}
	
	public void setBinary(byte[] binary) {
		_binary = binary;
	}

    public void setSecuredAttributes(String... attributes){
        _secureAttributes = attributes;
    }

    /**
     * Writes to _rootTag directly, so it also works after the root has been closed. For example,
     * PollService with 17 sets z1="17".
     */
    public void setSequenceNumber(RequestsSequence sequenceId, int requestId) {
        if(null == _rootTag)
            throw new IllegalStateException("Can't set request number. Request document is empty.");
        if(RequestsSequence.NoSequence == (sequenceId)) {
            throw new IllegalArgumentException("RequestsSequence.NoSequence is not allowed");
        }
        _rootTag.setAttribute(SEQUENCE_NUMBER_PREFIX + sequenceId.getSequenceId(),String.valueOf(requestId));
    }
}
