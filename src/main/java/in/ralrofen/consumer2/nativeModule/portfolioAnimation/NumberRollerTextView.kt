/*
 * Draws a number that counts up or down inside a text view, framed by a prefix and postfix, then
 * shows a preformatted final string once the count stops. Settings come from a
 * NumberRollerTextInfo the caller assigns beforehand, and animateTextView reads it afresh on every
 * frame and at the end. Each call cancels any earlier roll and starts an integer ValueAnimator
 * from initialValue to finalValue.
 */
package `in`.ralrofen.consumer2.nativeModule.portfolioAnimation

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import `in`.ralrofen.consumer2.isTrue
import `in`.ralrofen.consumer2.orDefault

class NumberRollerTextView : AppCompatTextView {
    var numberRollerTextInfo: NumberRollerTextInfo? = null
    /** The roll in progress, cancelled when the next one starts so only one writes the text. */
    private var rollAnimator: ValueAnimator? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun animateTextView() {
        // When shouldAnimate is false or no info is set, the text is left exactly as it was.
        if(numberRollerTextInfo?.shouldAnimate.isTrue()) {
            // Cancelling also fires the old roll's onAnimationEnd, which writes the final string
            // from whatever info is current.
            rollAnimator?.cancel()
            // The Long finalValue is cut to Int, and each frame shows a whole number, e.g. 0 to
            // 12500 passes through 0, 1, 2 and so on.
            val valueAnimator = ValueAnimator.ofInt(numberRollerTextInfo?.initialValue.orDefault(0),
                numberRollerTextInfo?.finalValue.orDefault(0).toInt()
            )
            val view = this

            valueAnimator.apply {
                interpolator = AccelerateDecelerateInterpolator()
                // Duration and delay are Double milliseconds truncated, so 1500.9 runs for 1500.
                duration = numberRollerTextInfo?.duration.orDefault(0.0).toLong()
                addUpdateListener {
                    val value = it.animatedValue
                    view.text = "${numberRollerTextInfo?.prefix.orEmpty()}${value}${numberRollerTextInfo?.postfix.orEmpty()}"
                }
                startDelay = numberRollerTextInfo?.startDelay.orDefault(0.0).toLong()
                addListener(
                    object : Animator.AnimatorListener{
                        override fun onAnimationRepeat(animation: Animator) {

                        }

                        override fun onAnimationEnd(animation: Animator) {
                            // Swaps the last plain integer for finalValueString, so the resting
                            // text can differ in format from the rolled digits.
                            view.text = "${numberRollerTextInfo?.prefix.orEmpty()}${numberRollerTextInfo?.finalValueString}${numberRollerTextInfo?.postfix.orEmpty()}"
                            return
                        }

                        override fun onAnimationCancel(animation: Animator) {

                        }

                        override fun onAnimationStart(animation: Animator) {

                        }
                    }
                )
            }
            rollAnimator = valueAnimator
            valueAnimator.start()
        }
        return
    }
}
