/*
 * Base for request/response messages that fetch a list from the server. fillRequest writes each
 * registered filter into the request. handleResponse reads the search and more-items flags, runs
 * the subclass hook, then asks parseChildren for the items. Pagination state comes from the
 * optional pagination filter, which is also kept in the filter list so it is sent with the
 * request.
 */
package com.mibetro.common.messages;

import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.filters.PaginationFilter;
import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.queue.BaseSingleMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOnlineListMessage<T extends OnlineListDataObject> extends BaseSingleMessage {
    private boolean _hasMoreItems;
    private boolean _isSearchNeeded;
    private PaginationFilter _paginationFilter;
    private List<MessageFilter> _filters = new ArrayList<MessageFilter>();
    private ArrayList<T> _list = new ArrayList<T>();
    private final String _tagName;

    protected BaseOnlineListMessage(String tagName) {
        _tagName = tagName;
    }

    @Override
    protected void fillRequest(XmlRequest request) {
        for (MessageFilter filter : _filters) {
            filter.toXml(getContext(), request);
        }
    }

    @Override
    public void handleResponse(XmlResponseElement response) {
        // The base handling runs first. The flags default to false when their attributes are
        // absent.
        super.handleResponse(response);
        try {
            _isSearchNeeded = response.getBoolAttribute("s", false);
            _hasMoreItems = response.getBoolAttribute("r0", false);
            handleCustomResponseAttributes(response);

            // The list is assigned last. If parsing throws, the previous list stays, although the
            // flags above may already be updated.
            _list = parseChildren(response);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public ArrayList<T> getList() {
        return _list;
    }

    public boolean isSearchNeeded() {
        return _isSearchNeeded;
    }

    public boolean isHasMoreItems() {
        return _hasMoreItems;
    }

    /**
     * Empty hook, called after the flags and before parseChildren, so subclasses can read extra
     * attributes.
     */
    public void handleCustomResponseAttributes(XmlResponseElement response) {

    }

    /**
     * Replaces the whole list, including a pagination filter added earlier. That filter then is no
     * longer sent, but isFirstPage still consults it.
     */
    public void setFilters(List<MessageFilter> filters) {
        _filters = filters;
    }

    public void addFilter(MessageFilter filter) {
        _filters.add(filter);
    }

    public boolean isFirstPage() {
        // With no pagination filter, the message counts as the first page.
        return _paginationFilter == null ? true : _paginationFilter.isFirstPage();
    }

    /**
     * Besides storing the filter, appends it to the current filter list. Call this after
     * setFilters, or setFilters will drop it.
     */
    public void setPagintionFilter(PaginationFilter paginationFilter) {
        _paginationFilter = paginationFilter;
        addFilter(_paginationFilter);
    }

    @Override
    protected final String getTagName() {
        return _tagName;
    }

    protected abstract ArrayList<T> parseChildren(XmlResponseElement response);
}
