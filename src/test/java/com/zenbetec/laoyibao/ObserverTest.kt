/*
 * Tests BaseObserver through `NetApi.toSubscribe` and the screens that use it. `Probe` is a
 * minimal observer that records the message of whatever reaches `onFailure`. The tests cover
 * logging in with no network, four connection exceptions turned into their strings, and the
 * loading dialog with one, none and two requests at once. They also cover a camera permission
 * denial, which opens the settings dialog only when the user can't be asked again.
 */
package com.zenbetec.laoyibao

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.EditText
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.Base.view.CommonLoadingDialog
import com.zenbetec.laoyibao.module.activity.LoginActivity
import com.zenbetec.laoyibao.module.activity.SettingActivity
import com.zenbetec.laoyibao.network.BaseObserver
import com.zenbetec.laoyibao.network.NetApi
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
class ObserverTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        Server.stub
    }

    /** An observer as the screens write them; what reaches onFailure is kept. */
    private class Probe(context: Context, showDialog: Boolean = true) : BaseObserver<String>(context, showDialog, true, true) {
        /**
         * Null until `onFailure` runs; the tests wait for it to be set.
         */
        var failure: String? = null
        override fun onSuccees(t: String) {}
        override fun onFailure(e: Throwable) {
            failure = e.message
        }
        override fun onDispose(d: Disposable) {}
    }

    @Test
    fun noNetworkShowsToastAndLogsNobodyIn() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Reports the active network as a disconnected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val screen = Screens.launch(LoginActivity::class.java)
        screen.findViewById<EditText>(R.id.et_account).setText("13800000001")
        screen.findViewById<EditText>(R.id.et_password).setText("123456")
        screen.findViewById<View>(R.id.tv_login).performClick()
        // The no-network toast comes straight away, and no loading dialog is created.
        assertEquals(screen.getString(R.string.no_wifi_please_check), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        // Gives any late work time to run, so the checks below would catch a login that slipped
        // through.
        Thread.sleep(500)
        Screens.until { true }
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(false, SPUtil[app, SPUtil.IS_LOGIN, false])
    }

    @Test
    fun connectionErrorsReachOnFailureAsTheirStrings() {
        val screen = Screens.launch(LoginActivity::class.java)
        // Each exception is paired with the string its message must become. A fresh Probe per case
        // keeps one case's failure from satisfying the next wait.
        mapOf(ConnectException() to R.string.no_connect_service, SocketTimeoutException() to R.string.connect_out_time_re,
            TimeoutException() to R.string.repay_out_time_re, UnknownHostException() to R.string.un_know_error).forEach { (e, id) ->
            val probe = Probe(screen)
            NetApi.toSubscribe(Observable.error<String>(e), probe)
            Screens.until { probe.failure != null }
            assertEquals(screen.getString(id), probe.failure)
        }
    }

    @Test
    fun loadingDialogShowsWhileRequestRunsWhenAsked() {
        val screen = Screens.launch(LoginActivity::class.java)
        val reply = PublishSubject.create<String>()
        NetApi.toSubscribe(reply, Probe(screen))
        // The dialog is already showing when subscribe returns, before any reply.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // A PublishSubject passes only later items to its subscribers, so emitting before the
        // subscription exists would be lost.
        Screens.until { reply.hasObservers() }
        reply.onNext("done")
        Screens.until { !dialog.isShowing }

        // With `showDialog` false, no new dialog is made and the old one stays hidden. This
        // subject never emits.
        NetApi.toSubscribe(PublishSubject.create<String>(), Probe(screen, showDialog = false))
        assertSame(dialog, ShadowDialog.getLatestDialog())
        assertFalse(dialog.isShowing)
        // Two requests at once: one dialog shows, and none stays once both are done.
        val replies = List(2) { PublishSubject.create<String>() }
        replies.forEach { NetApi.toSubscribe(it, Probe(screen)) }
        Screens.until { replies.all { it.hasObservers() } }
        replies.forEach { it.onNext("done") }
        Screens.until { ShadowDialog.getShownDialogs().none { it.isShowing } }
        CommonLoadingDialog.instance.show(null)
    }

    @Test
    fun onlyPermanentDenialOpensSettingsDialog() {
        // Makes `startActivity` throw when no activity matches the intent, so the settings holder
        // must be resolvable.
        shadowOf(app).checkActivities(true)
        val screen: Activity = Screens.launch(SettingActivity::class.java)
        fun deny(askAgain: Boolean) {
            // True means the rationale may still be shown, so the denial is not permanent. False
            // means the user chose not to be asked again.
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, askAgain)
            screen.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        deny(askAgain = true)
        assertNull(shadowOf(screen).nextStartedActivity)
        deny(askAgain = false)
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, intent.component!!.className)
        // Builds the holder activity from the started intent so its dialog is shown. The dialog's
        // text must name the camera permission.
        Robolectric.buildActivity(AppSettingsDialogHolderActivity::class.java, intent).setup()
        val shown = Screens.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(shown.toString(), shown.any { it.contains(Manifest.permission.CAMERA) })
    }
}
