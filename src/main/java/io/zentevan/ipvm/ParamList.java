/*
 * Collects named parameters for an effect script in parallel lists. Strings, ints and floats each
 * keep a name list, a value list and a count that the add methods keep in step, while resources
 * and user photos keep names and paths paired by index. Ipvm.applyEffect reads the typed lists
 * through the get methods, which copy them into arrays, and reads the resource and photo lists
 * directly when binding images. Adding a user photo also adds an int parameter telling whether it
 * has a mask.
 */
package io.zentevan.ipvm;

import java.util.LinkedList;
import java.util.List;

import app.util.AppUtils;

public class ParamList {
    /**
     * Each count equals its list sizes as long as values are added through the add methods;
     * runScript receives it alongside the arrays.
     */
    int string_count = 0;
    List string_varnames = new LinkedList<String>();
    List string_resources = new LinkedList<String>();

    int int_count = 0;
    List int_varnames = new LinkedList<String>();
    List int_resources = new LinkedList<Integer>();

    int float_count = 0;
    List float_varnames = new LinkedList<String>();
    List float_resources = new LinkedList<Float>();

    /**
     * The resource lists have no count; their sizes stay equal because addResource appends to
     * both.
     */
    List res_varnames = new LinkedList<String>();
    List res_paths = new LinkedList<String>();

    /**
     * The three photo lists are paired by index, and Ipvm.loadSourceImages reads only index 0.
     */
    public List userPhotoNames = new LinkedList<String>();
    public List userPhotoPaths = new LinkedList<String>();
    public List userPhotoMaskPaths = new LinkedList<String>();

    public void addFloatParam(String var, float data) {
        AppUtils.logDebug("ParamList", "Adding float param " + var + ":" + data);
        float_varnames.add(var);
        float_resources.add(data);
        ++float_count;
    }

    public void addIntParam(String var, int data) {
        AppUtils.logDebug("ParamList", "Adding int param " + var + ":" + data);
        int_varnames.add(var);
        int_resources.add(data);
        ++int_count;
    }

    /**
     * Only the first "path" is kept. Later calls are ignored, so the count is not bumped twice.
     */
    public void addPath(String path) {
        if (string_varnames.contains("path"))
            return;

        AppUtils.logDebug("ParamList", "Adding path param path:" + path);
        string_varnames.add("path");
        string_resources.add(path);
        ++string_count;
    }

    public void addResource(String var, String path) {
        AppUtils.logDebug("ParamList", "Adding res " + var + ":" + path);
        res_varnames.add(var);
        res_paths.add(path);
    }

    /**
     * "path" is routed to addPath so it follows the keep-first rule.
     */
    public void addStringParam(String var, String data) {
        if (var.equals("path")) {
            addPath(data);
            return;
        }

        AppUtils.logDebug("ParamList", "Adding string param " + var + ":" + data);
        string_varnames.add(var);
        string_resources.add(data);
        ++string_count;
    }

    /**
     * Rejects path "input" and mask "mask", and a null path or mask throws NullPointerException.
     * An empty mask means no mask: a photo named "userPhoto" with mask "" adds the int param
     * "userPhotoHasMask" = 0, and any other mask adds 1.
     */
    public void addUserPhoto(String var, String path, String mask) {
        if (path.equals("input") || mask.equals("mask"))
            throw new IllegalArgumentException("Invalid path for " + var
                    + " path " + path + " mask " + mask);

        AppUtils.logDebug("ParamList", "Adding userphoto " + var + " path: "
                + path + " mask: " + mask);
        userPhotoNames.add(var);
        userPhotoPaths.add(path);
        userPhotoMaskPaths.add(mask);

        if (!mask.equals("")) {
            addIntParam(var + "HasMask", 1);
        } else {
            addIntParam(var + "HasMask", 0);
        }
    }

    /**
     * Each get method copies its list into a new array in insertion order, and an empty list gives
     * a zero-length array. The cast unboxes each element, so a null element would throw.
     */
    public float[] getFloatResources() {
        float[] resources = new float[float_resources.size()];

        for (int i = 0; i < float_resources.size(); ++i) {
            resources[i] = (Float) float_resources.get(i);
        }

        return resources;
    }

    public String[] getFloatNames() {
        String[] names = new String[float_varnames.size()];

        for (int i = 0; i < float_varnames.size(); ++i) {
            names[i] = (String) float_varnames.get(i);
        }

        return names;
    }

    public int[] getIntResources() {
        int[] resources = new int[int_resources.size()];
        
        for (int i = 0; i < int_resources.size(); ++i) {
            resources[i] = (Integer) int_resources.get(i);
        }

        return resources;
    }

    public String[] getIntNames() {
        String[] names = new String[int_varnames.size()];

        for (int i = 0; i < int_varnames.size(); ++i) {
            names[i] = (String) int_varnames.get(i);
        }

        return names;
    }

    public String[] getStringResources() {
        String[] resources = new String[string_resources.size()];

        for (int i = 0; i < string_resources.size(); ++i) {
            resources[i] = (String) string_resources.get(i);
        }

        return resources;
    }

    public String[] getStringNames() {
        String[] names = new String[string_varnames.size()];

        for (int i = 0; i < string_varnames.size(); ++i) {
            names[i] = (String) string_varnames.get(i);
        }

        return names;
    }

    /**
     * Lists every count and list one per line, used in debug logs such as applyEffect's.
     */
    @Override
    public String toString() {
        String str = super.toString() + "\n";
        str = str + "string_n " + string_count + "\n";
        str = str + "string_varnames " + string_varnames + "\n";
        str = str + "string_resources " + string_resources + "\n";
        str = str + "int_n " + int_count + "\n";
        str = str + "int_varnames " + int_varnames + "\n";
        str = str + "int_resources " + int_resources + "\n";
        str = str + "float_n " + float_count + "\n";
        str = str + "float_varnames " + float_varnames + "\n";
        str = str + "float_resources " + float_resources + "\n";
        str = str + "res_varnames " + res_varnames + "\n";
        str = str + "res_paths " + res_paths + "\n";
        str = str + "userphoto_names " + userPhotoNames + "\n";
        str = str + "userphoto_paths " + userPhotoPaths + "\n";
        str = str + "userphoto_maskpaths " + userPhotoMaskPaths + "\n";
        return str;
    }
}
