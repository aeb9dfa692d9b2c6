package com.aldenor.orpheodroidui.stop.zoom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.qozix.tileview.graphics.BitmapProvider
import com.qozix.tileview.tiles.Tile
import java.util.Locale

/** Decodes a zoom tile from the file that its detail level's pattern names (column, then row). */
class ZoomTileProvider : BitmapProvider {
    override fun getBitmap(tile: Tile, context: Context): Bitmap? =
        BitmapFactory.decodeFile(String.format(Locale.US, tile.data as String, tile.column, tile.row))
}
