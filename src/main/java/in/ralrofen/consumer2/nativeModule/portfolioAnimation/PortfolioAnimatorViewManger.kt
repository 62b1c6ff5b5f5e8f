/*
 * Bridges a React Native view to a native layout with a rolling number and a returns label that
 * slides in. createViewInstance inflates the layout and keeps its two text views and the label's
 * container in fields. The @ReactProp setters read JS maps into info objects and apply fonts,
 * sizes, colours and layout params straight away. After each prop batch, onAfterUpdateTransaction
 * uses the stored state to fit the number's text size, start the roll and schedule the slide-up,
 * so it relies on the setters having run first.
 */
package `in`.ralrofen.consumer2.nativeModule.portfolioAnimation

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import `in`.ralrofen.consumer2.R
import `in`.ralrofen.consumer2.isNotNull
import `in`.ralrofen.consumer2.isTrue
import `in`.ralrofen.consumer2.orDefault
import io.invertase.firebase.app.ReactNativeFirebaseApp

class PortfolioAnimatorViewManger(val context: ReactApplicationContext):SimpleViewManager<PortfolioAnimatorRootLayout>() {
    /**
     * These view fields point at the children of the most recently inflated layout.
     */
    var numberRollerTextView: NumberRollerTextView? = null
    var returnsPercentLinearLayout: LinearLayout? = null
    var returnsPercentTextView:AppCompatTextView? = null
    val returnsPercentInfo = PortfolioReturnsPercentInfo()
    /**
     * Width budget from JS; the roller gets this minus its right margin and the returns text
     * width.
     */
    var availableWidth: Int = 0

    /**
     * Inflated with no parent, and every call reassigns the cached child fields.
     */
    override fun createViewInstance(reactContext: ThemedReactContext): PortfolioAnimatorRootLayout {
        val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootLayout: PortfolioAnimatorRootLayout = inflater.inflate(
            R.layout.layout_portfolio_animator, null
        ) as PortfolioAnimatorRootLayout
        // Lookups yield null if an id is absent, so every later use goes through a safe call.
        numberRollerTextView = rootLayout.findViewById(R.id.number_roller_text_view)
        returnsPercentLinearLayout = rootLayout.findViewById(R.id.returns_percent_linear_layout)
        returnsPercentTextView = rootLayout.findViewById(R.id.returns_percent_text_view)
        return rootLayout
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    @ReactProp(name = "currentValueInfo")
    fun setCurrentValueInfo(layout: PortfolioAnimatorRootLayout, readableMap: ReadableMap) {
        // A fresh info object on each call, so any key left out of this map falls back to the
        // info's own defaults.
        var numberRollerTextInfo: NumberRollerTextInfo = NumberRollerTextInfo()

        //setting prefix and postfix
        numberRollerTextInfo.prefix = readableMap.getString("prefix").orEmpty()
        numberRollerTextInfo.postfix = readableMap.getString("postfix").orEmpty()

        //setting initial and final values
        if(readableMap.hasKey("initialValue")) {
            // The hasKey guards mean numeric keys are read only when they are present.
            numberRollerTextInfo.initialValue = readableMap.getInt("initialValue")
        }
        if(readableMap.hasKey("finalValue")){
            // Read as a double and truncated, so 1234.9 rolls to 1234.
            numberRollerTextInfo.finalValue = readableMap.getDouble("finalValue").toLong()
        }

        // This string is shown when the roll ends and is also the text measured for width.
        numberRollerTextInfo.finalValueString = readableMap.getString("finalValueString").orEmpty()

        numberRollerTextInfo.fontFamily = readableMap.getString("fontFamily")
        //setting typeface of textView
        if(!numberRollerTextInfo.fontFamily.isNullOrEmpty()){
            // The font name maps to an asset path, e.g. "Inter-Bold" becomes fonts/Inter-Bold.ttf.
            var tf = Typeface.createFromAsset(context.assets,
                "fonts/${numberRollerTextInfo.fontFamily}.ttf"
            )
            numberRollerTextView?.typeface = tf
        }

        //setting text size
        if(readableMap.hasKey("textSize")) numberRollerTextInfo.textSize = readableMap.getDouble("textSize")

        if(numberRollerTextInfo.textSize.isNotNull()) {
            // The size is taken in scaled pixels, so it follows the user's font scale.
            numberRollerTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, numberRollerTextInfo.textSize!!.toFloat())
        }

        //setting text color
        numberRollerTextInfo.textColor = readableMap.getString("textColor")
        if(!numberRollerTextInfo.textColor.isNullOrEmpty()){
            // Color.parseColor accepts forms like #RRGGBB and #AARRGGBB and throws
            // IllegalArgumentException on anything it cannot parse.
            numberRollerTextView?.setTextColor(Color.parseColor(numberRollerTextInfo.textColor))
        }


        //setting startDelay and duration
        if(readableMap.hasKey("duration")) numberRollerTextInfo.duration = readableMap.getDouble("duration")
        if(readableMap.hasKey("startDelay")) numberRollerTextInfo.startDelay = readableMap.getDouble("startDelay")

        if(readableMap.hasKey("shouldAnimate")) numberRollerTextInfo.shouldAnimate = readableMap.getBoolean("shouldAnimate")

        if(readableMap.hasKey("marginRight")) {
            var r = context.getResources()
            var dip = 1f
            // Density converts dp to pixels, e.g. 8 dp at density 2.75 gives 22.0 px.
            dip *= r.getDisplayMetrics().density
            numberRollerTextInfo.marginRight = readableMap.getDouble("marginRight").times(dip)
            var lparams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            // Only the right margin is set, and these new wrap-content params replace the view's
            // existing ones.
            lparams.setMargins(0,0, numberRollerTextInfo.marginRight.orDefault(0.0).toInt(),0)
            numberRollerTextView?.setLayoutParams(lparams)
        }

        // Saved on the view for animateTextView and for the width fitting in
        // onAfterUpdateTransaction.
        numberRollerTextView?.numberRollerTextInfo = numberRollerTextInfo
    }

