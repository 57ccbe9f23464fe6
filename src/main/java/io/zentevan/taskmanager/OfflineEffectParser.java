/*
 * Parses an effect's JSON on a new thread and delivers the result to an EffectCallback on the UI
 * thread. parseAsync starts a thread that runs parseOffline. parseOffline deserializes with Gson,
 * using ParamDeserializer for each OfflineEffect.Param, then asks handleOnline whether the effect
 * must be handled as online. If it must, the callback gets null; otherwise it gets the parsed
 * effect. A JSON parse error also goes through handleOnline with a null effect, which counts as
 * online. With a null activity, no callback is made.
 */
package io.zentevan.taskmanager;

import android.app.Activity;
import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import app.resources2.EffectCallback;
import app.util.AppUtils;

public class OfflineEffectParser {
    /**
     * An effect counts as online by default, which covers a null effect and a missing or empty
     * lua_ver or cv_ver. When both versions are present, an app whose package name lacks the fixed
     * prefix treats the effect as offline. Otherwise the effect is online only if script_lua is
     * null or empty. For example, lua_ver "1", cv_ver "2" and script_lua "" give online under the
     * prefix and offline elsewhere.
     */
    private boolean isOnlineEffect(Context context, OfflineEffect effect) {
        boolean result = true;
        if (effect != null && effect.lua_ver != null && !effect.lua_ver.equals("") && effect.cv_ver != null && !effect.cv_ver.equals("")) {
            boolean hasPackagePrefix = context.getPackageName().startsWith("com.zalrotix");
            if (!hasPackagePrefix) {
                return false;
            } else {
                result = effect.script_lua == null || effect.script_lua.equals("");
            }
        }

        return result;
    }

    private void parseOffline(final Activity activity, String effectStr, final EffectCallback callback) {
        AppUtils.logSilent("OfflineParser", "json string " + effectStr);
        final OfflineEffect oe;

        // IDENTITY naming maps JSON keys such as lua_ver directly onto fields of the same name.
        GsonBuilder gsonBuilder = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        gsonBuilder.registerTypeAdapter(OfflineEffect.Param.class, new ParamDeserializer());
        Gson gsonLocal = gsonBuilder.create();

        // getEffectClass is public and can be overridden. Whatever class it returns must be
        // assignable to OfflineEffect, or the cast below fails.
        Class effectClass = getEffectClass();

        try {
            oe = (OfflineEffect) gsonLocal.fromJson(effectStr, effectClass);
        } catch (JsonParseException e) {
            AppUtils.logException(e);
            handleOnline(activity, null, callback);
            return;
        }
        // Gson returns null for empty input, so oe may be null here, and handleOnline then treats
        // it as online.
        if (oe != null) {
            AppUtils.logDebug("OfflineParser", "oe.lua_ver:" + oe.lua_ver);
            AppUtils.logDebug("OfflineParser", "oe.cv_ver:" + oe.cv_ver);
            AppUtils.logDebug("OfflineParser", "oe.script_lua:" + oe.script_lua);
        }

        // A true result means the callback is already queued with null, so returning here stops a
        // second delivery.
        if (handleOnline(activity, oe, callback)) {
            return;
        }

        // The pretty-printed JSON is built only for the debug log. An OutOfMemoryError while
        // building it is caught, so the parsed effect is still delivered.
        try {
            GsonBuilder gsonBuilder1 = new GsonBuilder();
            gsonBuilder1 = gsonBuilder1.setPrettyPrinting();
            Gson localGson = gsonBuilder1.create();
            String offlineJson = localGson.toJson(oe, OfflineEffect.class);

            AppUtils.logDebug("OfflineParser", "offline effect " + oe);
            AppUtils.logDebug("OfflineParser", "deserialized " + offlineJson);
        } catch (OutOfMemoryError e) {
            AppUtils.logException(e);
        }

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.apply(oe);
                }
            });
        }
    }

    public void parseAsync(final Activity activity, final String statusString, final EffectCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                parseOffline(activity, statusString, callback);
            }
        });
        thread.start();
    }

    /**
     * Returns true only for an online effect with a non-null activity. In that case the callback
     * is posted to the UI thread with null, and an IllegalArgumentException it throws is logged,
     * not rethrown.
     */
    protected boolean handleOnline(final Activity activity, final OfflineEffect newEffect, final EffectCallback callback) {
        if (!isOnlineEffect(activity, newEffect)) {
            return false;
        }

        AppUtils.logDebug("OfflineParser", "specificSetup Online");

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.apply(null);
                    } catch (IllegalArgumentException e) {
                        AppUtils.logError("OfflineParser", "IllegalArgumentException: " + e);
                    }
                }
            });
            return true;
        }
        return false;
    }

    public Class getEffectClass() {
        return OfflineEffect.class;
    }

    /**
     * Builds each Param by hand so the range can have a different type depending on "type". The
     * final constructor argument is always false.
     */
    private class ParamDeserializer implements JsonDeserializer<OfflineEffect.Param> {

        @Override
        public OfflineEffect.Param deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jobj = json.getAsJsonObject();
            String type = jobj.get("type").getAsString();
            JsonElement cvverEl = jobj.get("cv_ver");
            AppUtils.logDebug("OfflineParser", "deserialize: cv_ver " + jobj.get("cv_ver"));

            // cvver stays null when the object has no "cv_ver" key.
            String cvver = cvverEl != null ? cvverEl.getAsString() : null;
            AppUtils.logDebug("OfflineParser", "deserialize: cv_ver parsed " + cvver);

            String paramId = context.deserialize(jobj.get("paramId"), String.class);
            String name = context.deserialize(jobj.get("name"), String.class);
            String description = context.deserialize(jobj.get("description"), String.class);
            // A TypeToken is needed because a class literal cannot carry the String-to-String type
            // arguments of the map.
            Type type2 = new TypeToken<Map<String, String>>() {
            }.getType();
            Map values = context.deserialize(jobj.get("values"), type2);
            String display = context.deserialize(jobj.get("display"), String.class);
            String gesture = context.deserialize(jobj.get("gesture"), String.class);
            // "enum" is tested before any range check, so an enum's range is always read as a
            // RangeEnum.
            if (type.equals("enum")) {
                AppUtils.logDebug("OfflineParser", "parsing range enum " + jobj.get("range"));
                OfflineEffect.Param.RangeEnum rangeEnum = context.deserialize(jobj.get("range"),
                        OfflineEffect.Param.RangeEnum.class);
                AppUtils.logDebug("OfflineParser", "rangeenum " + rangeEnum);
                OfflineEffect.Param param = new OfflineEffect.Param(paramId, name, type, cvver, description,
                        values, display, gesture, rangeEnum, false);

                return param;
            } else if (jobj.get("range") != null) {
                AppUtils.logDebug("OfflineParser", "parsing range " + jobj.get("range"));
                OfflineEffect.Param.Range range = context.deserialize(jobj.get("range"),
                        OfflineEffect.Param.Range.class);
                AppUtils.logDebug("OfflineParser", "range " + range.toString());
                OfflineEffect.Param param = new OfflineEffect.Param(paramId, name, type, cvver, description,
                        values, display, gesture, range, false);

                return param;
            } else {
                // A param with no range gets a Range of five empty strings, so the range passed on
                // is never absent.
                OfflineEffect.Param.Range range = new OfflineEffect.Param.Range("", "", "", "", "");
                OfflineEffect.Param param = new OfflineEffect.Param(paramId, name, type, cvver, description,
                        values, display, gesture, range, false);
                return param;
            }

        }
    }
}
