/*
 * Draws an OTP entry field as a row of maxLength underlined slots, with each typed character
 * centred above its slot. Both constructors call init, which scales dp sizes by density, copies
 * the view's paint for lines and for text, replaces the colors table with theme colours and reads
 * android:maxLength. onDraw then lays out the slots and asks updateLinePaint for each slot's
 * stroke and colour. One line paint is shared by all slots and reset for each slot on every draw.
 */
package com.seltetor.now.android.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.seltetor.now.android.ui.R

class OtpEntryEditText : AppCompatEditText {

    private var slotWidth = 0f
    private var boxSpacing = 24.toFloat()
    private var maxLength = 5
    private var textBottomPadding = 8.toFloat()
    private var attrMaxLength = 5
    private var lineWidth = 1.toFloat()
    private var focusedLineWidth = 2.toFloat()
    /**
     * Three single-state rows, matched in order: selected, focused, not focused. getColorForStates
     * falls back to white when no row matches.
     */
    private val stateList = arrayOf(
        intArrayOf(android.R.attr.state_selected),
        intArrayOf(android.R.attr.state_focused),
        intArrayOf(-android.R.attr.state_focused))
    // colors correspond to states arrays: {selected, focused, unfocused}
    private val colors = intArrayOf(Color.GREEN, Color.BLACK, Color.GRAY)
    private val colorStateList: ColorStateList = ColorStateList(stateList, colors)

    private lateinit var linesPaint: Paint
    private lateinit var textPaint: Paint

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun getColorForStates(vararg states: Int) = colorStateList.getColorForState(states, Color.WHITE)

    private fun init(context: Context, attrs: AttributeSet?) {
        // linesPaint and textPaint are assigned only after this check, and onDraw reads both of
        // them.
        if (attrs == null) return

        val whiteColor = ContextCompat.getColor(context, R.color.white)
        val density = context.resources.displayMetrics.density
        lineWidth *= density
        focusedLineWidth *= density

        linesPaint = Paint(this.paint)
        linesPaint.strokeWidth = lineWidth

        textPaint = Paint(this.paint)
        textPaint.color = whiteColor

        // The layout editor preview skips the theme lookups and keeps the default colours.
        if (!isInEditMode) {
            val value = TypedValue()
            context.theme.resolveAttribute(R.attr.colorControlActivated, value, true)
            val activatedColor = value.data
            // These entries of colors are overwritten after colorStateList has already been built
            // from the array.
            colors[0] = activatedColor
            colors[1] = whiteColor

            context.theme.resolveAttribute(R.attr.colorControlHighlight, value, true)
            val highlightColor = value.data
            colors[2] = highlightColor
        }

        // remove native methods for displaying underline
        setBackgroundResource(0)

        boxSpacing *= density
        textBottomPadding *= density

        // Reads android:maxLength from the XML attributes; the value is 5 when the attribute is
        // absent.
        attrMaxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 5)
        maxLength = attrMaxLength
    }

    /**
     * When focused, the line is thick, the slot for the next character (isSelected) gets the
     * selected colour and the other slots get the focused colour. When unfocused, every line is
     * thin and uses the unfocused colour.
     */
    private fun updateLinePaint(isSelected: Boolean) {
        if (isFocused) {
            linesPaint.strokeWidth = focusedLineWidth
            linesPaint.color = getColorForStates(android.R.attr.state_focused)
            if (isSelected) {
                linesPaint.color = getColorForStates(android.R.attr.state_selected)
            }
        } else {
            linesPaint.strokeWidth = lineWidth
            linesPaint.color = getColorForStates(-android.R.attr.state_focused)
        }
    }

    /**
     * super.onDraw is not called, so this slot rendering replaces TextView's own text and cursor
     * drawing.
     */
    override fun onDraw(canvas: Canvas) {
        val availableWidth = width - paddingRight - paddingLeft
        // A negative boxSpacing makes each gap as wide as a slot: 500 px over 5 slots gives 500 /
        // 9 ≈ 55.6. Otherwise the spacing is taken out first: with a spacing of 48, (500 − 4·48) /
        // 5 = 61.6.
        slotWidth = if (boxSpacing < 0) {
            availableWidth / (maxLength * 2 - 1).toFloat()
        } else {
            (availableWidth - boxSpacing * (maxLength - 1)) / maxLength.toFloat()
        }

        var startX = paddingLeft
        val bottom = height - paddingBottom

        val text = text!!
        val textLength = text.length
        val textWidths = FloatArray(textLength)
        paint.getTextWidths(this.text, 0, textLength, textWidths)

        for (i in 0 until maxLength) {
            // The slot at index textLength is where the next character will go, so it is drawn as
            // selected.
            updateLinePaint(i == textLength)
            // Draw line
            canvas.drawLine(startX.toFloat(), bottom.toFloat(), startX + slotWidth, bottom.toFloat(), linesPaint)
            if (this.text!!.length > i) {
                // Centres the glyph by shifting it left by half its measured width, with its
                // baseline textBottomPadding above the line.
                canvas.drawText(text, i, i + 1, startX + slotWidth / 2 - textWidths[i] / 2,
                    bottom - textBottomPadding, this.textPaint)
            }

            // Position for next line
            startX += if (boxSpacing < 0) {
                // Both steps truncate to Int. In the example above the step is 48 + 61 = 109 px,
                // so each slot starts up to a pixel left of its exact position.
                2 * slotWidth.toInt()
            } else {
                boxSpacing.toInt() + slotWidth.toInt()
            }
        }
    }
}
