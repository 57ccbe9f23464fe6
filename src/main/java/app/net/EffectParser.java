package app.net;

import android.app.Activity;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

/**
 * Loads one effect's JSON ({"data":[{...}]}, as get_effect answers) and hands the effect to the
 * screen on the UI thread: load(url, view) names it, execute() fetches it. Screens override
 * onEffectItem, or openItem (which onEffectItem calls by default), and optionally onParseStart
 * and onFinished.
 */
public abstract class EffectParser {
    protected final Activity activity;
    private String url;
    private View view;

    public EffectParser(Activity activity) {
        this.activity = activity;
    }

    public void load(String url, View view) {
        this.url = url;
        this.view = view;
    }

    public void execute() {
        final String requestUrl = url;
        final View anchor = view;
        onParseStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject item = null;
                try {
                    JSONArray data = new JSONObject(HttpUtils.getText(requestUrl)).getJSONArray("data");
                    if (data.length() > 0) item = data.getJSONObject(0);
                } catch (Exception e) {
                    AppUtils.logErrorWithThrowable("EffectParser", "No effect from " + requestUrl, e);
                }
                final JSONObject effect = item;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (effect != null) onEffectItem(effect, anchor);
                        onFinished();
                    }
                });
            }
        }).start();
    }

    /** The effect's JSON; opens it through openItem unless overridden. */
    public void onEffectItem(JSONObject json, View view) {
        openItem(json, view);
    }

    public void openItem(JSONObject json, View view) {
    }

    public void onParseStart() {
    }

    public void onFinished() {
    }
}
