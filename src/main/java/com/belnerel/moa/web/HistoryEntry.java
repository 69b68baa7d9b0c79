package com.belnerel.moa.web;

import com.belnerel.ui.focus.Displayable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A snapshot of a shown page for the history stack. PageEntry writes it to a file and reads it
 * back, so it and everything it holds are Serializable.
 */
public class HistoryEntry implements Serializable {

    public AccessHead refreshData;

    public String currentURI;

    public String uploadServer;

    public boolean isUpload;

    public String title;

    public Vector<Displayable> controlList;

    public Hashtable<String, byte[]> imageHash;

    public Vector<HtmlFormControl> formList;

    public Hashtable<String, Integer> insideLink;

    public String extpageinfo;

    public boolean blNoCache;

    public int begin;

    public int current;

    /**
     * Drops the snapshot's references once it has been saved. The elements are shared with the
     * live page, so they are left untouched.
     */
    public void clear() {
        refreshData = null;
        currentURI = null;
        uploadServer = null;
        title = null;
        controlList = null;
        imageHash = null;
        formList = null;
        insideLink = null;
        extpageinfo = null;
    }

}
