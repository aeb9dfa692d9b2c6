/*
 * A view that draws a white dot at the progress position and maps touches to progress.
 * onTouchEvent turns the touch position into a fraction of the width or height and passes it to
 * setProgress. setProgress clamps the value, notifies the listener and redraws, and onDraw reads
 * the same value back.
 */
package com.aldenor.orpheodroidui.stop.juxtapose

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * The handle over a juxtapose stop: a touch or drag sets the progress to its place along the
 * orientation's axis, and the listener gets it.
 */
class JuxtaposeSliderView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    enum class Orientation { Horizontal, Vertical }

    private var orientation = Orientation.Horizontal
    private var maxValue = 100
    private var progressValue = 0
    private var listener: ((Int) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun setMax(max: Int) {
        maxValue = max
        invalidate()
    }

    fun setProgress(progress: Int) {
        // The value is clamped to 0..maxValue, and the listener fires on every call, even when the
        // value is unchanged.
        progressValue = progress.coerceIn(0, maxValue)
        listener?.invoke(progressValue)
        invalidate()
    }

    fun setOnProgressChangeListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun setOrientation(orientation: Orientation) {
        this.orientation = orientation
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch action, whether down, move or up, sets progress; for example, x = 150 on a
        // 600-pixel width with max 100 gives 0.25, so progress 25.
        val fraction = if (orientation == Orientation.Horizontal) event.x / width else event.y / height
        setProgress((fraction * maxValue).roundToInt())
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        // The dot's center sits at the same fraction of the size; the radius is 16 dp converted to
        // pixels.
        val fraction = progressValue.toFloat() / maxValue
        val radius = 16 * resources.displayMetrics.density
        if (orientation == Orientation.Horizontal) canvas.drawCircle(width * fraction, height / 2f, radius, paint)
        else canvas.drawCircle(width / 2f, height * fraction, radius, paint)
    }
}
