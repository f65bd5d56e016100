/*
 * Walks sibling elements that share one tag name at one fixed parser depth, handing each out as an
 * XmlResponseElement built on the same shared parser. A small state machine records where the
 * parser stands: NotStarted before the first probe, HasMore when it rests on the next start tag,
 * StartedNeedCheck after an element was returned and may be only partly read, and End once no
 * start tag follows. Before probing past a returned element, the iterator skips to that element's
 * closing tag, so callers may read as much or as little of each element as they like.
 */
package com.mibetro.common.jcservice;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Abstraction that facilitates reading arbitrary length list of XML element from XMLPullParser.
 */
class XmlResponseElementIterator implements Iterator<XmlResponseElement> {
    XmlResponseElementIterator(XmlPullParser parser, String expectedTag, int expectedDepth) {
        _parser = parser;
        _expectedTag = expectedTag;
        _expectedDepth = expectedDepth;
    }

    enum XmlNextChildState {
        NotStarted,
        StartedNeedCheck,
        HasMore,
        End
    }

    /**
     * Advances the parser only in NotStarted or StartedNeedCheck; in HasMore or End it returns the
     * cached answer, so repeated hasNext calls consume no input.
     */
    private boolean calculateNextState() {
        boolean hasMore = true;
        if (XmlNextChildState.HasMore != _nextChildState) {
            if (XmlNextChildState.End == _nextChildState) {
                hasMore = false;
            } else {
                if (XmlNextChildState.StartedNeedCheck == _nextChildState) {
                    // Need to check that next element could match with tag
                    // When we are entering element also parser finds first inner element
                    // If we have read all records getDepth() will return less than expected value
                    XmlResponseElementIterator iterator = this;
                    iterator.findNextClosingTag(_expectedDepth, _expectedTag);
                }
                try {
                    XmlResponseElement.findNextTagSafe(_parser);
                    // Any event other than a start tag, such as the parent's end tag, ends the
                    // iteration for good because the state becomes End.
                    if (XmlPullParser.START_TAG != _parser.getEventType()) {
                        hasMore = false;
                    }
                    _nextChildState = hasMore ? XmlNextChildState.HasMore : XmlNextChildState.End;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return hasMore;
    }

    /**
     * True when the parser has already been advanced away from the last returned element, onto the
     * next sibling's start tag or past the list.
     */
    boolean hasMoved() {
        boolean moved;
        switch (_nextChildState) {
            case HasMore:
            case End:
                moved = true;
                break;
            default:
                moved = false;
        }
        return moved;
    }

    public boolean hasNext() {
        return calculateNextState();
    }

    public XmlResponseElement next() {
        if (XmlNextChildState.End == _nextChildState) {
            throw new NoSuchElementException();
        }
        // In NotStarted or StartedNeedCheck the probe runs here, so next works without a prior
        // hasNext call.
        if (XmlNextChildState.HasMore == _nextChildState || calculateNextState()) {
            assertAtLeastExpectedDepth(_expectedDepth);
            XmlResponseElement.requireStartElement(_parser, _expectedTag);
            XmlResponseElement xmlElement = new XmlResponseElement(_parser, this);
            // Marks the element as handed out, so the next probe first skips to its closing tag
            // before looking for a sibling.
            _nextChildState = XmlResponseElementIterator.XmlNextChildState.StartedNeedCheck;
            return xmlElement;
        } else {
            throw new NoSuchElementException();
        }
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Loops until the parser sits on an END_TAG at exactly the given depth; XmlPullParser reports
     * an end tag at the same depth as its start tag. For example, with depth 3 and the parser on a
     * depth 5 tag, tags are skipped until the depth 3 end tag. If the parser was already above
     * that depth, the check before or after the loop throws.
     */
    void findNextClosingTag(int depth, String expectedTagName) {
        assertAtLeastExpectedDepthOrEndTag(depth);
        try {
            while (true) {
                if (!(_parser.getDepth() > depth)) {
                    if (!(_parser.getDepth() == depth && _parser.getEventType() != XmlPullParser.END_TAG)) {
                        break;
                    }
                }
                XmlResponseElement.findNextTagSafe(_parser);
            }
            assertAtLeastExpectedDepthOrEndTag(depth);
        } catch (XmlPullParserException e) {
            throw new RuntimeException("Xml parsing failure", e);
        }
        // A null tag name skips the name check on the closing tag.
        if (expectedTagName != null)
            XmlResponseElement.require(_parser, XmlPullParser.END_TAG, expectedTagName);
    }

    void assertAtLeastExpectedDepthOrEndTag(int depth) {
        if (depth > _parser.getDepth())
            throw new IllegalStateException("Parser has already been moved to some parent element " + _parser.getPositionDescription());
    }

    void assertAtLeastExpectedDepth(int depth) {
        if (depth > _parser.getDepth())
            throw new IllegalStateException("Parser has already been moved to some parent element " + _parser.getPositionDescription());
    }

    private final String _expectedTag;
    private final int _expectedDepth;
    private XmlPullParser _parser;
    private XmlNextChildState _nextChildState = XmlResponseElementIterator.XmlNextChildState.NotStarted;
}
