// Stand-in for antonpopoff ColorWheel (not served here): a hue/saturation wheel that reports the touched colour.
package com.github.antonpopoff.colorwheel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

class ColorWheel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val huePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val whitePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f }
    private val hsv = floatArrayOf(0f, 0f, 1f)
    private var listener: ((Int) -> Unit)? = null
    private var current = Color.WHITE
    val rgb get() = current

    fun setColorChangeListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    fun setRgb(rgb: Int) {
        Color.colorToHSV(rgb, hsv)
        current = rgb
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val colors = intArrayOf(Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED)
        huePaint.shader = SweepGradient(w / 2f, h / 2f, colors, null)
        whitePaint.shader = RadialGradient(w / 2f, h / 2f, radius(), Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = radius()
        canvas.drawCircle(cx, cy, r, huePaint)
        canvas.drawCircle(cx, cy, r, whitePaint)
        val angle = Math.toRadians(hsv[0].toDouble())
        canvas.drawCircle(cx + cos(angle).toFloat() * hsv[1] * r, cy + sin(angle).toFloat() * hsv[1] * r, 12f, markerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dx = event.x - width / 2f
        val dy = event.y - height / 2f
        hsv[0] = ((Math.toDegrees(atan2(dy, dx).toDouble()) + 360) % 360).toFloat()
        hsv[1] = min(hypot(dx, dy) / radius(), 1f)
        hsv[2] = 1f
        current = Color.HSVToColor(hsv)
        parent?.requestDisallowInterceptTouchEvent(true)
        invalidate()
        listener?.invoke(current)
        return true
    }

    private fun radius() = (min(width, height) / 2f - 12f).coerceAtLeast(1f)
}
