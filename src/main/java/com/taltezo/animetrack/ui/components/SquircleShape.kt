package com.taltezo.animetrack.ui.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * A rounded rectangle whose corners curve in smoothly (a squircle) instead of as circle arcs.
 * The corner size is [radius], or [percent] of the shorter side; it never exceeds half that side.
 */
class SquircleShape private constructor(private val radius: Dp?, private val percent: Int) : Shape {
    constructor(radius: Dp) : this(radius, 0)
    constructor(percent: Int) : this(null, percent)

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val half = size.minDimension / 2f
        val r = (radius?.let { with(density) { it.toPx() } } ?: (size.minDimension * percent / 100f))
            .coerceIn(0f, half)
        val w = size.width
        val h = size.height
        // Each corner is one cubic curve whose control points sit on the corner itself, which
        // eases the curvature in and out.
        val path = Path().apply {
            moveTo(r, 0f)
            lineTo(w - r, 0f)
            cubicTo(w, 0f, w, 0f, w, r)
            lineTo(w, h - r)
            cubicTo(w, h, w, h, w - r, h)
            lineTo(r, h)
            cubicTo(0f, h, 0f, h, 0f, h - r)
            lineTo(0f, r)
            cubicTo(0f, 0f, 0f, 0f, r, 0f)
            close()
        }
        return Outline.Generic(path)
    }
}
