/*
 * Records grid tiles as immutable row, column and path values, each appended by a static method to
 * one shared, process-wide list.
 */
package com.obvotra.components.utils;

import java.util.LinkedList;
import java.util.List;

import app.util.AppUtils;

public class Tile {

    public static List<Tile> tiles = new LinkedList<Tile>();

    public final int row,column;
    public final String path;

    /**
     * Logs and then appends without any lookup, so repeating a row and column adds a second entry
     * rather than replacing the first.
     */
    public static void addTileIJ(int row, int column, String tilePath){
        AppUtils.logDebug("Tile", "Tile added " + row + "," + column + " " + tilePath);
        tiles.add(new Tile(row,column,tilePath));
    }

    public Tile(int row, int column, String tilePath) {
        this.row = row;
        this.column = column;
        this.path = tilePath;
    }

}
