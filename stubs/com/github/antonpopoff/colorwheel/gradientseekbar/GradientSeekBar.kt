// Stand-in for antonpopoff ColorWheel's GradientSeekBar (not served here): a bar from a start colour to black.
package com.github.antonpopoff.colorwheel.gradientseekbar

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class GradientSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f; color = Color.DKGRAY }
    private var start = Color.BLACK
    private var position = 0f
    var listener: ((Float, Int, Int) -> Unit)? = null
    val startColor get() = start

    fun setStartColor(color: Int) {
        start = color
        barPaint.shader = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 2f
        if (barPaint.shader == null) {
            barPaint.shader = LinearGradient(r, 0f, width - r, 0f, start, Color.BLACK, Shader.TileMode.CLAMP)
        }
        canvas.drawRect(r, r / 2, width - r, r * 1.5f, barPaint)
        canvas.drawCircle(r + position * (width - 2 * r), r, r * 0.9f, thumbPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        barPaint.shader = null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val r = height / 2f
        position = ((event.x - r) / (width - 2 * r).coerceAtLeast(1f)).coerceIn(0f, 1f)
        val color = ArgbEvaluator().evaluate(position, start, Color.BLACK) as Int
        parent?.requestDisallowInterceptTouchEvent(true)
        invalidate()
        listener?.invoke(position, color, Color.alpha(color))
        return true
    }
}

fun GradientSeekBar.setAlphaChangeListener(listener: (Float, Int, Int) -> Unit) {
    this.listener = listener
}
