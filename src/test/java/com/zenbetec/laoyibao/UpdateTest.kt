/*
 * Tests app updates against the stub server, whose versions list holds the newest release and
 * serves its APK under app/. The version check runs on the home screen after storage permission is
 * granted and on About us when asked; it shows an update dialog, forced or optional, whose OK
 * leads to a download to mgj/mgj.apk in external storage and an install intent. withNewest edits
 * the newest entry of the shared data for one test and restores it. The lower tests call
 * AppUtils.needUpdateV2 and DownloadUtil directly, collecting listener events in order.
 */
package com.zenbetec.laoyibao

import android.Manifest
import android.app.Service
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.alibaba.fastjson.JSONObject
import com.zenbetec.laoyibao.AsUser.click
import com.zenbetec.laoyibao.AsUser.text
import com.zenbetec.laoyibao.Base.update.UpdateService
import com.zenbetec.laoyibao.Base.utils.AppUtils
import com.zenbetec.laoyibao.Base.utils.DownloadUtil
import com.zenbetec.laoyibao.module.activity.*
import com.zenbetec.laoyibao.module.impl.DownloadListener
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity
import java.io.File
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/** App update with the version checks on start and in About us; the stub server serves the versions and the APK. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE
    /**
     * Second entry of the stub's versions list; editing it changes what the server answers.
     */
    private val newest: JSONObject get() = Server.stub.data().getJSONArray("versions").getJSONObject(1)
    private val apk get() = File(Environment.getExternalStorageDirectory(), "mgj/mgj.apk")
    /**
     * The APK bytes as the stub serves them, to compare with the saved file.
     */
    private val served get() = URL(Server.stub.url() + "app/app-1.1.0.apk").readBytes()

    @Before
    fun session() {
        AsUser.login()
        // Removes any APK from an earlier test, since a download skips a file already there.
        apk.delete()
    }

    /**
     * Sets one field of the newest version for the block and puts the old value back even when the
     * block throws, as the server is shared by the whole run.
     */
    private fun <T> withNewest(field: String, value: Any, block: () -> T): T {
        val kept = newest[field]
        newest[field] = value
        try { return block() } finally { newest[field] = kept }
    }

    private fun updateDialog(): AlertDialog {
        Screens.until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Waits for the install intent (permission prompts are recorded as started activities too). */
    private fun assertInstalls() {
        val started = mutableListOf<Intent>()
        // Drains every queued start on each pass until an ACTION_VIEW intent appears; single then
        // demands exactly one.
        Screens.until { started += generateSequence { shadowOf(AsUser.app).nextStartedActivity }; started.any { it.action == Intent.ACTION_VIEW } }
        val install = started.single { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        // The file is handed out through the app's FileProvider authority.
        assertEquals("com.zenbetec.laoyibao.fileprovider", install.data!!.authority)
        assertTrue(install.data!!.path!!.endsWith("/mgj/mgj.apk"))
        assertArrayEquals(served, apk.readBytes())
    }

    @Test
    fun forcedUpdateFromHomeShowsProgressAndInstallsTheServedApk() = withNewest("updateStrategy", 1) {
        val home = Screens.launch(HomePageActivity::class.java)
        AsUser.answerPermissions(home, true, storage)
        val dialog = updateDialog()
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        assertTrue(Screens.texts(dialog.window!!.decorView).contains(home.getString(R.string.version_content, "1.1.0")))
        AsUser.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        assertInstalls()
        // After the install the latest dialog is the progress one, left at 100 with the end text.
        val progress = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(100, progress.findViewById<ProgressBar>(R.id.progress)!!.progress)
        assertTrue(Screens.texts(progress.window!!.decorView).contains(home.getString(R.string.version_update_end)))
    }

    @Test
    fun aboutUsShowsVersionTellsCurrentThenOptionalUpdateRunsServiceToInstall() {
        val about = Screens.launch(AboutUsActivity::class.java)
        assertEquals("1.0.0", about.text(R.id.about_us_tv))
        // With verNum 1 the newest is not newer, so the check only toasts; outside the block the
        // real entry makes the second check offer an optional update.
        withNewest("verNum", 1) {
            about.click(R.id.check_version)
            AsUser.answerPermissions(about, true, storage)
            Screens.until { ShadowToast.getTextOfLatestToast() == "当前已是最新版本" }
        }
        about.click(R.id.check_version)
        val dialog = updateDialog()
        assertEquals(about.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        AsUser.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        // Here OK starts UpdateService instead of downloading in the dialog; Robolectric only
        // records the start, so the service is built and run by hand.
        val started = shadowOf(AsUser.app).nextStartedService
        assertEquals(UpdateService::class.java.name, started.component!!.className)
        Robolectric.buildService(UpdateService::class.java, started).create().startCommand(0, 1)
        assertInstalls()
        // The system restarts a killed sticky service with no intent.
        (Robolectric.buildService(UpdateService::class.java).create().get() as Service).onStartCommand(null, 0, 2)
    }

    @Test
    fun linkNotEndingInApkIsRefusedWithItsMessage() = withNewest("file", "app-1.1.0.zip") {
        val home = Screens.launch(HomePageActivity::class.java)
        AsUser.answerPermissions(home, true, storage)
        AsUser.tap(updateDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertEquals(home.getString(R.string.version_update_error_url), ShadowToast.getTextOfLatestToast())
        assertFalse(apk.exists())
    }

    @Test
    fun needUpdateV2ComparesMajorMinorPatchAsNumbers() {
        // Parts compare as numbers: 1.0.9 to 1.0.10 needs an update though 1.0.9 sorts after
        // 1.0.10 as text; equal versions and a null current need none.
        assertEquals(listOf(true, true, true, false, false, false), listOf("1.0.0" to "1.1.0", "1.9.9" to "2.0.0", "1.0.9" to "1.0.10",
                "1.2.0" to "1.1.9", "1.1.0" to "1.1.0", null to "1.1.0").map { AppUtils.needUpdateV2(it.first, it.second) })
    }

    /**
     * Thread-safe, since the listener may be called from the download thread while the test thread
     * reads the list.
     */
    private val events = CopyOnWriteArrayList<String>()

    private fun download(file: String) = DownloadUtil().downloadFile(Server.stub.url() + "app/" + file, object : DownloadListener {
        override fun onStart() { events += "start" }
        override fun onProgress(current: Int) { events += "$current%" }
        override fun onSuccess(file: File) { events += "done ${file.name}" }
        override fun onError(error: String) { events += "error" }
    })

    @Test
    fun downloadReportsProgressAndSuccessAndSkipsAnExistingFile() {
        download("app-1.1.0.apk")
        Screens.until { events.last().startsWith("done") }
        assertArrayEquals(served, apk.readBytes())
        // A second download onto the existing file reports start and done without progress.
        download("app-1.1.0.apk")
        assertEquals(listOf("start", "100%", "done mgj.apk", "start", "done mgj.apk"), events)
    }

    @Test
    fun aRefusedDownloadReportsAnErrorLeavesNoFileAndIsTriedAgain() {
        // An unserved version fails; failing twice shows that a failed download leaves nothing
        // that stops the retry.
        repeat(2) { download("app-9.9.9.apk"); Screens.until { events.last() == "error" } }
        assertEquals(listOf("start", "error", "start", "error"), events)
        assertFalse(apk.exists())
    }

    @Test
    fun storagePermissionPermanentlyDeniedOnHomeOpensSettingsDialog() {
        val home = Screens.launch(HomePageActivity::class.java)
        // Denying for good opens the EasyPermissions settings dialog holder.
        AsUser.answerPermissions(home, false, storage)
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
