/*
 * Holds optional styling and timing settings for an animated returns-percent text; every property
 * may be null, but shouldAnimate starts as false rather than null.
 */
package `in`.ralrofen.consumer2.nativeModule.portfolioAnimation

data class PortfolioReturnsPercentInfo(
    var returnsPercent: String? = null,
    var fontFamily: String? = null,
    var textSize: Double? = null,
    var textColor: String? = null,
    var duration: Double? = null,
    var startDelay: Double? = null,
    var height: Double? = null,
    var shouldAnimate: Boolean? = false,
) {
    /**
     * Key strings, each equal to the name of one property above.
     */
    companion object{
        const val RETURNS_PERCENT = "returnsPercent"
        const val FONT_FAMILY = "fontFamily"
        const val TEXT_SIZE = "textSize"
        const val TEXT_COLOR = "textColor"
        const val DURATION = "duration"
        const val START_DELAY = "startDelay"
        const val HEIGHT = "height"
        const val SHOULD_ANIMATE = "shouldAnimate"
    }
}
