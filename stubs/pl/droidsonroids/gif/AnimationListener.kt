// Stand-in for the android-gif-drawable library (pl.droidsonroids.gif), whose decoder is native
// code that can't run on the JVM: only the members that the app calls.
package pl.droidsonroids.gif

/** Called on the main looper each time a loop of the animation has ended. */
fun interface AnimationListener {
    fun onAnimationCompleted(loopNumber: Int)
}
