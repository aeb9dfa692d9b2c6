/*
 * Holds one tappable region of a zoom image, with its title, HTML text, thumbnail path and audio
 * timecodes.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.graphics.RectF

import org.json.JSONObject

internal data class ZoomPoint(
    val id: Int,
    val title: String,
    val timecode: Int,
    val timecodeEnd: Int,
    val html: String,
    val thumbPath: String,
    val area: RectF
) {
    companion object {
        /**
         * Missing timecodes default to -1, while other missing ints become 0. The rectangle is
         * x_start, y_start, x_end, y_end as left, top, right, bottom, in config coordinates until
         * ZoomConfig rescales it.
         */
        fun fromJson(json: JSONObject): ZoomPoint = ZoomPoint(
            id = json.optInt("id"),
            title = json.optString("title"),
            timecode = json.optInt("timecode", -1),
            timecodeEnd = json.optInt("end_timecode", -1),
            html = json.optString("html"),
            thumbPath = json.optString("thumb"),
            area = RectF(
                json.optInt("x_start").toFloat(),
                json.optInt("y_start").toFloat(),
                json.optInt("x_end").toFloat(),
                json.optInt("y_end").toFloat()
            )
        )
    }
}
