package com.zenbetec.laoyibao

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Test helper: opens screens as Android would and reads what they show. */
object Screens {
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T =
        Server.stub.let { Robolectric.buildActivity(type, intent).setup().get() } // the app's requests reach the stub server

    /** Waits (real time, for timers and network threads) until the activity starts another one. */
    fun awaitStarted(from: Activity, seconds: Int = 10): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        repeat(seconds * 20) {
            ShadowLooper.idleMainLooper()
            (shadowOf(from).nextStartedActivity ?: app.nextStartedActivity)?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("nothing started from ${from.javaClass.simpleName}")
    }

    /** Idles the main looper while real threads (network) work, until the condition holds. */
    fun until(seconds: Int = 10, condition: () -> Boolean) {
        repeat(seconds * 20) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("condition not met in $seconds s")
    }

    fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString(), view.hint?.toString() ?: "").filter { it.isNotBlank() && view.isShown }
        else -> emptyList()
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
