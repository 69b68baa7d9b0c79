/*
 * Reads the name and type columns of the telephony apgroups provider, in _id order, into two
 * parallel arrays when the object is constructed. The getters read from those arrays. If the query
 * returns a null cursor, both arrays stay null and getApGroupSize returns 0.
 */
package oms.dataconnection.helper.v15;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class QueryApGroup 
{
	protected Context mContext = null;
    protected String[] mGroupTitle = null;
    protected String[] mGroupType = null;
    
    public QueryApGroup(Context context) 
	{
		this.mContext = context;
		loadApGroupInfo();
		
	}
    /**
     * Column names, content URI and sort order for the apgroups table.
     */
    protected static final class ApGroups{
        public static final String NAME = "name";

        public static final String TYPE = "type";

        public static final String VISIBLE = "visible";

        public static final Uri CONTENT_URI = Uri.parse("content://telephony/apgroups");

        public static final String DEFAULT_SORT_ORDER = "_id ASC";
    }

    public int getApGroupSize() {
        return mGroupTitle == null ? 0 : mGroupTitle.length;
    }

    /**
     * 获取之组信息
     * 
     */
    public String getApGroupTitle(int index) {
        // Only the upper bound is checked, so callers must pass an index of zero or more; a null
        // array gives null.
        return mGroupTitle != null && index < mGroupTitle.length ? mGroupTitle[index]
                : null;
    }

    /**
     * Returns the internal array itself, so changes made by callers show up in this object.
     */
    public String[] getApGroupTitle() {
        return mGroupTitle;
    }

    public String getApGroupType(int index) {
        return mGroupType != null && index < mGroupType.length ? mGroupType[index]
                : null;
    }

    public String[] getApGroupType() {
        return mGroupType;
    }
    /**
     * 读取网络信息
     */
    protected void loadApGroupInfo() {
        Cursor cursor = mContext.getContentResolver().query(
                ApGroups.CONTENT_URI, new String[] {
                        ApGroups.NAME, ApGroups.TYPE
                }, null, null, ApGroups.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            // Both arrays are sized from the row count, and each title and type at the same index
            // come from the same row.
            int count = cursor.getCount();

            mGroupTitle = new String[count];
            mGroupType = new String[count];
            int index = 0;
            try {
                while (cursor.moveToNext()) {
                    mGroupTitle[index] = cursor.getString(0);
                    mGroupType[index++] = cursor.getString(1);
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                cursor.close();
            }
        }
    }
}
