/*
 * A dialog whose whole content is a WebPage built on the same WebClient; callers fill it through
 * getPage, and touches outside it do not close it.
 */
package com.belnerel.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.belnerel.moa.WebClient;

public class ConfirmDialog extends Dialog
{
	private WebPage _page;

    public ConfirmDialog(WebClient context)
    {
    	super(context);
    	_page = new WebPage(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(_page);
        setCanceledOnTouchOutside(false);
    }

    public WebPage getPage()
    {
        return _page;
    }
}
