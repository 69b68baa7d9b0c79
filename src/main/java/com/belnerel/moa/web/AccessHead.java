package com.belnerel.moa.web;

import java.io.Serializable;

/**
 * The head of the last page request (address, method, form data), kept so the page can be
 * requested again on refresh and so a repeated request can be recognised. History entries hold
 * it, so it is written to disk with them.
 */
public class AccessHead implements Serializable {

    public String url;

    public String method;

    public String enctype;

    public String charset;

    public NameValuePair[] anamevaluepair;

    public boolean blFindCache;

    public boolean blCached;

    /** Page cache id sent back as pageinfo when the page is refreshed. */
    public String pageInfoId;

}
