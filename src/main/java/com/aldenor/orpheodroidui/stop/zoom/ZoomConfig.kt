/*
 * Parses a zoom stop's JSON into an immutable config. Flags and paths are read with their
 * defaults. Each entry in zoom_points becomes a ZoomPoint whose area is rescaled from the config's
 * width/height space into the max-level image space, and that max-level size also becomes
 * imageSize.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.graphics.Matrix
import android.graphics.Point

import org.json.JSONArray
import org.json.JSONObject

internal data class ZoomConfig(
    val imagePath: String,
    val audioPath: String?,
    val description: String,
    val useAudio: Boolean,
    val hasTimecodes: Boolean,
    val hasEndTimecodes: Boolean,
    val displayDescription: Boolean,
    val displayZoomDescription: Boolean,
    val imageSize: Point,
    val points: List<ZoomPoint>
) {
    companion object {
        fun fromJson(json: JSONObject): ZoomConfig {
            val pointsJson = json.optJSONArray("zoom_points") ?: JSONArray()
            val points = mutableListOf<ZoomPoint>()

            // width/height are the coordinate space the point rectangles are written in, while
            // max_level_width/height are the image size those rectangles are mapped onto.
            val configImageWidth = json.optInt("width")
            val configImageHeight = json.optInt("height")
            val imageWidth = json.optInt("max_level_width")
            val imageHeight = json.optInt("max_level_height")

            for (i in 0 until pointsJson.length()) {
                val item = ZoomPoint.fromJson(pointsJson.getJSONObject(i))
                val scaleMatrix =
                    Matrix().apply { setScale(imageWidth / configImageWidth.toFloat(), imageHeight / configImageHeight.toFloat()) }
                // mapRect rewrites the point's RectF in place. For example, width 1000 and
                // max_level_width 4000 give an x scale of 4, so x_start 100 becomes left 400.
                scaleMatrix.mapRect(item.area)
                points.add(item)
            }
            return ZoomConfig(
                imagePath = json.optString("image_file"),
                audioPath = json.optString("audio_file"),
                description = json.optString("description"),
                useAudio = json.optBoolean("use_audio"),
                hasTimecodes = json.optBoolean("timecodes"),
                hasEndTimecodes = json.optBoolean("end_timecodes"),
                displayDescription = json.optBoolean("display_description"),
                displayZoomDescription = json.optBoolean("display_zoom_description"),
                imageSize = Point(imageWidth, imageHeight),
                points = points
            )
        }
    }
}
