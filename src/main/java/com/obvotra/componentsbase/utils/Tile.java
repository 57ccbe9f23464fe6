/*
 * Records named tile grid coordinates in a static list shared by all callers; addTileIJ logs each
 * tile and appends it.
 */
package com.obvotra.componentsbase.utils;

import java.util.LinkedList;
import java.util.List;

import app.util.AppUtils;

public class Tile {
	public final int x;
	public final int y;
	public final String name;
	
	public static List tiles = new LinkedList();
	
	public Tile(int x, int y, String name ) {
		this.x = x;
		this.y = y;
		this.name = name;
	}
	
	public static void addTileIJ(int i, int j, String data) {
		AppUtils.logDebug("Tile", "Tile added "+i+","+j+" "+data);
		tiles.add(new Tile(i,j,data));
	}
}
