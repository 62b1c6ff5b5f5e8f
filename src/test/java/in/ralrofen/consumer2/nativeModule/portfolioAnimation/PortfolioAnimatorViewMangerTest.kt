/*
 * Drives the RNPortfolioAnimatorView manager directly: it creates the root layout in the activity,
 * feeds it a props map, and advances the main looper to watch the number roll up and the returns
 * text slide in. The props hold one nested map for the rolling value and one for the returns
 * percent, plus availableWidth, which bounds the number's text size. Native graphics mode is on so
 * that text measuring and layout give real sizes.
 */
package `in`.ralrofen.consumer2.nativeModule.portfolioAnimation

import android.os.Looper
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.TextView
import com.facebook.react.bridge.Arguments
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import `in`.ralrofen.consumer2.R
import `in`.ralrofen.consumer2.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PortfolioAnimatorViewMangerTest {
    private val activity = TestApp.start().get()
    private val host = TestApp.host(activity)

    /**
     * The view manager is looked up by its React class name and cast, so createView and
     * updateProperties take the root layout type.
     */
    @Suppress("UNCHECKED_CAST")
    private val manager = host.getViewManager(PortfolioAnimatorViewManger.REACT_CLASS) as ViewManager<PortfolioAnimatorRootLayout, *>
    /**
     * The created view is set as the activity's content, so it is laid out and its children can be
     * measured and found by id.
     */
    private val view = manager.createView(ThemedReactContext(host.reactContext, activity)).also { activity.setContentView(it) }
    private val number = view.findViewById<NumberRollerTextView>(R.id.number_roller_text_view)!!
    private val returns = view.findViewById<TextView>(R.id.returns_percent_text_view)!!

    /**
     * Builds props with every key set, varying only availableWidth and the returns start delay.
     * Numbers are doubles except initialValue and availableWidth.
     */
    private fun props(availableWidth: Int, returnsDelay: Double) = Arguments.makeNativeMap(mapOf(
        "currentValueInfo" to mapOf("prefix" to "Rs ", "postfix" to "", "initialValue" to 0, "finalValue" to 125000.0,
            "finalValueString" to "1,25,000", "textSize" to 20.0, "textColor" to "#1B1B1B", "duration" to 500.0,
            "startDelay" to 0.0, "shouldAnimate" to true, "marginRight" to 8.0),
        "returnsPercentInfo" to mapOf("returnsPercent" to "+12.4%", "textSize" to 12.0, "textColor" to "#1E7D32",
            "duration" to 300.0, "startDelay" to returnsDelay, "shouldAnimate" to true, "height" to 20.0),
        "availableWidth" to availableWidth))

    @Test
    fun rollsToTheFinalValueAndSlidesUpTheReturns() {
        // With the choreographer paused, animation frames advance only with the looper clock, so
        // each idleFor moves the animations by exactly that much time.
        ShadowChoreographer.setPaused(true)
        manager.updateProperties(view, props(1000, 200.0))
        // At 100 ms the 200 ms returns delay has not passed, so the returns text is still
        // invisible while the number shows a partial non-zero value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(View.INVISIBLE, returns.visibility)
        assertTrue(number.text.matches(Regex("Rs [1-9]\\d*")))
        // At 250 ms the delay has passed, and the returns text is visible and mid-slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertEquals(View.VISIBLE, returns.visibility)
        assertTrue(returns.animation is TranslateAnimation)
        // After one more second both the 500 ms roll and the 300 ms slide have ended, so the
        // number shows the given final string rather than a formatted 125000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Rs 1,25,000", number.text.toString())
        assertEquals("+12.4%", returns.text.toString())
    }

    @Test
    fun shrinksTheNumberToTheAvailableWidth() {
        val density = activity.resources.displayMetrics.density
        manager.updateProperties(view, props(1000, 0.0))
        // Text size with ample width, kept for comparison after the width shrinks.
        val roomy = number.textSize
        manager.updateProperties(view, props(120, 0.0))
        // The number gets what is left beside its margin (taken in pixels) and the returns text (in dp).
        val available = 120 - 8 * density - returns.measuredWidth / density
        // The measured width of the whole number text must equal the remaining width within 1 dp,
        // and the text size must drop below the roomy size.
        assertEquals(available, number.paint.measureText("Rs 1,25,000") / density, 1f)
        assertTrue(number.textSize < roomy)
    }

    @Test
    fun takesDefaultsForLeftOutKeys() {
        // Gives only the prefix, the final value string, the returns percent and availableWidth.
        // The texts and visibility are checked right after the update, without advancing the
        // looper.
        manager.updateProperties(view, Arguments.makeNativeMap(mapOf(
            "currentValueInfo" to mapOf("prefix" to "Rs ", "finalValueString" to "1,25,000"),
            "returnsPercentInfo" to mapOf("returnsPercent" to "+12.4%"), "availableWidth" to 1000)))
        assertEquals("Rs 1,25,000" to "+12.4%", number.text.toString() to returns.text.toString())
        assertEquals(View.VISIBLE, returns.visibility)
    }
}
