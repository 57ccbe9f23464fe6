/*
 * Keeps a capped, persisted list of rows that tie a local image file and its modification time to
 * a standard pair and an HD pair of prefix and root url. One shared instance loads the list in the
 * background from default SharedPreferences, where it is stored as a JSON array under one key, and
 * saves the whole list back after each change. Lookups by image path scan newest first and drop
 * rows whose file is gone or has changed since the row was stored. New rows come in through
 * addRowIfChanged, and checkFile and checkFileWithVideo ask the server in the background, clearing
 * a pair that the server does not confirm.
 */
package app.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import app.net.XmlLoader;
import app.util.AppConfig;
import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefixTable {

    /**
     * Created lazily by getInstance; the constructor is public, and each construction starts its
     * own load.
     */
    private static PrefixTable instance = null;

    private Context context;

    /**
     * Static monitor used only by dumpTable, separate from the instance monitor that the
     * synchronized methods and the load thread hold.
     */
    private static Object lock = new Object();

    // time_stamp, imagepath, prefix_image
    private LinkedList<PrefixRow> rows = null;

    /**
     * Creates an empty list on first use, so callers never see null here.
     */
    private LinkedList<PrefixRow> getRows() {
        if (rows==null){
            resetRows();
        }

        return rows;
    }

    /**
     * Clears the standard pair, or with mdFile the HD pair, of the newest matching row and saves;
     * the row itself goes only if its other pair is already empty.
     */
    private boolean clearRowUrls(String imagepath, boolean mdFile) {
        return removeRow(imagepath, mdFile, false, true);
    }

    /**
     * Returns the index of the newest row whose path matches, or -1 for a null or empty path or
     * when no current row is found.
     */
    private synchronized int indexOfImage(String image_path) {


        rows = getRows();

        // Logs every row on each lookup.
        dumpTable();

        LinkedList<PrefixRow> t = rows;

        AppUtils.logDebug("PrefixTable", "image_path: " + image_path);

        if (image_path == null || image_path.equals("")) {
            AppUtils.logError("PrefixTable", "img empty: "+image_path);
            return -1;
        }

        File f = new File(image_path);

        // Walking backwards keeps the indices of the rows still to visit valid after a removal.
        for (int i = t.size()-1; i>=0; i--){
            PrefixRow pr = t.get(i);

            AppUtils.logDebug("PrefixTable", "row: " + pr + ", equal_img: " + pr.imagePath.equals(image_path));

            if (pr.imagePath.equals(image_path)){
                // Example: a row stored with lastModified 1000 for a file now stamped 2000 is
                // removed and saved here, and the scan goes on to older rows for the same path.
                if (!f.exists() || f.lastModified() != pr.lastModified) {
                    t.remove(i);
                    saveTable();
                    AppUtils.logError("PrefixTable", "file exist: " + f.exists());
                }
                else {
                    return i;
                }
            }
        }

		return -1;

	}

    /**
     * Drops the newest row for the path whatever its urls, after clearing its standard pair; with
     * saveTable false, persisting is left to the caller.
     */
    private boolean removeRowIfEmpty(String imagepath, boolean saveTable) {
        return removeRow(imagepath, false, true, saveTable);
    }


    /**
     * Returns the row object held in the list, so changing its fields changes the table; null when
     * indexOfImage finds no current row.
     */
    public synchronized PrefixRow getRowByImage(String imagepath) {

        int index = indexOfImage(imagepath);

        if (index > -1){

            return getRow(index);

        }

        return null;
    }


    /**
     * Any index outside the list, including -1, gives null, which removeRow relies on after a
     * failed lookup.
     */
    public PrefixRow getRow(int index){

        rows = getRows();

        if (index>-1 && index < rows.size()){

            return rows.get(index);

        }

        return null;
    }

    /**
     * Expects the response body to be a plain integer; anything else, null included, makes
     * Integer.parseInt throw and yields -1, which checkFileAsync treats as a failed check.
     */
    private static int parseSize(String fileName) {

        XmlLoader xmlloader = new XmlLoader();
        String xml = xmlloader.fetchXml(fileName);

        int size = -1;

        try {
            size = Integer.parseInt(xml);
        } catch (NumberFormatException e) {
            AppUtils.logException(e);
        }

        return size;
    }


    /**
     * Persisting the empty list is up to the caller, as reset does.
     */
    private void resetRows(){
        rows = newList();
    }

    private LinkedList<PrefixRow> newList() {
        return new LinkedList<PrefixRow>();
    }


    /**
     * Runs on a background thread. Until it finishes, getRows hands out an empty list, whose rows
     * this load then appends to the stored ones. Saving afterwards rewrites storage without the entries that addRow
     * rejected.
     */
    private void loadTable() {

        // Parsing runs outside the lock; only the merge and the save hold the instance monitor, so
        // synchronized lookups wait only for that part.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences prefMgr = PreferenceManager.getDefaultSharedPreferences(context);
                String prefs = prefMgr.getString("prefix_table", "");
                LinkedList<PrefixRow> loaded = parseTable(prefs);
                synchronized (PrefixTable.this) {
                    // Rows added before the load finished are kept and placed after the stored
                    // ones, so newest-first scans still reach them first.
                    if (rows != null) loaded.addAll(rows);
                    rows = loaded;
                    AppUtils.logDebug("PrefixTable", "loaded!!! " + prefs + " size now " + rows.size());
                    saveTable();
                }
            }
        });

        t.start();

    }

    /**
     * Writes the whole current list under the key loadTable reads; apply() updates memory at once
     * and writes to disk in the background.
     */
    private void saveTable() {

        String prefs_save = serialize(rows);

        SharedPreferences prefMgr = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsPrivateEditor = prefMgr.edit();

        prefsPrivateEditor.putString("prefix_table", prefs_save);

        AppUtils.logDebug("PrefixTable", "saved!!! " + prefs_save);

        prefsPrivateEditor.apply();
    }

    /**
     * Reads rows directly, so getRows must have run before it.
     */
    private void dumpTable() {

        AppUtils.logDebug("PrefixTable", "PREFIX TABLE: ");

        synchronized (lock) {
            LinkedList<PrefixRow> t = rows;
            Iterator<PrefixRow> it = t.iterator();
            int i = 0;
            while (it.hasNext()) {
                PrefixRow pr = it.next();
                if (pr != null) {

                    AppUtils.logDebug("PrefixTable", "[Row " + i + " image " + pr.imagePath + " last_modified " + pr.lastModified + " prefix " + pr.prefix + " root_url " + pr.rootUrl + " hd_prefix " + pr.hdPrefix + " hd_root_url " + pr.hdRootUrl + " width " + pr.width + " height " + pr.height + "]");

                } else {

                    AppUtils.logDebug("PrefixTable", "[Row " + i + " null]");

                }
                i += 1;
            }

        }
    }

    /**
     * Uses the same keys parseTable reads. Null rows and rows with an empty image path are left
     * out, and a row whose fields fail to serialize is logged and skipped instead of aborting the
     * array.
     */
    private String serialize(LinkedList<PrefixRow> table) {

        JSONArray finalPayload = new JSONArray();

        Iterator<PrefixRow> i = table.iterator();

        while (i.hasNext()) {

            JSONObject payload = new JSONObject();

            PrefixRow row = i.next();

            try {

                if ((row != null) && (!row.imagePath.equals(""))) {

                    payload.put("last_modified", row.lastModified);
					payload.put("image_path", row.imagePath);
					payload.put("prefix", row.prefix);
					payload.put("root_url", row.rootUrl);
					payload.put("hd_prefix", row.hdPrefix);
					payload.put("hd_root_url", row.hdRootUrl);
					payload.put("width", row.width);
					payload.put("height", row.height);

                    finalPayload.put(payload);
                }

            } catch (Exception e) {
                AppUtils.logError("PrefixTable", "prefix loading error " + row);
                if (row != null) AppUtils.logError("PrefixTable", "prefix image_path " + row.imagePath);
                AppUtils.logException(e);
            }

        }

        return finalPayload.toString();
    }

    /**
     * Accepts a row only if the path is non-empty, the file exists, the timestamp is positive and
     * at least one pair is complete. Example: a stored row with last_modified 0, or with a prefix
     * but no root url and no HD pair, returns false. Accepted rows go to the end, so the tail
     * holds the newest.
     */
    private boolean addRow(LinkedList<PrefixRow> table, String imagepath, long timestamp, String rootUrl, String prefix, String hd_rootUrl, String hd_prefix, String width, String height) {

        if (!imagepath.equals("") && new File(imagepath).exists() && (timestamp > 0) && (((prefix != null) && (!prefix.equals("")) && (rootUrl != null) && (!rootUrl.equals("")))||((hd_prefix != null) && (!hd_prefix.equals("")) && (hd_rootUrl != null) && (!hd_rootUrl.equals(""))))) {

            PrefixRow pr = new PrefixRow(imagepath, timestamp, rootUrl, prefix, hd_rootUrl, hd_prefix, width, height);

			// With AppConfig.flagE set, the same row object is appended twenty times in all.
			if (AppConfig.flagE)
				for (int i=0; i<19; i++)
					table.add(pr);

			table.add(pr);

	        AppUtils.logDebug("PrefixTable", "load prefix " + prefix + " imagepath " + imagepath);

            return true;
        }

        AppUtils.logDebug("PrefixTable", "load prefix  " + prefix + " imagepath " + imagepath + " failed miserably!");

        return false;
    }

    /**
     * addRowIfChanged uses this to skip a repeated add for the same image.
     */
    private PrefixRow lastRow() {
        if (getRows().size() > 0) {
            return rows.get(rows.size() - 1);
        }
        else return null;
    }


    /**
     * Runs under the instance monitor through addRowIfChanged. Any existing row for the path is
     * removed first without saving, so the new row replaces it at the end of the list.
     */
    private void addPrefix(long timestamp, String imagepath, String prefix, String rootUrl,  String hd_prefix, String hd_rootUrl, String width, String height) {
        removeRowIfEmpty(imagepath, false);

        // Trimming happens when the table holds exactly 100 rows: deleteLessUsed leaves 10, and
        // the new row makes 11.
        if (rows.size() == 100){

            deleteLessUsed();

        }

        AppUtils.logDebug("PrefixTable", "Utils table size " + rows.size() + " PREFIX_CAPACITY 100");

        AppUtils.setLoggingEnabled(rows.size() < 100);

        AppUtils.logDebug("PrefixTable", "Add prefix row: imagepath " + imagepath + " prefix " + prefix + " root_url " + rootUrl + " hd_prefix " + hd_prefix + " hd_root_url " + hd_rootUrl);

        // When addRow rejects the entry, nothing is saved here.
        if (addRow(rows, imagepath, timestamp, rootUrl, prefix, hd_rootUrl, hd_prefix, width, height)) {
            saveTable();
        }

        dumpTable();

    }

    /**
     * Removes from the head, where the oldest rows sit; integer division rounds down, so 100 rows
     * lose 90 and 5 rows lose 4.
     */
    private void deleteLessUsed() {

        int rowsSize = rows.size();

        if (rowsSize == 0){
            return;
        }

        // drops the oldest 90% of the rows
        int deleteRows = rowsSize * 90 / 100;

        AppUtils.logDebug("PrefixTable", "deleteLessUsedPrefix: " + deleteRows);

        for (int i=0; i<deleteRows; i++){

            AppUtils.logDebug("PrefixTable", "deleteLessUsedPrefix prefix("+ i + "): " + rows.get(0).prefix);
            rows.remove(0);

        }

    }

	/**
	 * Returns true whenever a current row was found, even when it stays in the table, and false
	 * otherwise.
	 */
	private synchronized boolean removeRow(String imagepath, boolean mdFile, boolean removeEmpty, boolean saveTable) {

		int index = indexOfImage(imagepath);

		PrefixRow pr = getRow(index);

		if ((pr != null)) {

            if (mdFile) {
                pr.hdPrefix = "";
                pr.hdRootUrl = "";
            }
            else {
                pr.prefix = "";
                pr.rootUrl = "";
            }

            // the row goes when all of its urls are cleared, and always when removeEmpty is set
			if ((((pr.hdPrefix == null) || (pr.hdPrefix.equals(""))) && ((pr.hdRootUrl == null) || (pr.hdRootUrl.equals(""))) && ((pr.prefix == null) || (pr.prefix.equals(""))) && ((pr.rootUrl == null) || (pr.rootUrl.equals("")))) || removeEmpty) {

                // index is still valid here because indexOfImage ran under the same monitor and
                // nothing has changed the list since.
                rows.remove(index);

                AppUtils.logDebug("PrefixTable", "delete prefix row: imagepath " + pr.imagePath + " prefix " + pr.prefix + " root_url " + pr.rootUrl + " hd_prefix " + pr.hdPrefix + " hd_root_url " + pr.hdRootUrl);

            }

            if (saveTable)
				saveTable();

			return true;

		} else {
			AppUtils.logDebug("PrefixTable", "Prefix row not found");

		}

		return false;
	}

    /**
     * Empty or malformed input gives an empty table. Missing keys fall back to 0 or an empty
     * string through optLong and optString, so such rows fail addRow and are dropped. The stored
     * timestamp is kept as read, and indexOfImage compares it with the file later.
     */
    private LinkedList<PrefixRow> parseTable(String entry) {

        JSONArray payload = null;

        LinkedList<PrefixRow> table = newList();

        try {
            payload = new JSONArray(entry);
        } catch (Exception e) {
            AppUtils.logError("PrefixTable", "Error parsing input row_prefix json");
            AppUtils.logException(e);
        }

        if (payload != null) {
            for (int i = 0; i < payload.length(); i++) {

                JSONObject row = null;
                try {
                    row = payload.getJSONObject(i);
                } catch (JSONException e) {
                    AppUtils.logException(e);
                    AppUtils.logError("PrefixTable", "Error parsing input row_prefix json");
                }

                if (row != null) {

                    long last_modified = row.optLong("last_modified");
                    String imagepath = row.optString("image_path");
                    String prefix = row.optString("prefix");
                    String root_url = row.optString("root_url");
                    String hd_prefix = row.optString("hd_prefix");
                    String hd_root_url = row.optString("hd_root_url");
                    String width = row.optString("width");
                    String height = row.optString("height");

                    AppUtils.logDebug("PrefixTable", "row found: imagepath " + imagepath + " prefix " + prefix + " root_url " + root_url + " hd_prefix " + hd_prefix + " hd_root_url " + hd_root_url + " width " + width + " height " + height);

                    addRow(table, imagepath, last_modified, root_url, prefix, hd_root_url, hd_prefix, width, height);

                }

            }
        }
        return table;
    }

    /**
     * Lookups made before the background load finishes see only the rows added since.
     */
    public PrefixTable(Context context) {

        this.context = context;

        loadTable();

    }

    /**
     * Stores the application context rather than the one passed in.
     */
    public static PrefixTable getInstance(Context context){

        if (instance == null){

            instance = new PrefixTable(context.getApplicationContext());

        }
        return instance;
    }

    public void checkFile(final String imagepath, final String file_name, final boolean mdFile) {
        checkFileWithVideo(imagepath, file_name, mdFile, false);
    }


    /**
     * Videos are checked as mp4, everything else as jpg.
     */
    public void checkFileWithVideo(final String imagepath, final String file_name, final boolean mdFile, final boolean isVideo) {
        String extension = "jpg";
        if (isVideo) extension = "mp4";

        checkFileAsync(imagepath, file_name, mdFile, extension);
    }

    private void checkFileAsync(final String imagepath, final String file_name, final boolean mdFile, final String extension) {
        // Runs on a new thread because parseSize makes a network request.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                PrefixTable.PrefixRow row = getRowByImage(imagepath);

                AppUtils.logDebug("PrefixTable", "prefix_row: " + row);

                // Without a current row for the image there is nothing to check or clear.
                if (row == null) return;

                String prefix = row.prefix;
                String root_url = row.rootUrl;

                if (mdFile) {
                    prefix = row.hdPrefix;
                    root_url = row.hdRootUrl;
                }

                // Both halves of the chosen pair must be set to build the url.
                if (root_url == null || root_url.equals("") || prefix == null || prefix.equals("")) {
                    return;
                }

                // Example: root url R, file name a, prefix p and extension jpg give
                // R/main/check_file/1?file=a_p.jpg.
                String prefix_url = root_url + "/main/check_file/1?file=" + file_name + "_" + prefix + "." + extension;

                int parse_response = parseSize(prefix_url);

                AppUtils.logDebug("PrefixTable", "prefix url: " + prefix_url);

                AppUtils.logDebug("PrefixTable", "size: " + parse_response);

                // Only the pair that was checked is cleared; the row disappears only if the other
                // pair is empty too.
                if ((parse_response == -1) || (AppConfig.flagF)) {
                    clearRowUrls(imagepath, mdFile);
                }
            }
        });
        t.start();
    }

	/**
	 * Saves an empty array, so the next load also starts empty.
	 */
	public void reset() {

		resetRows();

		saveTable();

	}

	/**
	 * Goes through getInstance, so a first call here also creates the instance and starts its
	 * load.
	 */
	public static void clear(Context context) {
        PrefixTable.getInstance(context).reset();
    }

    /**
     * Inner class, so creating one needs a PrefixTable instance; its public fields are changed in
     * place by removeRow.
     */
    public class PrefixRow {
        public long lastModified = 0;
        public String imagePath = "";
        public String hdPrefix = "";
        public String hdRootUrl = "";
        public String prefix = "";
        public String rootUrl = "";

		public String width = "";
		public String height = "";

        public PrefixRow() {

        }

        /**
         * Null arguments leave a field at its empty-string default, so the string fields stay
         * non-null.
         */
        public PrefixRow(String image_path, long lastModified, String root_url, String prefix, String hd_root_url, String hd_prefix) {

            if (image_path != null) imagePath = image_path;
            if (root_url != null) rootUrl = root_url;
            if (prefix != null) this.prefix = prefix;
            if (hd_root_url != null) hdRootUrl = hd_root_url;
            if (hd_prefix != null) hdPrefix = hd_prefix;

            this.lastModified = lastModified;
        }

		public PrefixRow(String image_path, long lastModified, String root_url, String prefix, String hd_root_url, String hd_prefix, String width, String height) {

			this(image_path, lastModified, root_url, prefix, hd_root_url, hd_prefix);

			if (width != null) this.width = width;
			if (height != null) this.height = height;

		}

    }

    /**
     * Adds when the table is empty, when the newest row is for another image, or always when check
     * is true. A timestamp of 0 or less is taken from the file instead; a missing file gives 0
     * from File.lastModified, which addRow then rejects.
     */
    public synchronized void addRowIfChanged(String imagepath, PrefixRow prefixRow, boolean check) {
        if (((lastRow() != null)?(!lastRow().imagePath.equals(imagepath)):true)||check) {

            long timestamp = prefixRow.lastModified;

            if (timestamp <= 0) {
                File f = new File(imagepath);
                timestamp = f.lastModified();
            }

            addPrefix(timestamp, imagepath, prefixRow.prefix, prefixRow.rootUrl, prefixRow.hdPrefix, prefixRow.hdRootUrl, prefixRow.width, prefixRow.height);
        }
    }
}
