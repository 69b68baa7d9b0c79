/*
 * Uploads the entry's vCard file while a full-screen popup with a progress bar and a cancel button
 * is shown. dealUpload shows the popup first, then builds a one-file list and a matching
 * name/value list. It creates an UploadManager with the entry's upload URL, client ID and the
 * page's zip and encryption flags, registers this object as its listener, and starts it. The
 * cancel button stops the upload and then dismisses the popup.
 */
package com.belnerel.upload;

import android.app.Service;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnerel.moa.web.NameValuePair;
import com.belnerel.ui.WebPage;

import java.util.Vector;

public class ContactUploadManager implements UploadListener {

	PopupWindow mPopupWindow;
    TextView mess;
    ProgressBar progressBar;
    UploadManager upload;

    WebPage webPage;
    public ContactUploadManager(WebPage webPage){
    	this.webPage = webPage;
    }
	
	public void dealUpload() {
		// The popup and its cancel button exist before the upload object is created.
		showPopupWindow();
		Vector<String> v = new Vector<String>();
		v.addElement(webPage.entry.vcardFileName);
		// UploadManager reports each finished file under the name/value pair at its index.
		Vector<NameValuePair> nvps = new Vector<NameValuePair>();
		nvps.addElement(new NameValuePair("filename", webPage.entry.vcardFileName));
		// The file list and the name/value list are paired by index, one element each.
		upload = new UploadManager(v, nvps, webPage.entry.uploadUrl,
				webPage.entry.clientID,
				webPage.info.downZip,
				webPage.info.beEncrypt);
		upload.setListener(this);
		upload.doUpload();
	}

	public void onFinish() {

	}
	
	public void onError(String mess) {

	}

	 public void onMessage(final String mess) {

	 }
   
	// 更新进度
	public void updateProgress(final int pro) {
	}
	
	public void onNext(String name, String value) {

	}
	
	
	// 画弹出菜单
	private void showPopupWindow() {

		LayoutInflater inflater = (LayoutInflater) webPage.mmWebClient
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

		// Inflated with no parent and then sized to fill the parent.
		View pop = inflater.inflate(com.belnerel.moa.R.layout.popup, null);
		mPopupWindow = new PopupWindow(pop, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// The web page view is the anchor, and the popup is centred with no offset.
		mPopupWindow.showAtLocation(webPage, Gravity.CENTER, 0, 0);

		mess = (TextView)pop.findViewById(com.belnerel.moa.R.id.file);
		progressBar = (ProgressBar) pop
				.findViewById(com.belnerel.moa.R.id.uploadProgress);

		mPopupWindow.update();

		Button cancel = (Button) pop.findViewById(com.belnerel.moa.R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// upload is read when the button is clicked, not when the listener is created, so
				// it refers to the manager made in dealUpload.
				upload.stop();
				mPopupWindow.dismiss();
			}

		});

	}
}
