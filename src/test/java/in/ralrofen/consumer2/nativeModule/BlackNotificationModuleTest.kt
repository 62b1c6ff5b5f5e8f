/*
 * Drives BlackNotificationModule through the React bridge and reads back what it handed to the
 * CleverTap instance of the same activity. Click payloads are expected to arrive as bundle strings
 * unchanged, while view payloads are expected to have every value flattened to a string, with
 * nested maps and arrays written out as JSON.
 */
package `in`.ralrofen.consumer2.nativeModule

import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.bridge.Arguments
import `in`.ralrofen.consumer2.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlackNotificationModuleTest {
    private val activity = TestApp.start().get()
    private val module = TestApp.host(activity).getNativeModule(BlackNotificationModule::class.java)!!
    /**
     * The module reports to this default CleverTap instance; each test reads the newest recorded
     * click or view event with last(), so it sees only its own event.
     */
    private val cleverTap = CleverTapAPI.getDefaultInstance(activity)!!

    @Test
    fun handsCleverTapTheClickedPayload() {
        module.pushNotificationClickedEvent(Arguments.makeNativeMap(mapOf("wzrk_id" to "c1", "screen" to "refund")))
        val extras = cleverTap.notificationClickedEvents.last()
        assertEquals(listOf("c1", "refund"), listOf(extras.getString("wzrk_id"), extras.getString("screen")))
    }

    @Test
    fun flattensTheViewedPayloadToStrings() {
        module.pushNotificationViewEvent(Arguments.makeNativeMap(mapOf("badge" to 5, "silent" to false, "gone" to null,
            "data" to mapOf("tags" to listOf("tax", 2, null, listOf(true)), "deep" to mapOf("n" to 1.5)))))
        val extras = cleverTap.notificationViewedEvents.last()
        // The integer 5 reads back as "5.0" because a bridge map stores every number as a double;
        // the top-level null becomes the text "null".
        assertEquals("5.0", extras.getString("badge"))
        assertEquals("false", extras.getString("silent"))
        assertEquals("null", extras.getString("gone"))
        // Inside the nested JSON, the null list entry is dropped, while 2 is written without a
        // fraction and 1.5 keeps its fraction, unlike the top-level badge value.
        assertEquals("""{"tags":["tax",2,[true]],"deep":{"n":1.5}}""", extras.getString("data"))
    }
}
