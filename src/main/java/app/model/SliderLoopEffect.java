/*
 * Turns a slider loop template's JSON object into a model with a hole count, a frame stop string,
 * intro and loop frame counts, a default title preset and a purchased flag. Unlike the other
 * parsers, fromJson requires the effid key and takes no free flag. For pixslider effects it asks
 * PurchaseUtils whether the effect is owned, and an owned effect is never locked. Thumbnails
 * always come from the app's base URL through previewFileNameDefault.
 */
package app.model;

import android.content.Context;

import app.effects.SearchUtils;

import app.util.AppUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.PurchaseUtils;

public class SliderLoopEffect extends BaseEffect {

    public int holes;
    public String frameStop;
    public int introFrames;
    public int loopFrames;
    public String defaultTitlePreset;
    public boolean purchased;

    public SliderLoopEffect(int appicon_res, int effid, String name, String description, String thumbnail_url, boolean locked, boolean purchased, boolean news, int holes, String frameStop, int introFrames, int loopFrames, String defaultTitlePreset) {
        super(appicon_res, effid, name, description, thumbnail_url, locked, news);
        this.holes = holes;
        this.frameStop = frameStop;
        this.introFrames = introFrames;
        this.loopFrames = loopFrames;
        this.defaultTitlePreset = defaultTitlePreset;
        this.purchased = purchased;
    }

    public static SliderLoopEffect fromJson(Context context, JSONObject e) {
        int effid;
        int nholes = 0;
        int introFrames = 0;
        int loopFrames = 0;
        try {
            // getString throws JSONException when effid is missing. That case and a non-numeric
            // value are caught below and return null, as does zero.
            effid = Integer.parseInt(e.getString("effid"));
            if (effid == 0)
                return null;

            // The three counts parse in order, so the first bad value sets itself and every later
            // count to 0 while earlier counts keep their numbers. E.g. holes "3" with intro_frames
            // "x" gives 3, 0, 0.
            try{
                nholes = Integer.parseInt(e.optString("holes"));
                introFrames =  Integer.parseInt(e.optString("intro_frames"));
                loopFrames =  Integer.parseInt(e.optString("loop_frames"));
            }
            catch (NumberFormatException nex){
                  AppUtils.logException(nex);
            }



        } catch (NumberFormatException | JSONException ex) {
            return null;
        }

        String title = e.optString("title");
        String frame_stop = e.optString("frame_stop");
        String default_title_preset = e.optString("default_title_preset");

        // pixslider stays the app name only when getString throws, for example when the app key is
        // absent.
        String appname = "pixslider";
        try {
            appname = e.getString("app");
        } catch (JSONException ignored) {
        }

        int appicon_res = 0;
        String thumbnail_url;
        boolean purchased = false;
        boolean locked = false;

        // For pixslider, an owned effect is marked purchased and stays unlocked. An unowned one
        // locks unless its tag contains "free" in any case.
        if (appname.equals("pixslider")) {
            if (isPurchased(context, effid)) {
                purchased = true;
            } else {
                String tag = e.optString("tag");
                locked = !tag.toLowerCase(Locale.US).contains("free");
            }
        } else {
            try {
                // Effects from other apps are neither purchased nor locked and only get an icon
                // resource; a failed lookup leaves 0.
                appicon_res = SearchUtils.iconFor(appname);
            } catch (Exception ex) {
                AppUtils.logException(ex);
            }
        }


        String baseurl = "";
        try {
            // If the base URL lookup throws, the preview name is built with an empty base.
            baseurl = SearchUtils.baseUrlFor(context, appname);
        } catch (Exception exe) {
            AppUtils.logException(exe);
        }

        thumbnail_url = locked ?
                SearchUtils.previewFileNameDefault(appname, baseurl, Integer.toString(effid), "_locked") :
                SearchUtils.previewFileNameDefault(appname, baseurl, Integer.toString(effid), "");

        return new SliderLoopEffect(appicon_res, effid, title, "", thumbnail_url, locked, purchased, false, nholes, frame_stop, introFrames, loopFrames, default_title_preset);
    }

    /**
     * Checks ownership by the id's decimal string, e.g. 42 is looked up as "42".
     */
    public static boolean isPurchased(Context context, int id) {
        return PurchaseUtils.isPurchased(context, Integer.toString(id));
    }

    @Override
    public String toString() {
        // Only holes follows a line break; the later fields are appended directly after one
        // another with no separator.
        return "SliderLoop() " +
                "\nholes: " + holes +
                "frame_stop: " + frameStop +
                "intro_frames: " + introFrames +
                "loop_frames: " + loopFrames +
                "default_title_preset: " + defaultTitlePreset +
                "purchased: " + purchased;
    }

}
