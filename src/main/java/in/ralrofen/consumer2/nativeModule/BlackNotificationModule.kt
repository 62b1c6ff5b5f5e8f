/*
 * Bridges React Native notification events to CleverTap. Each exposed method turns the JavaScript
 * map it receives into a JSONObject through the two recursive converters. It then flattens that
 * object's top-level entries into a string-only Bundle and hands the bundle to the default
 * CleverTap instance as a viewed or a clicked notification event. The two event methods share no
 * state and can be called in any order.
 */
package `in`.ralrofen.consumer2.nativeModule

import android.os.Bundle
import android.util.Log
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BlackNotificationModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  /**
   * Recurses with jsonArrayFromReadableArray for nested values, so a map of arrays of maps keeps
   * its full shape; unlike the array converter, it keeps null entries as JSONObject.NULL.
   */
  private fun jsonObjectFromReadableMap(readableMap: ReadableMap?): JSONObject {
    val jsonObject = JSONObject()
    val keySetIterator = readableMap!!.keySetIterator()
    while (keySetIterator.hasNextKey()) {
      val key = keySetIterator.nextKey()

      when (readableMap.getType(key)) {
        ReadableType.Null -> jsonObject.put(key, JSONObject.NULL)
        ReadableType.Boolean -> jsonObject.put(key, readableMap.getBoolean(key))
        // Every number is read as a double, so an integer 3 from JavaScript is stored as 3.0.
        ReadableType.Number -> jsonObject.put(key, readableMap.getDouble(key))
        ReadableType.String -> jsonObject.put(key, readableMap.getString(key))
        ReadableType.Map -> jsonObject.put(key, jsonObjectFromReadableMap(readableMap.getMap(key)))
        ReadableType.Array -> jsonObject.put(key, jsonArrayFromReadableArray(readableMap.getArray(key)))
        else -> {}
      }
    }
    return jsonObject
  }

  private fun jsonArrayFromReadableArray(readableArray: ReadableArray?): JSONArray {
    val jsonArray = JSONArray()
    val size = readableArray!!.size()

    for (i in 0 until size) {
      // Null elements are skipped
      when (readableArray.getType(i)) {
        ReadableType.Boolean -> jsonArray.put(readableArray.getBoolean(i))
        ReadableType.Number -> jsonArray.put(readableArray.getDouble(i))
        ReadableType.String -> jsonArray.put(readableArray.getString(i))
        ReadableType.Map -> jsonArray.put(jsonObjectFromReadableMap(readableArray.getMap(i)))
        ReadableType.Array -> jsonArray.put(jsonArrayFromReadableArray(readableArray.getArray(i)))
        else -> {}
      }
    }
    return jsonArray
  }

  @ReactMethod
  fun pushNotificationViewEvent(extrasMap: ReadableMap) {
    // A JSONException here, such as JSONObject.put rejecting a NaN or infinite number, is caught,
    // and the event is then not sent.
    try {
      val jsonData = jsonObjectFromReadableMap(extrasMap)
      val extras = Bundle()
      val iterator = jsonData.keys()
      while (iterator.hasNext()) {
        val key = iterator.next()
        // Only top-level keys are copied, and each value becomes a string: a nested map or array
        // goes in as its JSON text, and a number 3 goes in as "3.0".
        extras.putString(key, jsonData.optString(key))
      }
      val cleverTapAPI = CleverTapAPI.getDefaultInstance(reactApplicationContext)
      // If getDefaultInstance returns null, the event is dropped without any error.
      cleverTapAPI?.pushNotificationViewedEvent(extras)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
  }

  @ReactMethod
  fun pushNotificationClickedEvent(extrasMap: ReadableMap) {
    Log.i("NOTIFICATION_MODULE", "CLICKED NOTIFICATION")
    try {
      val jsonData = jsonObjectFromReadableMap(extrasMap)
      val extras = Bundle()
      val iterator = jsonData.keys()
      while (iterator.hasNext()) {
        val key = iterator.next()
        extras.putString(key, jsonData.optString(key))
      }
      val cleverTapAPI = CleverTapAPI.getDefaultInstance(reactApplicationContext)
      // The bundle is built exactly as in pushNotificationViewEvent; this method differs only in
      // the CleverTap event it records and in logging the exception message on failure.
      cleverTapAPI?.pushNotificationClickedEvent(extras)
    } catch (e: JSONException) {
      e.printStackTrace()
      Log.i("NOTIFICATION_MODULE", "ERROR "+ e.message)

    }
  }

  override fun getName(): String {
    // JavaScript looks up this module under this name.
    return "BlackNotificationModule"
  }
}
