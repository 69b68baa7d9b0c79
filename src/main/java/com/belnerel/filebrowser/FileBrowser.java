/*
 * Shows one folder at a time as a list. browseTo fills mEntries with the parent folder, if there
 * is one, and then the folder's sorted contents; EntryAdapter draws those entries as icon-and-name
 * rows; and onItemClick either browses again or passes a file path to the listener. mEntries and
 * mCurrentDir are the state shared by all three. Position 0 means the parent only while
 * mCurrentDir has one.
 */
package com.belnerel.filebrowser;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerel.moa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A list of the folders and files of one folder, starting at the external storage root. The
 * first row, "..", goes up to the parent folder. Tapping a folder opens it and calls
 * onDirItemClick with its path; tapping a file calls onFileItemClick with its full path.
 */
public class FileBrowser extends ListView implements AdapterView.OnItemClickListener {

	private static final String PARENT = "..";

	/**
	 * List positions match adapter positions one to one; while the current folder has a parent,
	 * index 0 holds that parent's File.
	 */
	private final List<File> mEntries = new ArrayList<File>();
	private final EntryAdapter mAdapter = new EntryAdapter();
	private File mCurrentDir;
	private OnFileBrowserListener mListener;

	public FileBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(mAdapter);
		setOnItemClickListener(this);
		File root = Environment.getExternalStorageDirectory();
		// Falls back to the filesystem root when external storage gives no usable folder.
		browseTo(root != null && root.isDirectory() ? root : new File("/"));
	}

	public void setOnFileBrowserListener(OnFileBrowserListener listener) {
		mListener = listener;
		if (mListener != null) {
			// The constructor has already browsed before any listener exists, so the current
			// folder is reported here.
			mListener.onDirItemClick(mCurrentDir.getAbsolutePath());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = mEntries.get(position);
		if (file.isDirectory()) {
			// The parent row is a directory too, so both cases land here. mCurrentDir is updated
			// before the listener reads it.
			browseTo(isParentEntry(position) ? mCurrentDir.getParentFile() : file);
			if (mListener != null) {
				mListener.onDirItemClick(mCurrentDir.getAbsolutePath());
			}
		} else if (mListener != null) {
			mListener.onFileItemClick(file.getAbsolutePath());
		}
	}

	private void browseTo(File dir) {
		mCurrentDir = dir;
		mEntries.clear();
		if (dir.getParentFile() != null) {
			mEntries.add(dir.getParentFile());
		}
		// listFiles gives null for an unreadable folder; the list then holds only the parent row.
		File[] files = dir.listFiles();
		if (files != null) {
			// folders first, then files, each by name
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			mEntries.addAll(Arrays.asList(files));
		}
		mAdapter.notifyDataSetChanged();
		// Scrolls back to the top so a new folder does not keep the previous scroll position.
		setSelection(0);
	}

	private boolean isParentEntry(int position) {
		// At "/" there is no parent, so row 0 is a real child entry and shows its own name.
		return position == 0 && mCurrentDir.getParentFile() != null;
	}

	private static int iconOf(File file) {
		if (file.isDirectory()) {
			return R.drawable.folder;
		}
		// Only the extension decides the icon. For example, "Photo.PNG" lowercases to ".png" and
		// gets the image icon. A folder named "x.jpg" already returned the folder icon above.
		String name = file.getName().toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
				|| name.endsWith(".gif") || name.endsWith(".bmp")) {
			return R.drawable.jpg;
		}
		return R.drawable.other;
	}

	private class EntryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return mEntries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps the padding and text size set when it was created, so only its
			// text and icon are reset below.
			TextView row = (TextView) convertView;
			if (row == null) {
				row = new TextView(getContext());
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
						getResources().getDisplayMetrics());
				row.setPadding(padding, padding, padding, padding);
				row.setCompoundDrawablePadding(padding);
				row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}
			File file = mEntries.get(position);
			row.setText(isParentEntry(position) ? PARENT : file.getName());
			row.setCompoundDrawablesWithIntrinsicBounds(iconOf(file), 0, 0, 0);
			return row;
		}
	}
}
