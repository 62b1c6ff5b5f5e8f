/*
 * Measures a text view's natural size for a string and, when the text is too wide, shrinks its
 * font to fit. getDynamicTextViewWidth first calls getTextViewWidth, which fixes the view to its
 * measured pixel size, then overrides the font size and width.
 */
package `in`.ralrofen.consumer2.nativeModule.portfolioAnimation

import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import `in`.ralrofen.consumer2.orDefault

class Utils {

    companion object {
        fun getTextViewWidth(
            textView: AppCompatTextView?,
            value: String,
            density: Float
        ): Pair<Double, Double> {

            textView?.text = value
            // Zero specs mean UNSPECIFIED, so the view reports the size its text needs with no
            // parent limit.
            textView?.measure(0, 0)

            // Measured sizes are in pixels; dividing by density gives dp, e.g. 300 px at density 3
            // is 100 dp.
            val textViewWidthIntrinsic = textView?.measuredWidth.orDefault(0) / density
            val textViewHeightIntrinsic = textView?.measuredHeight.orDefault(0) / density

            textView?.width = textView?.measuredWidth.orDefault(0)
            textView?.height = textView?.measuredHeight.orDefault(0)

            return Pair(textViewWidthIntrinsic.toDouble(), textViewHeightIntrinsic.toDouble())
        }

        fun getDynamicTextViewWidth(
            textView: AppCompatTextView?,
            value: String,
            density: Float,
            availableWidth: Double,
            fontSize: Double
        ): Pair<Double, Double> {
            val (textViewWidth, textViewHeight) = getTextViewWidth(
                textView,
                value,
                density = density
            )

            // Shrink the font proportionally when the text is wider than the available width
            if (textViewWidth > availableWidth) {
                // Scale factor below 1: with 100 dp available and 200 dp measured it is 0.5, so a
                // 16 sp font becomes 8 sp.
                val multiplier = availableWidth / textViewWidth
                val textSize = (fontSize * multiplier)
                textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP , textSize.toFloat())
                // Width is converted back to pixels by multiplying by density.
                textView?.width = (availableWidth * density).toInt()
            }

            // Returns the size measured before any shrinking, not the size after the smaller font.
            return Pair(textViewWidth, textViewHeight)
        }
    }
}