    @ReactProp(name = "returnsPercentInfo")
    fun setReturnsPercentInfo(layout: PortfolioAnimatorRootLayout, readableMap: ReadableMap){

        // Unlike currentValueInfo, this info object is shared across calls, so guarded keys
        // omitted later keep their earlier values.
        returnsPercentInfo.returnsPercent = readableMap.getString("returnsPercent")
        returnsPercentInfo.fontFamily = readableMap.getString("fontFamily")
        if(!returnsPercentInfo.fontFamily.isNullOrEmpty()){
            var tf = Typeface.createFromAsset(context.assets,
                "fonts/${returnsPercentInfo.fontFamily}.ttf"
            )
            returnsPercentTextView?.typeface = tf
        }

        //setting text size
        if(readableMap.hasKey("textSize")) returnsPercentInfo.textSize = readableMap.getDouble("textSize")

        if(returnsPercentInfo.textSize.isNotNull()) {
            returnsPercentTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, returnsPercentInfo.textSize!!.toFloat())
        }

        //setting text color
        returnsPercentInfo.textColor = readableMap.getString("textColor")
        if(!returnsPercentInfo.textColor.isNullOrEmpty()){
            returnsPercentTextView?.setTextColor(Color.parseColor(returnsPercentInfo.textColor))
        }


        //setting startDelay and duration
        if(readableMap.hasKey("duration")) returnsPercentInfo.duration = readableMap.getDouble("duration")
        if(readableMap.hasKey("startDelay")) returnsPercentInfo.startDelay = readableMap.getDouble("startDelay")

        if(readableMap.hasKey("shouldAnimate")) returnsPercentInfo.shouldAnimate = readableMap.getBoolean("shouldAnimate")

        if(readableMap.hasKey("height")) {
            var r = context.getResources()
            var dip = 1f
            dip *= r.getDisplayMetrics().density
            // The height is converted from dp, e.g. 20 dp at density 3 gives 60 px, and becomes
            // the container's fixed height.
            returnsPercentInfo.height = readableMap.getDouble("height").times(dip)
            var lparams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                returnsPercentInfo.height!!.toInt())
            returnsPercentLinearLayout?.setLayoutParams(lparams)
        }
    }

    @ReactProp(name = "availableWidth")
    fun setAvailableWidth(layout: PortfolioAnimatorRootLayout, availableWidth: Int){
        // Only stored here; it takes effect at the next onAfterUpdateTransaction.
        this.availableWidth = availableWidth
    }

    /**
     * Runs after each batch of prop updates, when the setters' state is complete.
     */
    override fun onAfterUpdateTransaction(view: PortfolioAnimatorRootLayout) {
        super.onAfterUpdateTransaction(view)
        val numberRollerTextInfo = numberRollerTextView?.numberRollerTextInfo
        val displayMetrics = context.resources.displayMetrics
        // Only the first value of the returned pair is used, as the returns label's width.
        val (returnStringWidth, _) = Utils.getTextViewWidth(returnsPercentTextView,
            returnsPercentInfo.returnsPercent.orEmpty(), displayMetrics.density)

        // The remaining width goes to Utils, e.g. 1000 - 22 margin - 180 label = 798.0, with the
        // final display string and the base text size.
        Utils.getDynamicTextViewWidth(
            numberRollerTextView,
            "${numberRollerTextInfo?.prefix.orEmpty()}${numberRollerTextInfo?.finalValueString}${numberRollerTextInfo?.postfix.orEmpty()}",
            displayMetrics.density,
            this.availableWidth - numberRollerTextInfo?.marginRight.orDefault(0.0) - returnStringWidth,
            numberRollerTextInfo?.textSize.orDefault(0.0)
        )

        // Uses the info from the latest setCurrentValueInfo, and does nothing unless shouldAnimate
        // is true.
        numberRollerTextView?.animateTextView()

        if(returnsPercentInfo.shouldAnimate.isTrue()) {
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
            // during the delay.
            returnsPercentTextView?.visibility = View.INVISIBLE
            // The Handler posts on the current thread's looper after startDelay ms; with no
            // current activity the block never runs and the label stays hidden.
            Handler().postDelayed({
              context.currentActivity?.runOnUiThread {
                  returnsPercentTextView?.visibility = View.VISIBLE
                  val slideUpAnim =
                      AnimationUtils.loadAnimation(ReactNativeFirebaseApp.getApplicationContext(), R.anim.slide_up)
                  // The given duration overrides the one from the animation resource only when
                  // present.
                  if (returnsPercentInfo.duration.isNotNull()) {
                      slideUpAnim.duration = returnsPercentInfo.duration!!.toLong()
                  }
                  returnsPercentTextView?.startAnimation(slideUpAnim)
              }
            }, returnsPercentInfo.startDelay.orDefault(0.0).toLong())
        }
    }

    companion object{
        /**
         * The component name JS uses to look up this native view.
         */
        const val REACT_CLASS = "RNPortfolioAnimatorView"
    }
}
