/*
 * Activity that shows the file browser layout and listens to its clicks. Clicking a directory only
 * puts its path in the title. Clicking a file returns its full path in the "filename" extra with
 * result code 1 and closes the activity.
 */
package com.belnerel.filebrowser;

import android.app.Activity;
import android.os.Bundle;

import com.belnerel.moa.R;

public class FileBrowserIntent extends Activity implements OnFileBrowserListener {

	@Override
	public void onFileItemClick(String filename) {
		setTitle(filename);
		
		getIntent().putExtra("filename", filename);
		FileBrowserIntent.this.setResult(1, getIntent());
		FileBrowserIntent.this.finish();
	}
	
	@Override
	public void onDirItemClick(String path) {
		setTitle(path);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);
		
		FileBrowser fileBrowser = (FileBrowser) findViewById(R.id.filebrowser);
		fileBrowser.setOnFileBrowserListener(this);
	}
}
