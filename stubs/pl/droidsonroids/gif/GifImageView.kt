// Stand-in for the android-gif-drawable library (pl.droidsonroids.gif): see AnimationListener.kt.
package pl.droidsonroids.gif

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** The view that the layouts place to show a GifDrawable. */
class GifImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs)
