/*
 * Holds the single shared set of effect options: the chosen photo, the selected effect's
 * descriptor data, and the values picked for intensity, alignment, selection area and up to five
 * colors. getInstance creates the one instance and runs resetDefaults. setFromDescriptor then
 * copies an effect's fields in, setPhoto swaps the photo and clears per-photo render state, and
 * the parameter panel reads and writes the fields directly. resetDefaults blanks only the
 * descriptor-derived fields, so photo, preset and output settings outlive it.
 */
package com.zalrotix;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.effects.MaskManager;
import app.model.ZalroTixEffect;
import app.util.AppUtils;

import java.io.File;

public class EffectOptions {
    String photoPath = "";
    /**
     * -1 means no stored index. getCachedPhotoPath looks up a file only when this differs from -1,
     * and setPhoto puts it back to -1.
     */
    int photoId = -1;
    /**
     * Put back to -1 by setPhoto, and by resetDefaults when the alwaysHD preference is on.
     */
    int resolutionOverride = -1;
    String effectId;
    String effectName;
    String effectDescription;
    String thumbnailUrl;
    String largeThumbnailUrl;
    String effectType;
    String intensityMode;
    String blendMode;
    String alignment;
    String category;
    /**
     * setFromDescriptor fills this with the numeric category code as text, e.g. code 9 gives "9".
     */
    String strength;
    String selectionMode;
    String selectionType;

    String color1Value;
    String color2Value;
    String color3Value;
    String color4Value;
    String color5Value;

    String color1Label;
    String color2Label;
    String color3Label;
    String color4Label;
    String color5Label;

    String defaultValue;
    String defaultExtra;


    String fillColorHex = "000000";
    String presetValue = "";
    String presetName = "None";
    String renderQuality = "normal";
    String outputFormat = "MP4";
    /**
     * Set by the parameter panel from ImageUtils.isRotated90 on photoPath before it builds the
     * alignment choices; resetDefaults sets it back to false.
     */
    boolean alignmentCache;

    boolean pendingRender = false;
    boolean pendingSave = false;
    boolean alwaysHD;
    boolean fromGallery = false;

    private EffectOptions(Context context) {
    	resetDefaults(context);
    }

    /**
     * Created lazily on the first getInstance call. The context matters only then; later calls
     * return the same object whatever context they pass.
     */
    private static EffectOptions instance = null;
    public static EffectOptions getInstance(Context context) {
		if (instance == null) {
			instance = new EffectOptions(context);
		}
		return instance;
	}

    /**
     * Reads the alwaysHD flag from the default shared preferences (false when context is null or
     * the key is absent). Then it sets every descriptor field, label and color to the empty string
     * so the next setFromDescriptor starts clean. photoPath, photoId, the presets, fillColorHex
     * and the pending flags are left as they are.
     */
    public void resetDefaults(Context context) {

        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            if (prefs.getBoolean("alwaysHD", false)) {
                alwaysHD = true;
                resolutionOverride = -1;
            } else {
                alwaysHD = false;
            }
        } else
            alwaysHD = false;

        effectId = "";
        effectName = "";
        effectDescription = "";

        thumbnailUrl = "";
        largeThumbnailUrl = "";
        effectType = "";
        intensityMode = "";
        blendMode = "";
        alignment = "";
        category="";
        strength = "";
        selectionMode="";
        selectionType = "";

        color1Value="";
        color2Value="";
        color3Value="";
        color4Value="";
        color5Value="";

        color1Label="";
        color2Label="";
        color3Label="";
        color4Label="";
        color5Label="";

        defaultValue="";
        defaultExtra ="";

