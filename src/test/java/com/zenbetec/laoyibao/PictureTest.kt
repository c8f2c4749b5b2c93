/*
 * Tests the change-picture screen on two paths: type 1 with the gallery for person info, and type
 * 2 with the camera for worker w24. `choose` launches the screen, taps its right icon, picks an
 * option in the popup and grants the permission. It then returns the started intent with request
 * code 188. The test answers that intent with a drawn 96 by 96 PNG. `handedBack` then waits for
 * the save, presses back and checks that the returned link serves the bytes of the compressed
 * file. Each test compares the link with the stub record and restores the old value.
 */
package com.zenbetec.laoyibao

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.zenbetec.laoyibao.AsUser.click
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.module.activity.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/** Change picture (gallery from person info, camera from worker detail), upload, save, new link handed back. */
@RunWith(RobolectricTestRunner::class)
class PictureTest {
    @Before
    fun session() = AsUser.login()

    /**
     * Writes a blank 96 by 96 PNG to the file.
     */
    private fun draw(file: File) = file.outputStream().use { Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

    /** Opens the screen, picks gallery (1) or camera (0) in its popup, grants what it asks. */
    private fun choose(type: Int, option: Int, permission: String): Pair<UserPicActivity, Intent> {
        val screen = Screens.launch(UserPicActivity::class.java, Intent(AsUser.app, UserPicActivity::class.java)
                .putExtra(BundleKeys.IMAGE_URL, "").putExtra(BundleKeys.TYPE, type).apply { if (type == 2) putExtra(BundleKeys.WORKER_ID, "w24") })
        screen.click(R.id.iv_right)
        shadowOf(AsUser.app).latestPopupWindow.contentView.findViewById<View>(if (option == 1) R.id.select_photo else R.id.take_photo).performClick()
        AsUser.answerPermissions(screen, true, permission)
        // Takes started intents until one has request code 188. `first` throws if they run out
        // first.
        return screen to generateSequence { shadowOf(screen).nextStartedActivityForResult }.first { it.requestCode == 188 }.intent
    }

    /** Waits for the save, goes back; answers the link handed back. */
    private fun handedBack(screen: UserPicActivity): String {
        // A hidden latest dialog is taken as the sign that the upload and save are done.
        Screens.until(20) { !ShadowDialog.getLatestDialog().isShowing }
        screen.click(R.id.back)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val link = shadowOf(screen).resultIntent.getStringExtra(BundleKeys.IMAGE_URL)!!
        // Exactly one compressed file must be in the `picture_selector` cache; `single` fails
        // otherwise.
        val compressed = File(AsUser.app.cacheDir, "picture_selector").listFiles()!!.single { it.name.startsWith("compress_") }
        assertArrayEquals(compressed.readBytes(), URL(link).readBytes())
        return link
    }

    @Test
    fun personInfoPictureFromGalleryIsUploadedSavedWithModifyWorkerInfoAndHandedBack() {
        val user = Server.stub.data().getJSONArray("users").getJSONObject(0)
        val old = user.getString("headIconLinkAddress")
        try {
            val (screen, gallery) = choose(1, 1, Manifest.permission.READ_EXTERNAL_STORAGE)
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
            val png = File(AsUser.app.filesDir, "picked.png").also { draw(it) }
            shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
            // The stub's head icon link must equal the link handed back.
            assertEquals(handedBack(screen), user.getString("headIconLinkAddress"))
        } finally {
            user["headIconLinkAddress"] = old
        }
    }

    @Test
    fun workerPhotoFromCameraIsUploadedSavedWithModifyFaceInfoAndHandedBack() {
        val worker = Server.stub.data().getJSONArray("workers").map { it as JSONObject }.single { it["workerId"] == "w24" }
        val old = worker["photoUrl"]
        try {
            val (screen, camera) = choose(2, 0, Manifest.permission.CAMERA)
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
            // The camera writes where the FileProvider link points (its "picture_selector" cache path).
            val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            assertEquals("com.zenbetec.laoyibao.fileprovider", output.authority)
            // The URI's path is resolved under the cache directory, and the picture is drawn
            // there.
            draw(File(AsUser.app.cacheDir, output.path!!))
            // Passes no data intent, so the picture can only come from the output file.
            shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null)
            assertEquals(handedBack(screen), worker.getString("photoUrl"))
        } finally {
            // Removes the field when it was absent before, so the record is exactly as it was.
            if (old == null) worker.remove("photoUrl") else worker["photoUrl"] = old
        }
    }
}
