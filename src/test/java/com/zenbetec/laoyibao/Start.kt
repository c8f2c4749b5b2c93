package com.zenbetec.laoyibao

import android.app.Activity
import android.content.Intent
import com.zenbetec.laoyibao.module.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README: mvn -Pstart test): Robolectric hosts the app. It starts the stub server on 127.0.0.1, creates the
 * real App, launches SplashActivity as Android's launcher would, lets the splash timer fire, then prints the screen it
 * reached with its texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        println("Stub server: ${Server.stub.url()}")
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, SplashActivity::class.java.name)
        val next = Screens.awaitStarted(Screens.launch(SplashActivity::class.java, launcher))
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        println("Reached: ${screen.javaClass.simpleName}")
        Screens.texts(screen.window.decorView).forEach { println("  $it") }
        File("target/start.png").also { Screens.screenshot(screen, it) }.let { println("Screenshot: $it") }
    }
}
