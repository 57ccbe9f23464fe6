/*
 * Fetches a JSON list of news items from the API server and shows a dialog for each unseen item.
 * checkNews stores the context, reads the last seen id from the default preferences and starts a
 * NewsLoadTask. On a worker thread the task downloads through XmlLoader with a one-day cache and
 * parses the "data" array into NewsItem objects, keeping those whose target matches this app. On
 * the main thread it shows dialogs for items that are newer and not expired, then saves the
 * highest id. context, lastReadId and prefsEditor are instance state set by checkNews and read by
 * the task.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import app.net.ServerSelector;
import app.net.XmlLoader;
import app.resources.StringResources;
import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsChecker {
    private Context context;
    private int lastReadId;
    private SharedPreferences.Editor prefsEditor;

    /**
     * doInBackground runs on a worker thread, and onPostExecute runs processNews on the UI thread,
     * where dialogs can be shown.
     */
    private class NewsLoadTask extends AsyncTask {

        private boolean matchesTarget(String target) {
            StringTokenizer tokenizer = new StringTokenizer(target, ",");
            String packageName = context.getString(StringResources.package_name);
            String suffix = packageName.substring(packageName.lastIndexOf('.') + 1);

            while (tokenizer.hasMoreElements()) {
                String targetPart = (String) tokenizer.nextElement();
                if (targetPart.equals("all") || targetPart.equals("android") || targetPart.equals(suffix + "@android")) {
                    return true;
                }
            }

            return false;
        }

        /**
         * @param latestVersion String Latest version of the app
         * @return boolean If newer version is available
         */
        private boolean isNewerVersion(String latestVersion) {
            Float latest, anterior;
            try {
                latest = AppUtils.parseVersion(latestVersion);
                PackageInfo pInfo;

                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                String version = pInfo.versionName;
                anterior = AppUtils.parseVersion(version);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup or a version parse fails, both values become 0, so latest
                // > anterior is false and no update dialog appears.
                latest = 0.0F;
                anterior = 0.0F;
                AppUtils.logException(e);
            } catch (NumberFormatException e) {
                latest = 0.0F;
                anterior = 0.0F;
                AppUtils.logException(e);
            }

            // The comparison is strict, so an equal version does not count as newer.
            return latest > anterior;
        }

        /**
         * created_at is parsed as dd/MM/yy, and an item stays valid until seven days after that
         * date. A string that cannot be parsed, including an empty one, counts as expired.
         */
        private boolean isExpired(String date) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.US);
                Date d = sdf.parse(date);
                Date currentDate = new Date();

                Calendar c = Calendar.getInstance();
                c.setTime(d);
                c.add(Calendar.DATE, 7);

                Date expiredDate = c.getTime();

                // A result of compareTo >= 0 means the cutoff is now or later, so the item has not
                // expired yet.
                if(expiredDate.compareTo(currentDate) >= 0) {
                    return false;
                }
            } catch (ParseException e){
                AppUtils.logException(e);
            }

            return true;

        }

        private void showNews(NewsItem newsItem) {
            // newsId must parse as an int.
            int idNews = Integer.parseInt(newsItem.newsId);

            // Only ids above the stored last-read id are shown, which stops an item from appearing
            // again on later checks.
            if (idNews > lastReadId) {
                if (!isExpired(newsItem.createdAt) && matchesTarget(newsItem.target)) {
                    // type_message selects the dialog. "update" offers the store link only when
                    // extra holds a newer version, "info" gives OK and Cancel, and any other value
                    // gives a single neutral OK button.
                    if (newsItem.type.equals("update")) {
                        if (isNewerVersion(newsItem.extra)) {
                            showMarketDialog(newsItem.title, newsItem.message, newsItem.followUrl);
                        }
                    } else if (newsItem.type.equals("info")) {
                        showConfirmDialog(newsItem.title, newsItem.message, newsItem.followUrl);
                    } else {
                        showNeutralDialog(newsItem.title, newsItem.message, newsItem.followUrl);
                    }
                }
            }

        }

        /**
         * Only urls[0] is read.
         */
        protected List loadNews(String... urls) {
            List<NewsItem> news = new LinkedList<>();
            // cache validity: one day in milliseconds
            Long validTime = 86400000L;
            XmlLoader loader = new XmlLoader(context);
            String data = loader.getXml(urls[0], validTime);
            // Null or empty data produces an empty list.
            if (data != null && !data.equals("")) {
                try {
                    JSONObject jOb = AppUtils.parseJsonOrThrow(data);
                    JSONArray jsonArray = jOb.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each item has its own try block, so an item without "id" is logged and
                        // skipped while the rest still load. The other fields use optString and
                        // default to empty strings.
                        try {
                            String id = jsonArray.getJSONObject(i).getString("id");
                            String createdAt = jsonArray.getJSONObject(i).optString("created_at");
                            String typeMessage = jsonArray.getJSONObject(i).optString("type_message");
                            String title = jsonArray.getJSONObject(i).optString("title");
                            String message = jsonArray.getJSONObject(i).optString("message");
                            String followUrl = jsonArray.getJSONObject(i).optString("follow_url");
                            String target = jsonArray.getJSONObject(i).optString("target");
                            String other = jsonArray.getJSONObject(i).optString("other");

                            if (matchesTarget(target)) {
                                news.add(new NewsItem(id, createdAt, typeMessage, title, message, followUrl, target, other));
                            }

                        } catch (JSONException e) {
                            AppUtils.logError("json", "JSON ERROR");
                            AppUtils.logException(e);
                        }
                    }
                } catch (JSONException e) {
                    AppUtils.logError("OtherApps", "JSONException");
                    AppUtils.logException(e);
                }
            }
            return news;
        }

        protected void processNews(List news) {

            // max_id starts at 0, so an empty list leaves the stored id unchanged.
            int max_id = 0;

            for (Object newItem : news) {
                // The highest id is recorded even for items that were not shown, for example
                // because they expired or the version was not newer, so they are not offered
                // again.
                max_id = Math.max(Integer.parseInt(((NewsItem)newItem).newsId), max_id);
                showNews((NewsItem)newItem);
            }

            // The stored id is only ever raised, never lowered.
            if (max_id > lastReadId) {
                prefsEditor.putInt("lastReadedNew", max_id);
                prefsEditor.apply();
            }

        }
        @Override
        protected Object doInBackground(Object[] params) {
            return loadNews((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            processNews((List) result);
        }
    }

    /**
     * A plain holder for one news item. extra carries the JSON "other" field, which isNewerVersion
     * reads as a version string for update items.
     */
    private class NewsItem {
        String newsId;
        String createdAt;
        String type;
        String title;
        String message;
        String followUrl;
        String target;
        String extra;

        public NewsItem(String id, String createdAt, String type, String title, String message, String url, String target, String extra) {
            this.newsId = id;
            this.createdAt = createdAt;
            this.type = type;
            this.title = title;
            this.message = message;
            this.followUrl = url;
            this.target = target;
            this.extra = extra;
        }
    }

    private class UrlClickListener implements DialogInterface.OnClickListener {
        String url;

        public UrlClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent in = new Intent(Intent.ACTION_VIEW);

            // With a null or empty url the button does nothing beyond the dialog's own dismissal.
            if (url != null && !url.equals("")) {
                in.setData(Uri.parse(url));
                context.startActivity(in);
            }

        }
    }

    private void showNeutralDialog(String title, String message, String followUrl) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);

        dialog.setNeutralButton(context.getString(StringResources.ok_normal), new UrlClickListener(followUrl));

        final AlertDialog alert = dialog.create();
        alert.show();

    }

    private void showConfirmDialog(String title, String message, String followUrl) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);

        dialog.setPositiveButton(context.getString(StringResources.ok_normal), new UrlClickListener(followUrl));
        dialog.setNegativeButton(context.getString(StringResources.cancel), null);


        final AlertDialog alert = dialog.create();
        alert.show();
    }

    private void showMarketDialog(String title, String message, String followUrl) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(message);

        dialog.setPositiveButton("Google Play", new UrlClickListener(followUrl));
        dialog.setNegativeButton(context.getString(StringResources.cancel), null);

        final AlertDialog alert = dialog.create();
        alert.show();

    }

    /**
     * The context is stored for the task, which uses it to build dialogs when the results arrive.
     */
    public void checkNews(Context context){
        this.context = context;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        prefsEditor = prefs.edit();

        lastReadId = prefs.getInt("lastReadedNew", 0);
        AppUtils.logDebug("News","last news id " + lastReadId);

        String locale = AppUtils.getLanguageCode(context);
        // The app's language code is passed as the lang query parameter.
        String followUrl = ServerSelector.getApiServer(context) + "/json/news/1?lang=" + locale;
        NewsLoadTask task = new NewsLoadTask();
        task.execute(new String[]{followUrl});
    }

}
