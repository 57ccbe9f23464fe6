/*
 * Holds one effect's description, whose field names Gson maps through its annotations, and turns
 * it into the argument list for the image pipeline held in an io.zentevan.ipvm.d. Callers fill in
 * photo paths and masks on the sources, can read or replace parameter values keyed by paramId, and
 * then call generateParams. That method picks a resource tier with getSizeName, resolves that
 * tier's files inside effect_folder and emits each parameter according to its type. clone copies
 * params and sources so a copy can be edited without changing the original, while every other
 * field stays shared.
 */
package com.zalrotix;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.obvotra.components.utils.n;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class OfflineEffect implements Cloneable{

	private static final String TAG = "OfflineEffect";

	public final String cv_ver;
	public final String lua_ver;
	public final String destinations;
	/**
	 * Not final, because clone replaces it with a fresh map of copied Source objects.
	 */
	public Map<String, Source> sources;
	public final String[] output_resolutions;
	public final Map<String, String> resources;
	public final Map<String, String> resources_ssd;
	public final Map<String, String> resources_sd;
	public final Map<String, String> resources_md;
	public final Map<String, String> resources_hd;
	public final String script_lua;
	@SerializedName("O_estimation")
	public final O_estimation o_estimation;
	public final Group[] groups;
	/**
	 * Not final, because clone swaps in an array of copied Param objects.
	 */
	public Param[] params;
	/**
	 * Must be set before generateParams runs, since that method resolves the path variable and
	 * every resource file against it.
	 */
	public File effect_folder;
	public String nice_json;

	
	public final static String SSD_SIZE = "ssd";
	public final static String SD_SIZE = "sd";
	public final static String MD_SIZE = "md";
	public final static String HD_SIZE = "hd";
	
	public OfflineEffect(String cv_ver, String lua_ver, String[] output_resolutions,
						 Map<String, String> resources, Map<String, String> resources_ssd, Map<String, String> resources_sd,
						 Map<String, String> resources_md, Map<String, String> resources_hd, O_estimation o_estimation,
						 Map<String, OfflineEffect.Source> sources, String destinations,
						 String script_lua, Group[] groups, Param[] params) {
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
	
	/**
	 * Gives false as soon as any source still has src "input" or mask "mask", and true otherwise,
	 * including when there are no sources. A source missing src or mask would throw here.
	 */
	public boolean isUserPhotoSelected() {
		for (String userphoto : sources.keySet()) {
			n.e(TAG, "testing: " + userphoto + " src " + sources.get(userphoto).src + " mask " + sources.get(userphoto).mask);
			if (sources.get(userphoto).src.equals("input") || sources.get(userphoto).mask.equals("mask"))
				return false;
		}
		return true;
	}
	
	/**
	 * If two params share a paramId, the later one in the array wins the map entry.
	 */
	public Map<String, String> getParamsValues() {
		Map<String, String> pv = new HashMap<>();
		for (Param p : params)
			pv.put(p.paramId, p.value);
		n.e(TAG, "get pv: " + pv);
		return pv;
	}
	
	/**
	 * Ids missing from the map leave their param unchanged, and map keys that match no param are
	 * ignored, so a partial map from getParamsValues can be applied safely.
	 */
	public void replaceValues(Map<String, String> params_values) {
		for (OfflineEffect.Param p : params) {
			String value = params_values.get(p.paramId);
			if (value != null) {
				n.e(TAG, " pv set, id " + p.paramId + " value " + value);
				p.value = value;
			}
		}
		n.e(TAG, "set pv: " + params_values);
	}
	
	/**
	 * The key must already exist in sources, otherwise get returns null and the assignment throws.
	 */
	public void setUserPhotoPath(String userphoto, String photo_path) {
		n.e(TAG, "setting userphoto: " + userphoto + " = " + photo_path);
		sources.get(userphoto).src = photo_path;
	}
	
	public void addMask(String userphoto, String maskpath) {
		n.e(TAG, "adding mask: " + userphoto + " = " + maskpath);
		sources.get(userphoto).mask = maskpath;
	}
	
	/**
	 * Emits entries in a fixed order: sources, the path variable, the resource tier and its files,
	 * area and frame count, the grid size, then each param. For example, a grid of 3 adds
	 * split_grid_size 3, while a grid of 1 or less adds nothing.
	 */
	public io.zentevan.ipvm.d generateParams(String size, boolean full_image, String area, int image_size, int grid) {

		n.e(TAG, "Generating params");

		io.zentevan.ipvm.d paramsList = new io.zentevan.ipvm.d();

		for (String userphoto : sources.keySet()) {
			n.e(TAG, "Adding userphoto " + userphoto + " path " + sources.get(userphoto).src + " mask " + sources.get(userphoto).mask);
			paramsList.a(userphoto, sources.get(userphoto).src, sources.get(userphoto).mask);
		}

		// The folder path ends with a slash so effect code can append file names directly.
		if (resources.isEmpty() == false) {
			paramsList.a("path", effect_folder.getAbsolutePath() + "/");
			n.e(TAG, "Adding path var " + effect_folder.getAbsolutePath());
		}
		n.e(TAG, "generate params resources, size " + size + " full_image " + full_image + " area " + area + " image_size " + image_size);
		String resource_name = getSizeName(size, area, full_image, image_size);
		Map<String, String> image_resources = getResourcesBySizeName(resource_name);
		// An empty tier map adds neither output_resolution nor any file entry.
		if (image_resources.size() > 0) {

			paramsList.a("output_resolution", resource_name);
			for (String key : image_resources.keySet()) {
				String name = image_resources.get(key);
				// For example, "textures/hd/glow.png" becomes "glow.png", resolved as
				// effect_folder/glow.png, so every resource must sit directly in effect_folder.
				name = name.substring(name.lastIndexOf('/')+1); //just the name, without the folders
				String value = new File(effect_folder, name).getAbsolutePath();
				paramsList.b(key, value);
			}
		}

		paramsList.a("area_param", area);
		paramsList.a("frames", 1);

		if (grid > 1) {
			paramsList.a("split_grid_size", grid);
		}

		for (Param param : params) {
			n.e(TAG, "param values " + param.values + " value " + param.value);
			switch (param.type) {
				case "color":
					// Expects six hex digits as built by getDefault. For example, "FF8000" gives
					// r=255, g=128 and b=0, sent under each key that starts with r, g or b.
					String color = param.value;
					String rr = color.substring(0, 2);
					String gg = color.substring(2, 4);
					String bb = color.substring(4, 6);
					n.e(TAG, "color r" + rr + " g" + gg + " b" + bb);
					for (String key : param.values.keySet()) {
						if (key.startsWith("r"))
							paramsList.a(key, Integer.parseInt(rr, 16));
						else if (key.startsWith("g"))
							paramsList.a(key, Integer.parseInt(gg, 16));
						else if (key.startsWith("b"))
							paramsList.a(key, Integer.parseInt(bb, 16));
					}
					break;
				case "float":
					// Scalar types use only the first key of values as the name sent to the
					// effect.
					String paramkey = param.values.keySet().iterator().next();
					float paramvalue = Float.parseFloat(param.value);
					paramsList.a(paramkey, paramvalue);
					break;
				case "integer":
					paramkey = param.values.keySet().iterator().next();
					int paramvalue_int = Integer.parseInt(param.value);
					paramsList.a(paramkey, paramvalue_int);
					break;
				case "string":
					paramkey = param.values.keySet().iterator().next();
					String pathstring = param.value;
					// continue moves on to the next param, so a string param keyed "path" is never
					// emitted.
					if (paramkey.equals("path"))
						continue;
					paramsList.a(paramkey, pathstring);
					break;
				case "bool":
					paramkey = param.values.keySet().iterator().next();
					// bool values are stored as integer strings such as "0" or "1", not "true" or
					// "false".
					paramvalue_int = Integer.parseInt(param.value);
					paramsList.a(paramkey, paramvalue_int);
					break;
				case "enum":
					String paramkey_string = param.values.keySet().iterator().next();
					String paramvalue_string = param.value;
					paramsList.a(paramkey_string, paramvalue_string);
					break;
				case "position":
				// These types add nothing to the list.
				case "line":
					break;
				// Any other type, including rect, sends the raw values map rather than
				// param.value.
				default:
					for (String key : param.values.keySet()) {
						String value = param.values.get(key);
						paramsList.a(key, value);
					}
					break;
			}
		}

		return paramsList;
	}

	/**
	 * Returns null for a name other than the four tier constants, but getSizeName never yields
	 * one.
	 */
	public Map<String, String> getResourcesBySizeName(String resource_size) {
		n.e(TAG, "get resources by resource_size " + resource_size);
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
	 * Maps quality, cutout state and image size to a tier, or throws. For example, "md" with area
	 * "face" and full_image false is a preview cutout, so the result is ssd. "cd" with image_size
	 * 900 fails the 700 test but passes 1200, so the result is md. A "cd" request never reaches
	 * ssd.
	 */
	public String getSizeName(String quality, String area, boolean full_image, int image_size) {

		boolean preview_cutout = !area.equals("all") && !full_image;
		String resource_size;

		if ((quality.equals("md") && preview_cutout)) {
			resource_size = SSD_SIZE;
			n.e(TAG, "Selected resources " + resource_size);
		} else if ((quality.equals("md") && !preview_cutout) || (quality.equals("ld") && preview_cutout) || (quality.equals("cd") && image_size <=700)) {
			resource_size = SD_SIZE;
			n.e(TAG, "Selected resources " + resource_size);
		} else if ((quality.equals("ld") && !preview_cutout) || (quality.equals("xld") && preview_cutout) || (quality.equals("cd") && image_size <=1200)) {
			resource_size = MD_SIZE;
			n.e(TAG, "Selected resources " + resource_size);
		} else if ((quality.equals("xld") && !preview_cutout) || (quality.equals("cd") && image_size >1200)){
			resource_size = HD_SIZE;
			n.e(TAG, "Selected resources " + resource_size);
		} else {
			throw new IllegalArgumentException("Not valid resources size " + quality + " image_size " + image_size + " preview_cutout " + preview_cutout);
		}

		return resource_size;
	}

	/**
	 * Picks one of two base directories for the effect id, then makes sure the folder exists.
	 */
	public static File getEffectFolder(Context context, String effid) {
		File effect_folder;

		if (com.obvotra.components.utils.f.a(effid, context))
			effect_folder = new File(n.i(context), effid);
		else
			effect_folder = new File(n.f(context), effid);

		// mkdirs returns false when the folder already exists, so isDirectory accepts an existing
		// folder. Null is returned only when the folder could not be made.
		if (!effect_folder.mkdirs() && !effect_folder.isDirectory()) {
			n.c(TAG, "Error creating directory " + effect_folder.getAbsolutePath());
			effect_folder = null;
		} else {
			n.e(TAG, "return folder " + effect_folder.getAbsolutePath());
		}
		return effect_folder;
	}

	public static final class Group {
		public String header;
		public String footer;
		public int[] params;

		public Group(String header, String footer, int[] params) {
			this.header = header;
			this.footer = footer;
			this.params = params;
		}
	}

	public static final class Source {
		/**
		 * The capitalized JSON keys are bound here. src and mask stay mutable for setUserPhotoPath
		 * and addMask.
		 */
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

	public static final class O_estimation {
		public final String space;
		public final String time;

		public O_estimation(String space, String time) {
			this.space = space;
			this.time = time;
		}
	}
	
	public static final class Param {
		public String paramId;
		public String name;
		public String type;
		public String description;
		/**
		 * For color, the keys must begin with r, g or b. For scalar types, only the first key is
		 * used.
		 */
		public Map<String, String> values; // The key of the value map is the parameter identifier that will be given to the effect
		public String display;
		public String gesture;
		public Param.Range range;

		// handle enums and ranges
		public static final class Range {
			public String predef;
			public String min;
			public String max;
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

		public static final class RangeEnum {
			public String predef;
			public ArrayList<String> min;
			public ArrayList<String> max;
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
		
		public Param.RangeEnum rangeEnum;
		public String value;
		
		public Param(String paramId, String name, String type, String description, Map<String, String> values, String display, String gesture, OfflineEffect.Param.Range range) {
			this.paramId = paramId;
			this.name = name;
			this.type = type;
			this.description = description;
			this.values = values;
			this.display = display;
			this.gesture = gesture;
			this.range = range;
			// For example, a float param whose values map holds {"scale":"1.5"} starts with value
			// "1.5".
			this.value = getDefault(); //set default value
			
		}
		
		public Param(String paramId, String name, String type, String description, Map<String, String> values, String display, String gesture, OfflineEffect.Param.RangeEnum rangeEnum) {
			this.paramId = paramId;
			this.name = name;
			this.type = type;
			this.description = description;
			this.values = values;
			this.display = display;
			this.gesture = gesture;
			this.rangeEnum = rangeEnum;
			this.value = getDefault(); //set default value
			
		}
		
		/**
		 * Builds value strings in the formats generateParams parses. For color, decimal channels
		 * become hex, so {"r":"255","g":"128","b":"0"} gives "FF8000", and missing channels stay
		 * "00". Position and rect read the first two or four values in the map's iteration order,
		 * so {"px":"10","py":"20"} gives "x10y20". Position and rect need a non-null values map
		 * with enough entries, otherwise they throw.
		 */
		public String getDefault() {
			String result = "";
			if (type.equals("color")) {
				String rr = "00", gg = "00", bb = "00";
				if (values != null){
					for (String key : values.keySet()) {
						if (key.startsWith("r"))
							rr = String.format("%02X", Integer.parseInt(values.get(key)));
						else if (key.startsWith("g"))
							gg = String.format("%02X", Integer.parseInt(values.get(key)));
						else if (key.startsWith("b"))
							bb = String.format("%02X", Integer.parseInt(values.get(key)));
					}
				}
				n.e(TAG, "Color default: " + rr + gg + bb);
				result = rr + gg + bb;
			} else if (type.equals("position")) {
				Iterator<String> iter = values.values().iterator();
				String x = iter.next();
				String y = iter.next();
				result = "x" + x + "y" + y;
			} else if (type.equals("rect")) {
				Iterator<String> iter = values.values().iterator();
				String x0 = iter.next();
				String y0 = iter.next();
				String x1 = iter.next();
				String y1 = iter.next();
				result = "x0" + x0 + "y0" + y0 + "x1" + x1 + "y1" + y1;
			} else {
				if (values == null) {
					result = "";
				} else {
					result = values.values().iterator().next();
				}
			}
			return result;
		}
	}
	
	@Override
	public OfflineEffect clone() {
		OfflineEffect res = null;
		try {
			res = (OfflineEffect) super.clone();
			res.params = params.clone();
			for (int i = 0; i < res.params.length; i++)
				res.params[i] = copyParam(params[i]);
			if (sources != null) {
				// LinkedHashMap keeps the source order of the original, which generateParams
				// follows when it emits the sources.
				res.sources = new LinkedHashMap<>();
				for (Map.Entry<String, Source> e : sources.entrySet()) {
					Source s = e.getValue();
					res.sources.put(e.getKey(), new Source(s.src, s.mask, s.hasMask));
				}
			}
		} catch(CloneNotSupportedException e){
			n.c(TAG, "Clone not supported!");
		}
		return res;
	}

	/**
	 * Passing an empty type and null values makes the constructor's getDefault return "" without
	 * parsing anything. The real type, values, rangeEnum and current value are then copied over,
	 * but the values map itself stays shared.
	 */
	private static Param copyParam(Param p) {
		Param c = new Param(p.paramId, p.name, "", p.description, null, p.display, p.gesture, p.range);
		c.type = p.type;
		c.values = p.values;
		c.rangeEnum = p.rangeEnum;
		c.value = p.value;
		return c;
	}
	

}
