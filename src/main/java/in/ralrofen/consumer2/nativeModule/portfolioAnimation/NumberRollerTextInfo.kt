/*
 * Holds the display settings for one number-rolling text: prefix and postfix around a value that
 * runs from initialValue to finalValue, plus font, size, colour, timing and margin. Most fields
 * are nullable and default to null, so an unset option can be told apart from a given one. The
 * companion constants spell each property's name as a string key.
 */
package `in`.ralrofen.consumer2.nativeModule.portfolioAnimation

data class NumberRollerTextInfo(
        var prefix: String = "",
        var postfix: String = "",
        var initialValue: Int = 0,
        var finalValue: Long? = null,
        var finalValueString: String? = null,
        var fontFamily: String? = null,
        var textSize: Double? = null,
        var textColor: String? = null,
        var duration: Double? = null,
        var startDelay: Double? = null,
        var shouldAnimate: Boolean? = false,
        var marginRight: Double? = null
) {
    companion object {
        const val PREFIX = "prefix"
        const val POSTFIX = "postfix"
        const val INITIAL_VALUE = "initialValue"
        const val FINAL_VALUE = "finalValue"
        const val FINAL_VALUE_STRING = "finalValueString"
        const val FONT_FAMILY = "fontFamily"
        const val TEXT_SIZE = "textSize"
        const val TEXT_COLOR = "textColor"
        const val DURATION = "duration"
        const val START_DELAY = "startDelay"
        const val SHOULD_ANIMATE = "shouldAnimate"
        const val MARGIN_RIGHT = "marginRight"
    }
}
