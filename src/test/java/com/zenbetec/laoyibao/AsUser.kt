package com.zenbetec.laoyibao

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.nio.file.Paths

/** Helper of AddWorker-, Idcard-, Picture- and UpdateTest: what the device's user does. */
internal object AsUser {
    val app get() = RuntimeEnvironment.getApplication()

    /** The session as login saves it. DownloadUtil and FileProvider keep the paths first seen (on a device they stay). */
    fun login() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "sdcard").toAbsolutePath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        Browse.login()
    }

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Grants or denies all that [activity] asked (including [expected]), as the device's user. */
    fun answerPermissions(activity: Activity, grant: Boolean, vararg expected: String) {
        val asked = shadowOf(activity).lastRequestedPermission ?: throw AssertionError("no permission asked")
        assertTrue(asked.requestedPermissions.toList().containsAll(expected.toList()))
        if (grant) shadowOf(app).grantPermissions(*asked.requestedPermissions)
        val answers = IntArray(asked.requestedPermissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers)
    }

    /** Taps a dialog button (it acts through the main looper). */
    fun tap(button: View) {
        button.performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Opens the screen of [type] that [from] started for a result (passing over other recorded starts). */
    fun <T : Activity> open(from: Activity, type: Class<T>): Pair<T, Intent> {
        val asked = generateSequence { shadowOf(from).nextStartedActivityForResult }.first { it.intent.component?.className == type.name }.intent
        return Robolectric.buildActivity(type, asked).setup().get() to asked
    }

    /** Taps a RecyclerView's row once laid out; answers the row's text. */
    fun tapRow(list: RecyclerView, position: Int): String {
        val exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        list.measure(exactly, exactly)
        list.layout(0, 0, 1000, 1000)
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        return Screens.texts(row).joinToString(" ").also { row.performClick() }
    }
}
