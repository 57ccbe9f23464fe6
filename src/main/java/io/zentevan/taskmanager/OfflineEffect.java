/*
 * Models an effect description whose fields map to JSON keys through Gson's SerializedName, and
 * turns it into a ParamList for rendering. generateParams adds each source as a user photo. It
 * adds the effect folder path. It picks a per-size resource map through getSizeName and
 * getResourcesBySizeName, then converts each Param by its type. replaceValues and getParamsValues
 * move parameter values in and out keyed by paramId, while addMask and setUserPhotoPath edit
 * sources in place. clone copies params and sources so those edits stay local. effect_folder is
 * not set by the constructor and must be assigned before generateParams whenever resources are
 * present.
 */
package io.zentevan.taskmanager;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import app.effects.Favorites;

import app.io.FileSaver;

import app.util.AppConfig;

import app.util.AppUtils;

import io.zentevan.ipvm.ParamList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class OfflineEffect implements Cloneable {
    private static final String TAG = "OfflineEffect";

    @SerializedName("output_resolutions")
    public final String[] output_resolutions;
    /**
     * generateParams checks only whether this map is empty, to decide whether the "path" parameter
     * is added.
     */
    @SerializedName("resources")
    public final Map<String, String> resources;
    /**
     * This map and the other three per-size maps are returned by getResourcesBySizeName. Their
     * values are paths, and only the part after the last '/' is kept and resolved under
     * effect_folder.
     */
    @SerializedName("resources_ssd")
    public final Map<String, String> resources_ssd;
    @SerializedName("resources_sd")
    public final Map<String, String> resources_sd;
    @SerializedName("resources_md")
    public final Map<String, String> resources_md;
    @SerializedName("resources_hd")
    public final Map<String, String> resources_hd;
    @SerializedName("O_estimation")
    public final O_estimation o_estimation;
    /**
     * Keyed by photo id. It is not final because clone replaces it with a fresh map of copied
     * Source objects.
     */
    @SerializedName("sources")
    public Map<String, Source> sources;
    @SerializedName("destinations")
    public final String destinations;
    @SerializedName("script_lua")
    public final String script_lua;
    @SerializedName("groups")
    public final Group[] groups;

    /**
     * Not final so that clone can install a copied array.
     */
    @SerializedName("params")
    public Param[] params;

    /**
     * Must point at the effect's files before generateParams runs, because that method
     * dereferences it when resources are present.
     */
    @SerializedName("effect_folder")
    public File effect_folder;

    @SerializedName("cv_ver")
    public final String cv_ver;

    @SerializedName("lua_ver")
    public final String lua_ver;

    /**
     * These four names are the only values getSizeName returns and the only ones
     * getResourcesBySizeName maps to a resource map.
     */
    public final static String SSD_SIZE = "ssd";
    public final static String SD_SIZE = "sd";
    public final static String MD_SIZE = "md";
    public final static String HD_SIZE = "hd";

    public OfflineEffect(String cv_ver, String lua_ver, String[] output_resolutions, Map<String, String> resources, Map<String, String> resources_ssd,
                         Map<String, String> resources_sd, Map<String, String> resources_md, Map<String, String> resources_hd,
                         O_estimation o_estimation, Map<String, Source> sources, String destinations, String script_lua, Group[] groups,
                         Param[] params) {
        this.cv_ver = cv_ver;
        this.lua_ver = lua_ver;
        this.output_resolutions = output_resolutions;
        this.resources = resources;
        this.resources_ssd = resources_ssd;
        this.resources_sd = resources_sd;
        this.resources_md = resources_md;
        this.resources_hd = resources_hd;
        this.o_estimation = o_estimation;
        this.sources = sources;
        this.destinations = destinations;
        this.script_lua = script_lua;
        this.groups = groups;
        this.params = params;
    }

    public static final class O_estimation {
        @SerializedName("space")
        public final String space;
        @SerializedName("time")
        public final String time;

        public O_estimation(String space, String time) {
            this.space = space;
            this.time = time;
        }
    }

    /**
     * src and mask are mutable so that setUserPhotoPath and addMask can change them; hasMask stays
     * as deserialized.
     */
    public static final class Source {
        @SerializedName("Src")
        public String src;
        @SerializedName("Mask")
        public String mask;
        @SerializedName("HasMask")
        public final String hasMask;

        public Source(String src, String mask, String hasMask) {
            this.src = src;
            this.mask = mask;
            this.hasMask = hasMask;
        }
    }

    public static final class Group {
        @SerializedName("header")
        public String header;
        @SerializedName("footer")
        public String footer;
        @SerializedName("params")
        public int params[];

        public Group(String header, String footer, int[] params) {
            this.header = header;
            this.footer = footer;
            this.params = params;
        }
    }

    /**
     * value holds the current setting as a string. The constructors fill it from getDefault, and
     * replaceValues or clone overwrite it later; its format depends on type.
     */
    public static final class Param {
        @SerializedName("paramId")
        public String paramId;
        @SerializedName("name")
        public String name;
        @SerializedName("type")
        public String type;
        /**
         * Private, yet copyParam still reads it directly, because an enclosing class may access
         * private members of its nested classes.
         */
        @SerializedName("cv_ver")
        private String cv_ver;
        @SerializedName("description")
        public String description;
        @SerializedName("values")
        public Map<String, String> values;
        @SerializedName("display")
        public String display;
        @SerializedName("gesture")
        public String gesture;
        @SerializedName("range")
        public Range range;
        @SerializedName("value")
        public String value;
        @SerializedName("disabled")
        public boolean disabled;
        @SerializedName("rangeEnum")
        public RangeEnum rangeEnum;

        /**
         * Variant taking a Range, which leaves rangeEnum null. type must be non-null, because
         * getDefault calls type.equals.
         */
        public Param(String paramId, String name, String type, String cv_ver, String description, Map<String, String> values, String display,
                     String gesture, Range range, boolean disabled) {
            this.paramId = paramId;
            this.name = name;
            this.type = type;
            this.cv_ver = cv_ver;
            AppUtils.logDebug(TAG, "Param: set cv_ver to " + cv_ver);
            this.description = description;
            this.values = values;
            this.display = display;
            this.gesture = gesture;
            this.range = range;
            // Must stay after type and values are assigned, because getDefault reads both.
            this.value = getDefault();
            this.disabled = disabled;
        }

        public String getCvVer() {
            AppUtils.logDebug(TAG, "getCvVer: " + cv_ver);
            return cv_ver;
        }


        /**
         * Variant taking a RangeEnum, which leaves range null.
         */
        public Param(String paramId, String name, String type, String cv_ver, String description, Map<String, String> values, String display,
                     String gesture, RangeEnum rangeEnum, boolean disabled) {
            this.paramId = paramId;
            this.name = name;
            this.type = type;
            this.cv_ver = cv_ver;
            AppUtils.logDebug(TAG, "Param: set cv_ver to " + cv_ver);
            this.description = description;
            this.values = values;
            this.display = display;
            this.gesture = gesture;
            this.rangeEnum = rangeEnum;
            this.value = getDefault();
            this.disabled = disabled;
        }

        /**
         * Builds the initial value from values according to type. Only the color branch and the
         * final null check test values for null; the position, rect and plain branches read the
         * map directly.
         */
        public String getDefault() {
            if (type.equals(Param.TYPE_COLOR)) {
                String def = "";
                String r = "00";
                String g = "00";
                String b = "00";
                if (this.values != null) {
                    // Components are matched by the first letter of the key, and a later key with
                    // the same letter overwrites an earlier one. Missing components stay "00". For
                    // example, r=255, g=128, b=0 gives "FF8000". A component above 255 formats to
                    // more than two hex digits, and non-numeric text throws NumberFormatException.
                    for (String uuid : this.values.keySet()) {
                        if (uuid.startsWith("r")) {
                            r = "" + String.format("%02X", Integer.parseInt(values.get(uuid)));
                        } else if (uuid.startsWith("g")) {
                            g = "" + String.format("%02X", Integer.parseInt(values.get(uuid)));
                        } else if (uuid.startsWith("b")) {
                            b = "" + String.format("%02X", Integer.parseInt(values.get(uuid)));
                        }

                    }
                }
                def = r + g + b;
                AppUtils.logDebug(TAG, "Color default: " + def);
                return def;


            } else if (type.equals(Param.TYPE_POSITION)) {
                // Takes the first two values in the map's iteration order, so x and y depend on
                // that order. For example, 10 and 20 give "x10y20". Fewer than two values throws
                // NoSuchElementException.
                Iterator<String> valueIter = this.values.values().iterator();
                return "x" + valueIter.next() +
                        "y" + valueIter.next();
            } else if (type.equals(Param.TYPE_RECT)) {
                // Takes the first four values in iteration order. For example, 1, 2, 3 and 4 give
                // "x01y02x13y14".
                Iterator<String> valueIter = this.values.values().iterator();
                return "x0" + valueIter.next() +
                        "y0" + valueIter.next() +
                        "x1" + valueIter.next() +
                        "y1" + valueIter.next();
            } else if (this.values == null) {
                return "";
            } else {
                // Uses the first value in iteration order; an empty map throws
                // NoSuchElementException.
                return this.values.values().iterator().next();
            }
        }

        /**
         * Compared against type in getDefault; generateParams matches the same names with its own
         * string literals.
         */
        public static final String TYPE_COLOR = "color";
        public static final String TYPE_RECT = "rect";
        public static final String TYPE_POSITION = "position";

        /**
         * All bounds are kept as strings. The JSON key "default" maps to defaultt because default
         * is a Java keyword.
         */
        public static final class Range {
            @SerializedName("predef")
            public String predef;
            @SerializedName("min")
            public String min;
            @SerializedName("max")
            public String max;
            @SerializedName("increment")
            public String increment;
            @SerializedName("default")
            public String defaultt;

            public Range(String predef, String min, String max, String increment, String defaultt) {
                this.predef = predef;
                this.min = min;
                this.max = max;
                this.increment = increment;
                this.defaultt = defaultt;
            }
        }

        /**
         * Same shape as Range, except that min and max are lists of strings.
         */
        public static final class RangeEnum {
            @SerializedName("predef")
            public String predef;
            @SerializedName("min")
            public ArrayList<String> min;
            @SerializedName("max")
            public ArrayList<String> max;
            @SerializedName("increment")
            public String increment;
            @SerializedName("default")
            public String defaultt;

            public RangeEnum(String predef, ArrayList<String> min, ArrayList<String> max, String increment, String defaultt) {
                this.predef = predef;
                this.min = min;
                this.max = max;
                this.increment = increment;
                this.defaultt = defaultt;
            }
        }
    }

    /**
     * Returns null for a null or empty name. Favorites resolve under the external files directory
     * and everything else under the cache directory. The directory is created as a side effect.
     */
    public static File getEffectFolder(Context context, String paramvalue) {
        if (paramvalue == null || paramvalue.equals(""))
            return null;
        File fileEffectFolder;
        if (Favorites.isFavorite(paramvalue, context)) {
            fileEffectFolder = new File(AppUtils.getExternalFilesDirectory(context), paramvalue);
        } else {
            fileEffectFolder = new File(AppUtils.getCacheDirectory(context), paramvalue);
        }
        // mkdirs returns false both when the directory already exists and when creation fails. The
        // isDirectory check tells these apart, so only a real failure returns null.
        if (!fileEffectFolder.mkdirs()) {
            if (!fileEffectFolder.isDirectory()) {
                AppUtils.logError(TAG, "Error creating directory " + fileEffectFolder.getAbsolutePath());
                return null;
            }
        }
        AppUtils.logDebug(TAG, "return folder " + fileEffectFolder.getAbsolutePath());
        return fileEffectFolder;
    }

    public static void moveEffectFromCacheToFavs(Context context, String effectFolderName) {
        // srcFolder comes from getEffectFolder, which picks the external favorites-side path once
        // the name is a favorite. The cache copy is therefore the source only while the name is
        // not yet a favorite.
        File destFolder = Favorites.getFavsDirectory(context, effectFolderName);
        File srcFolder = getEffectFolder(context, effectFolderName);
        if (srcFolder == null || destFolder == null)
            AppUtils.logError(TAG, "Folders null");
        else
            FileSaver.copyDirContents(srcFolder, destFolder);
    }

    /**
     * Reverse of moveEffectFromCacheToFavs. The destination comes from getEffectFolder, so it is
     * the cache folder only if the name is no longer a favorite when this runs.
     */
    public static void moveEffectFromFavsToCache(Context context, String effectFolderName) {
        File srcFolder = Favorites.getFavsDirectory(context, effectFolderName);
        File destFolder = getEffectFolder(context, effectFolderName);
        FileSaver.copyDirContents(srcFolder, destFolder);

    }

    /**
     * An unknown name or a null sources map leaves everything unchanged, with nothing reported.
     */
    public void addMask(String paramName, String masktype) {
        AppUtils.logDebug(TAG, "adding mask: " + paramName + " = " + masktype);
        if (sources != null) {
            Source src = sources.get(paramName);
            if (src != null)
                src.mask = masktype;
        }

    }

    /**
     * Needs sources, resources and params to be non-null, and effect_folder to be set when
     * resources are present. It adds entries in this order: user photos, folder path, size
     * resources, fixed parameters, then per-Param values.
     */
    public ParamList generateParams(String quality, boolean full_image, String area_param, int image_size, int split_grid_size) {
        AppUtils.logDebug(TAG, "Generating params");
        ParamList paramlist = new ParamList();

        // Each source is passed with its current src and mask, so setUserPhotoPath and addMask
        // must run before this.
        for (String uuid : sources.keySet()) {
            AppUtils.logDebug(TAG, "Adding userphoto " + uuid + " path " + sources.get(uuid).src + " mask " + sources.get(uuid).mask);
            paramlist.addUserPhoto(uuid, sources.get(uuid).src, sources.get(uuid).mask);
        }
        if (!resources.isEmpty()) {
            // The trailing '/' lets a relative file name be appended directly to the folder path.
            paramlist.addStringParam("path", effect_folder.getAbsolutePath() + "/");
            AppUtils.logDebug(TAG, "Adding path var " + effect_folder.getAbsolutePath());
        }
        AppUtils.logDebug(TAG, "generate params resources, size " + quality + " full_image " + full_image + " area " + area_param + " image_size " + image_size);
        String resources_size = getSizeName(quality, area_param, full_image, image_size);
        // This local shadows the resources field. The name from getSizeName is always one of the
        // four sizes, so the map comes from the matching per-size field.
        Map<String, String> resources = getResourcesBySizeName(resources_size);
        if (resources.size() > 0) {
            paramlist.addStringParam("output_resolution", resources_size);
            for (String res_id : resources.keySet()) {
                String resource = resources.get(res_id);
                // Keeps the text after the last '/', so "res/img/bg.png" becomes "bg.png". A path
                // with no '/' gives lastIndexOf -1, so index 0 and the whole string are used.
                String basename = resource.substring(resource.lastIndexOf('/') + 1);
                paramlist.addResource(res_id, new File(effect_folder, basename).getAbsolutePath());
            }
        }
        paramlist.addStringParam("area_param", area_param);
        // Always 1 here. split_grid_size is added only when it is above 1, so 0 and 1 both leave
        // it out.
        paramlist.addIntParam("frames", 1);
        if (split_grid_size > 1) {
            paramlist.addIntParam("split_grid_size", split_grid_size);
        }

        // The key sent to the ParamList is the first key of param.values, not paramId, and most
        // branches take the value from param.value.
        for (Param param : params) {
            AppUtils.logDebug(TAG, "param values " + param.values + " value " + param.value);
            switch (param.type) {
                case "string": {
                    String param_id = param.values.keySet().iterator().next();
                    String param_value = param.value;
                    // A string param keyed "path" is dropped, so the effect-folder path added
                    // earlier is the only "path" entry this method adds.
                    if (!param_id.equals("path")) {
                        paramlist.addStringParam(param_id, param_value);
                    }
                    break;
                }
                // Both types go through parseInt, so a bool value must be numeric text such as "0"
                // or "1"; "true" throws NumberFormatException.
                case "integer":
                case "bool":
                    String param_id = param.values.keySet().iterator().next();
                    int param_value = Integer.parseInt(param.value);
                    paramlist.addIntParam(param_id, param_value);
                    break;
                case "float":
                    String floatparam_id = param.values.keySet().iterator().next();
                    float fl_param_value = Float.parseFloat(param.value);
                    paramlist.addFloatParam(floatparam_id, fl_param_value);
                    break;
                case "enum": {
                    String enumparam_id = param.values.keySet().iterator().next();
                    String enumparam_value = param.value;
                    paramlist.addStringParam(enumparam_id, enumparam_value);
                    break;
                }

                // param.value needs at least six hex characters. For example, "FF8000" sends 255,
                // 128 and 0 under whichever value keys start with r, g and b. Shorter text throws
                // StringIndexOutOfBoundsException.
                case "color": {
                    // value is a hex string RRGGBB
                    String paramcolor = param.value;
                    String r = paramcolor.substring(0, 2);
                    String g = paramcolor.substring(2, 4);
                    String b = paramcolor.substring(4, 6);
                    AppUtils.logDebug(TAG, "color r" + r + " g" + g + " b" + b);

                    for (String uuid : param.values.keySet()) {
                        if (uuid.startsWith("r")) {
                            paramlist.addIntParam(uuid, Integer.parseInt(r, 16));
                        } else if (uuid.startsWith("g")) {
                            paramlist.addIntParam(uuid, Integer.parseInt(g, 16));
                        } else if (uuid.startsWith("b")) {
                            paramlist.addIntParam(uuid, Integer.parseInt(b, 16));
                        }
                    }

                    break;
                }
                // Both types add nothing to the list.
                case "position":
                case "line":
                    break;
                default:
                    // Unlisted types send every entry of values as a string param, and param.value
                    // is ignored.
                    for (String param_uuid : param.values.keySet()) {
                        paramlist.addStringParam(param_uuid, param.values.get(param_uuid));
                    }
                    break;

            }

        }
        return paramlist;
    }

    /**
     * A HashMap does not keep the params order, and if two params share a paramId the later one
     * wins. Its output has the shape replaceValues accepts.
     */
    public Map<String, String> getParamsValues() {
        Map<String, String> pvmap = new HashMap<>();
        for (Param param : params) {
            pvmap.put(param.paramId, param.value);
        }
        AppUtils.logDebug(TAG, "get pv: " + pvmap);
        return pvmap;
    }

    public Map<String, String> getResourcesBySizeName(String resource_size) {
        AppUtils.logDebug(TAG, "get resources by resource_size " + resource_size);

        // A null resource_size throws NullPointerException in the switch. Any name other than the
        // four sizes falls through to return null.
        switch (resource_size) {
            case SSD_SIZE:
                return resources_ssd;
            case SD_SIZE:
                return resources_sd;
            case MD_SIZE:
                return resources_md;
            case HD_SIZE:
                return resources_hd;
        }
        return null;
    }

    /**
     * Worked cases: "md" with area "face" and full_image false is cropped, so it gives "ssd". "cd"
     * with image_size 1000 fails the 700 test but passes the 1200 test, so it gives "md". "hd",
     * "fhd", "4k" and "orig" always give "hd". An unrecognised quality logs an error and keeps
     * "md".
     */
    public String getSizeName(String quality, String area_param, boolean full_image, int image_size) {
        // falls back to "md" for unknown qualities
        String size_name = "md";
        // The image counts as cropped only when the area is not "all" and full_image is false. The
        // "cd" checks ignore this flag and go by image_size alone.
        boolean cropped = !area_param.equals("all") && !full_image;
        if (quality.equals("md") && cropped) {
            AppUtils.logDebug(TAG, "Selected resources ssd");
            size_name = "ssd";
        } else if ((quality.equals("md") && !cropped) || (quality.equals("ld") && cropped)
                || (quality.equals("cd") && image_size <= 700)) {
            AppUtils.logDebug(TAG, "Selected resources sd");
            size_name = "sd";
        } else if ((quality.equals("ld") && !cropped) || (quality.equals("xld") && cropped)
                || (quality.equals("cd") && image_size <= 1200)) {
            AppUtils.logDebug(TAG, "Selected resources md");
            size_name = "md";
        } else if ((quality.equals("xld") && !cropped) || (quality.equals("cd") && image_size > 1200)
                || quality.equals("hd") || quality.equals("fhd") || quality.equals("4k")
                || quality.equals("orig")) {
            AppUtils.logDebug(TAG, "Selected resources hd for quality " + quality);
            size_name = "hd";

        } else {
            AppUtils.logError(TAG, "Quality not recognized: " + quality);
        }
        return size_name;
    }

    /**
     * Only params whose paramId appears in the map with a non-null value change. Extra keys in the
     * map are ignored.
     */
    public void replaceValues(Map<String, String> param_values) {
        for (Param param : params) {
            String pv = param_values.get(param.paramId);
            if (pv != null) {
                AppUtils.logDebug(TAG, " pv set, id " + param.paramId + " value " + pv);
                param.value = pv;
            }
        }
        AppUtils.logDebug(TAG, "set pv: " + param_values);
    }

    /**
     * An unknown id or a null sources map throws IllegalArgumentException only when
     * AppConfig.DEBUG is set; otherwise the call is silently ignored.
     */
    public void setUserPhotoPath(String id, String path) {
        AppUtils.logDebug(TAG, "setting userphoto: " + id + " = " + path);
        if (sources != null) {
            Source src = sources.get(id);
            if (src != null) {
                src.src = path;
            } else if (AppConfig.DEBUG) {
                throw new java.lang.IllegalArgumentException();
            }
        } else if (AppConfig.DEBUG) throw new java.lang.IllegalArgumentException();
    }

    /**
     * The params and sources are copied, so replaceValues, addMask or setUserPhotoPath on the
     * clone leave this instance unchanged.
     */
    @Override
    public OfflineEffect clone() {
        // super.clone makes a shallow copy, so the resource maps, groups, effect_folder and the
        // other fields stay shared. Only params and sources are rebuilt. Because the class
        // implements Cloneable, Object.clone does not throw here, and the catch branch that
        // returns null is not reached.
        try {
            OfflineEffect clone = (OfflineEffect) super.clone();
            clone.params = this.params.clone();
            for (int i = 0; i < clone.params.length; i++)
                clone.params[i] = copyParam(this.params[i]);
            if (sources != null) {
                // A LinkedHashMap keeps the original iteration order, so generateParams adds user
                // photos in the same order for the clone.
                clone.sources = new LinkedHashMap<>();
                for (Map.Entry<String, Source> e : sources.entrySet()) {
                    Source s = e.getValue();
                    clone.sources.put(e.getKey(), new Source(s.src, s.mask, s.hasMask));
                }
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            AppUtils.logError(TAG, "Clone not supported!");
            return null;
        }
    }

    /**
     * Gives a new Param whose fields can be reassigned independently. The values map, range and
     * rangeEnum objects are still shared with the original.
     */
    private static Param copyParam(Param p) {
        // Passing "" as the type and null values sends getDefault down its null branch, which
        // returns "" without parsing anything. The real type, values, rangeEnum and value are then
        // copied over.
        Param c = new Param(p.paramId, p.name, "", p.cv_ver, p.description, null, p.display, p.gesture, p.range, p.disabled);
        c.type = p.type;
        c.values = p.values;
        c.rangeEnum = p.rangeEnum;
        c.value = p.value;
        return c;
    }
}