        alignmentCache = false;
    }

    /**
     * Switches to a new photo and drops state tied to the old one: the stored index, the
     * resolution override, both pending flags and the fill color go back to their start values.
     * selectionType must be non-null here; after resetDefaults it is empty, which maps to "Whole".
     */
    public void setPhoto(String photo) {
        AppUtils.logDebug("OptionsBox", "setting new photo " + photo);
        photoPath = photo;
        photoId = -1;
        resolutionOverride = -1;
        if (selectionType.equals("custom")) {
            selectionMode ="Custom";
        } else
            selectionMode ="Whole";

        pendingRender = false;
        pendingSave = false;
        fillColorHex = "000000";
    }

    /**
     * Fills the options from an effect descriptor.
     */
    public void setFromDescriptor(ZalroTixEffect data) {
        effectId =  Integer.toString(data.effid);
        effectName = data.name;
        effectDescription = data.description;

        selectionType = data.area;
        effectType  = data.kind;
        if (data.locked) {
            thumbnailUrl = data.thumbnail_url.replace("_locked", "");
        } else {
            thumbnailUrl = data.thumbnail_url;
        }
        // The md_ test runs on the original URL, but the replace runs on the unlocked one. E.g.
        // ".../modify_previews/md_12.jpg" becomes ".../modify_previews/lg_12.jpg", while
        // ".../modify_previews/12.jpg" becomes ".../modify_previews/md_12.jpg".
        if (data.thumbnail_url.contains("md_")) {
            largeThumbnailUrl = thumbnailUrl.replace("modify_previews/md_", "modify_previews/lg_");
        } else {
            largeThumbnailUrl = thumbnailUrl.replace("modify_previews/", "modify_previews/md_");
        }

        AppUtils.logDebug("OptionsBox", "thumbnail: " + thumbnailUrl);
        AppUtils.logDebug("OptionsBox", "thumbnail lg: " + largeThumbnailUrl);

        intensityMode = data.intensity;

        defaultValue = data.audioId;
        defaultExtra = data.offlineString;
        // An empty audioId leaves presetValue and presetName as they were, since nothing in this
        // method resets them.
        if(!defaultValue.equals("")) {
            presetValue = data.audioId;
            presetName = "Default";
        }

        // A raw value of "intensity" in either the intensity or the kind field is shown as the
        // "Medium" choice; any other intensity value is kept unchanged.
        if (intensityMode != null && intensityMode.equals("intensity")) {
            intensityMode = "Medium";
        } else if (effectType != null && effectType.equals("intensity")) {
            intensityMode = "Medium";
        }

        // Only "custom" gives Custom; "whole" and any other area give Whole.
        if (selectionType.equals("whole")) {
            selectionMode = "Whole";
        } else if (selectionType.equals("custom")) {
            selectionMode = "Custom";
        } else {
            selectionMode = "Whole";
        }

        // category must be set before the blend check below, which reads it. An unknown code
        // leaves it empty, which matches no branch.
        setCategoryFromCode(data.category); strength=""+data.category;

        // texture or pattern is checked first, so a square pattern effect gets Multiply but no
        // Center alignment.
        if ("texture".equals(effectType) || category.equals("pattern")) {
            blendMode = "Multiply";
        } else if ("square".equals(effectType)) {
            alignment = "Center";
        }

        // optString returns an empty string for a missing key, so a color object without a default
        // keeps the value and label from resetDefaults. With a default, the title is copied even
        // when it is empty, and the panel then labels the control "Color 1". The other four colors
        // follow the same rule.
        if(data.color1!=null) {
                    String color1Value4 = data.color1.optString("default");
                    String color1Lbl = data.color1.optString("title");
                    if (!color1Value4.equals("")) {
                        color1Value = color1Value4;
                        color1Label = color1Lbl;
                    }
        }

        if(data.color2!=null) {
                    String color1Value5 = data.color2.optString("default");
                    String color1Lbl = data.color2.optString("title");
                    if (!color1Value5.equals("")) {
                        color2Value = color1Value5;
                        color2Label = color1Lbl;
                    }
        }

        if(data.color3!=null) {
                    String color1Value3 = data.color3.optString("default");
                    String color1Lbl = data.color3.optString("title");
                    if (!color1Value3.equals("")) {
                        color3Value = color1Value3;
                        color3Label = color1Lbl;
                    }
        }

        if(data.color4!=null) {
                    String color1Value2 = data.color4.optString("default");
                    String color1Lbl = data.color4.optString("title");
                    if (!color1Value2.equals("")) {
                        color4Value = color1Value2;
                        color4Label = color1Lbl;
                    }
        }

        if(data.color5!=null) {
                    String color1Value2 = data.color5.optString("default");
                    String color1Lbl = data.color5.optString("title");
                    if (!color1Value2.equals("")) {
                        color5Value = color1Value2;
                        color5Label = color1Lbl;
                    }
        }

    }

    /**
     * Mapping between category numeric codes and local short names. Unknown
     * codes result in an empty category.
     */
    public void setCategoryFromCode(int category) {
        // E.g. code 13 gives "artistic" and 5 gives an empty category. These codes match the ones
        // HomeFragment passes to getCategoryUrl for the same names.
        switch (category) {
            case 2:
                this.category = "filter";
                break;

            case 1:
                this.category = "frame";
                break;

            case 4:
                this.category = "combo";
                break;

            case 6:
                this.category = "bokeh";
                break;

            case 9:
                this.category = "pattern";
                break;

            case 10:
                this.category = "brush";
                break;
            case 12:
                this.category = "cutouts";
                break;

            case 3:
                this.category = "3d";
                break;

            case 13:
                this.category = "artistic";
                break;

            case 7:
                this.category = "backgrounds";
                break;

            default:
                this.category = "";
        }
    }

    /**
     * Returns the absolute path of the MaskManager file at photoId. It returns an empty string
     * when context is null, photoId is -1 or the file is missing, so right after setPhoto it
     * returns empty until photoId is set again.
     */
    public String getCachedPhotoPath(Context context) {
        if (context != null && this.photoId != -1) {
            File file = MaskManager.getInstance(context).getMaskFileByIndex(this.photoId);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

}
