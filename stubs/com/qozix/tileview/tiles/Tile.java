/*
 * Stand-in for TileView's Tile (com.qozix.tileview), which is not served here: a tile's column and
 * row in its detail level, and the level's data (for the app, a file name pattern).
 */
package com.qozix.tileview.tiles;

public class Tile {

    private final int column;
    private final int row;
    private final Object data;

    public Tile(int column, int row, Object data) {
        this.column = column;
        this.row = row;
        this.data = data;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public Object getData() {
        return data;
    }
}
