/*
 * Stand-in for TileView (com.qozix.tileview), which is not served here; only the members that
 * MyTileView and StopZoomFragment call. Over its children it draws the visible tiles of the detail
 * level that matches the scale (the smallest level scale not below it), from the BitmapProvider.
 */
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileView extends ZoomPanLayout {

    private static class DetailLevel {
        float scale;
        Object data;
        int tileWidth, tileHeight;
    }

    private final List<DetailLevel> levels = new ArrayList<>();
    private final Map<String, Bitmap> tiles = new HashMap<>();
    private final RectF dest = new RectF();
    private BitmapProvider bitmapProvider;
    private boolean paused;

    public TileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setBitmapProvider(BitmapProvider provider) {
        bitmapProvider = provider;
        invalidate();
    }

    /** A set of tiles for the scale; data is handed to the provider with each tile. */
    public void addDetailLevel(float scale, Object data, int tileWidth, int tileHeight) {
        DetailLevel level = new DetailLevel();
        level.scale = scale;
        level.data = data;
        level.tileWidth = tileWidth;
        level.tileHeight = tileHeight;
        levels.add(level);
        invalidate();
    }

    /** Tiles are always drawn, panning or not. */
    public void setShouldRenderWhilePanning(boolean render) {
    }

    /** While paused, only tiles already loaded are drawn. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        invalidate();
    }

    public void destroy() {
        tiles.clear();
    }

    /** The level of the smallest scale not below the current one, else the largest. */
    private DetailLevel levelForScale() {
        DetailLevel level = null;
        float scale = getScale();
        for (DetailLevel l : levels) {
            boolean fits = l.scale >= scale;
            if (level == null || (fits && (level.scale < scale || l.scale < level.scale))
                    || (!fits && level.scale < scale && l.scale > level.scale)) level = l;
        }
        return level;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        DetailLevel level = levelForScale();
        if (level == null || bitmapProvider == null || getScale() <= 0) return;
        float factor = getScale() / level.scale;
        float tileWidth = level.tileWidth * factor, tileHeight = level.tileHeight * factor;
        int columns = (int) Math.ceil(getBaseWidth() * level.scale / level.tileWidth);
        int rows = (int) Math.ceil(getBaseHeight() * level.scale / level.tileHeight);
        int lastColumn = Math.min(columns - 1, (int) ((getScrollX() + getWidth()) / tileWidth));
        int lastRow = Math.min(rows - 1, (int) ((getScrollY() + getHeight()) / tileHeight));
        for (int row = Math.max(0, (int) (getScrollY() / tileHeight)); row <= lastRow; row++) {
            for (int column = Math.max(0, (int) (getScrollX() / tileWidth)); column <= lastColumn; column++) {
                String key = levels.indexOf(level) + "/" + column + "/" + row;
                if (!tiles.containsKey(key) && !paused) tiles.put(key, bitmapProvider.getBitmap(new Tile(column, row, level.data), getContext()));
                Bitmap bitmap = tiles.get(key);
                if (bitmap == null) continue;
                dest.set(column * tileWidth, row * tileHeight, column * tileWidth + bitmap.getWidth() * factor,
                        row * tileHeight + bitmap.getHeight() * factor);
                canvas.drawBitmap(bitmap, null, dest, null);
            }
        }
    }
}
