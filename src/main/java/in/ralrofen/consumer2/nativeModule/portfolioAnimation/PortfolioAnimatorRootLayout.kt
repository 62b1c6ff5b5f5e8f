package `in`.ralrofen.consumer2.nativeModule.portfolioAnimation

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Root view of RNPortfolioAnimatorView: the rolling number with the returns percent beside it.
 */
class PortfolioAnimatorRootLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
