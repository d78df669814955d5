package br.com.belrelia.gatewaymobile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import br.com.belrelia.gatewaymobile.constraints.Constraints
import br.com.belrelia.gatewaymobile.ui.choose.ChooseActivity
import br.com.belrelia.gatewaymobile.views.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.time.Duration

/** Runs the stand-in server for a test and drives the app from its start, screen by screen. */
class AppTestRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer(0)
        Constraints.URL_SERVER = "http://localhost:${server.port}/"
    }

    override fun after() = server.close()

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The intent of the next screen that [from] opens, waiting for the servers' answers. */
    fun nextIntent(from: Activity): Intent {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(from).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no screen opened from " + from.javaClass.simpleName)
    }

    fun opened(from: Activity) = nextIntent(from).component?.className

    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = nextIntent(from)
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** SplashActivity, as the launcher starts it, and the ChooseActivity it opens after 3 s. */
    fun start(): ChooseActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(2900)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        idle(100)
        return next(splash, ChooseActivity::class.java).also { assertTrue(splash.isFinishing) }
    }

    /** The screen that a tap on [id] of the choose screen opens. */
    fun <T : Activity> choose(id: Int, type: Class<T>): T {
        val choose = start()
        choose.findViewById<View>(id).performClick()
        return next(choose, type)
    }
}
