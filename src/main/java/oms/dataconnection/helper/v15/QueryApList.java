/*
 * Reads the device's APN rows from the telephony carriers content provider once, at construction,
 * into parallel arrays and serves them by row position. The constructor stores the context and at
 * once calls loadApListInfo, which queries id, name, apn, type, proxy and port sorted by type, and
 * fills one array slot per cursor row. The per-position getters return -1 or null for a null array
 * or a position past the end. The array getters hand back the arrays themselves. If the query
 * yields no cursor, every array stays null and getApSize reports 0.
 */
package oms.dataconnection.helper.v15;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class QueryApList {

    protected Context mContext = null;

    /**
     * Six parallel arrays in which the same index in each describes one carrier row, in cursor
     * order.
     */
    protected int[] mListApId = null;
    protected String[] mListTitle = null;
    protected String[] mListApn = null;
    protected String[] mListType = null;
    protected String[] mListProxy = null;
    protected int[] mListProxyPort = null;

    /**
     * Loading runs synchronously here, so the provider is queried on whichever thread constructs
     * the object.
     */
    public QueryApList(Context context) {
        mContext = context;
        loadApListInfo();
    }

    /**
     * Size is taken from the title array. All six arrays are allocated from the same cursor count,
     * so they always have equal lengths.
     */
    public int getApSize() {
        return mListTitle == null ? 0 : mListTitle.length;
    }

    /**
     * With three rows loaded, position 3 returns -1 instead of throwing.
     */
    public int getApId(int position) {
        return (mListApId == null || position >= mListApId.length) ? -1 : mListApId[position];
    }

    public String getApTitle(int position) {
        return mListTitle == null || position >= mListTitle.length ? null : mListTitle[position];
    }

    public String getApValue(int position) {
        return mListApn == null || position >= mListApn.length ? null : mListApn[position];
    }

    public String getApType(int position) {
        return mListType == null || position >= mListType.length ? null : mListType[position];
    }

    public String getApProxy(int position) {
        return mListProxy == null || position >= mListProxy.length ? null : mListProxy[position];
    }

    public int getApProxyPort(int position) {
        return (mListProxyPort == null || position >= mListProxyPort.length) ? -1 : mListProxyPort[position];
    }

    /**
     * Returns the field itself, so a caller's writes into it change what getApId(int) later
     * returns.
     */
    public int[] getApId() {
        return mListApId;
    }

    public String[] getApTitle() {
        return mListTitle;
    }

    public String[] getApValue() {
        return mListApn;
    }

    public String[] getApType() {
        return mListType;
    }

    protected void loadApListInfo() {

        // The projection order fixes the column indexes 0 to 5 read in the loop, and sorting on
        // "type" groups rows of the same APN type together.
        Cursor cursor = mContext.getContentResolver().query(
                Carriers.CONTENT_URI, new String[] {
                        Carriers._ID, Carriers.NAME, Carriers.APN, Carriers.TYPE, Carriers.PROXY, Carriers.PORT }, null,
                null, "type");

        if (cursor != null) {
            // Every array is sized to the row count before iterating, so index stays in bounds
            // while moveToNext visits each row once.
            mListApId = new int[cursor.getCount()];
            mListTitle = new String[cursor.getCount()];
            mListApn = new String[cursor.getCount()];
            mListType = new String[cursor.getCount()];
            mListProxy = new String[cursor.getCount()];
            mListProxyPort = new int[cursor.getCount()];

            int index = 0;

            try {
                // The cursor starts before the first row, so the first moveToNext lands on row 0.
                // An empty cursor leaves zero-length arrays.
                while (cursor.moveToNext()) {
                    mListApId[index] = cursor.getInt(0);
                    mListTitle[index] = cursor.getString(1);
                    mListApn[index] = cursor.getString(2);

                    mListType[index] = cursor.getString(3);
                    mListProxy[index] = cursor.getString(4);
                    mListProxyPort[index] = cursor.getInt(5);

                    Log.d("TEST", "" + mListTitle[index] + "; " + mListApn[index] + "; " + mListType[index]);

                    // A single counter advances all six arrays together, which keeps them aligned
                    // by row.
                    index++;
                }
            } finally {
                // Closing in finally releases the cursor even if a read throws mid-loop. In that
                // case the rows already read stay filled, and the later slots keep their default
                // null or 0.
                cursor.close();
            }
        }
    }

    /**
     * Column names of the telephony carriers (APN) table.
     */
    protected static final class Carriers {
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://telephony/carriers");

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = "name ASC";

        /**
         * The entry name
         */
        public static final String NAME = "name";

        /**
         * The APN
         */
        public static final String APN = "apn";

        /**
         * The user name
         */
        public static final String USER = "user";

        /**
         * The password
         */
        public static final String PASSWORD = "password";

        /**
         * The server
         */
        public static final String SERVER = "server";

        /**
         * The proxy address
         */
        public static final String PROXY = "proxy";

        /**
         * The proxy port
         */
        public static final String PORT = "port";

        /**
         * The MMS proxy address
         */
        public static final String MMSPROXY = "mmsproxy";

        /**
         * The MMS proxy port
         */
        public static final String MMSPORT = "mmsport";

        /**
         * The MMSC
         */
        public static final String MMSC = "mmsc";

        /**
         * The mobile country code
         */
        public static final String MCC = "mcc";

        /**
         * The mobile network code
         */
        public static final String MNC = "mnc";

        /**
         * The numeric name (MCC+MNC) of the carrier
         */
        public static final String NUMERIC = "numeric";

        /**
         * Is this the current APN?
         */
        public static final String CURRENT = "current";

        /**
         * Is this APN visible to the user?
         */
        public static final String VISIBLE = "visible";

        /**
         * The APN type
         */
        public static final String TYPE = "type";

        /**
         * The row ID for this APN entry
         */
        public static final String _ID = "_id";

        /**
         * Was this entry preloaded?
         */
        public static final String PRELOADED = "preloaded";
    }
}
