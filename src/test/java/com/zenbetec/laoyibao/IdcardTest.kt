/*
 * Drives the ID card screen for a logged-in user, opened with company, group and project extras.
 * Each test first writes a card picture and a card text into the folder `EXOCRDict.cardFolder`
 * gives for a side. It then taps that side's scan area and hands the capture screen's result back
 * to the ID card screen. The first test checks the eight filled fields, the three uploaded
 * pictures and the worker record saved in the server stub. The second checks wrong-side refusals,
 * when confirm is enabled, deleting a side and the message for each empty field. The third checks
 * the birth date picker.
 */
package com.zenbetec.laoyibao

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.zenbetec.laoyibao.AsUser.click
import com.zenbetec.laoyibao.AsUser.text
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.module.activity.*
import com.zenbetec.lib_ocr.activity.CaptureActivity
import exocr.exocrengine.EXOCRDict
import exocr.exocrengine.EXOCRModel
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** ID card scan (CaptureActivity on card folders made for the run), three uploads, worker save. */
@RunWith(RobolectricTestRunner::class)
class IdcardTest {
    /**
     * Expected value of the number field. It is also the key used to find the saved worker in the
     * stub's workers list, and to remove it afterwards.
     */
    private val number = "430104199001020011"
    /**
     * One `key=value` entry per line once `lay` joins them. Laying this array for the back scan,
     * or `back` for the front, makes the wrong-side case.
     */
    private val front = arrayOf("side=front", "name=测试工人", "sex=男", "nation=汉", "birth=1990年1月2日", "address=湖南省长沙市测试路1号", "number=$number")
    private val back = arrayOf("side=back", "office=长沙市公安局测试分局", "validity=2015.01.02-2035.01.02")
    /**
     * The order matters: it pairs position by position with the expected values in the first test
     * and with the messages list in the second.
     */
    private val fields = listOf(R.id.card_name, R.id.card_sex, R.id.card_nation, R.id.card_number, R.id.card_birth, R.id.card_local, R.id.card_office, R.id.card_effective)
    private lateinit var screen: IdcardActivity

    @Before
    fun open() {
        AsUser.login()
        // The project id is passed as an Int, while the company and group ids are strings.
        screen = Screens.launch(IdcardActivity::class.java, Intent(AsUser.app, IdcardActivity::class.java)
                .putExtra(BundleKeys.COMPANY_ID, "c2").putExtra(BundleKeys.GRAPE_ID, "g21").putExtra(BundleKeys.PROJECT_ID, 1))
    }

    /** Lays a card (picture and printed text) before the camera of the front or back scan. */
    private fun lay(forFront: Boolean, card: Array<String>) {
        // Deleting and recreating the folder keeps files from an earlier `lay` from surviving into
        // the next scan.
        val dir = EXOCRDict.cardFolder(AsUser.app, forFront).apply { deleteRecursively(); mkdirs() }
        File(dir, "card.png").outputStream().use { Bitmap.createBitmap(if (forFront) 320 else 300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(dir, "card.txt").writeText(card.joinToString("\n"))
    }

    /** Taps a scan area; the capture screen it starts answers it. */
    private fun scan(side: Int): EXOCRModel {
        screen.click(side)
        val (capture, asked) = AsUser.open(screen, CaptureActivity::class.java)
        // The default is the opposite of the expected value, so a missing `ShouldFront` extra
        // fails the assertion instead of passing by default.
        assertEquals(side == R.id.card_front, asked.getBooleanExtra("ShouldFront", side != R.id.card_front))
        assertEquals(2001, shadowOf(capture).resultCode)
        // The field assertions later in the tests depend on this result reaching the screen. The
        // returned model gives callers the bitmap and face file paths.
        shadowOf(screen).receiveResult(asked, 2001, shadowOf(capture).resultIntent)
        return shadowOf(capture).resultIntent.getParcelableExtra("exocr.idcard.scanResult")!!
    }

    @Test
    fun scanBothSidesThenConfirmUploadsThreePicturesAndSavesWorker() {
        lay(true, front)
        lay(false, back)
        val f = scan(R.id.card_front)
        val b = scan(R.id.card_back)
        // The birth line is shown as year-month-day, not in the form the card text holds.
        assertEquals(listOf("测试工人", "男", "汉", number, "1990-01-02", "湖南省长沙市测试路1号", "长沙市公安局测试分局", "2015.01.02-2035.01.02"), fields.map { screen.text(it) })
        // The bytes are read before confirming so they can be compared with what the links serve
        // afterwards. The front, back, face order matches the three link fields below.
        val pictures = listOf(f.bitmapPath, b.bitmapPath, f.facePath).map { File(it).readBytes() }
        // Read before confirming; the worker added on confirm is looked up in this same list. The
        // finally block removes that worker again.
        val workers = Server.stub.data().getJSONArray("workers")
        try {
            screen.click(R.id.tv_confirm)
            // Waits for the success popup to show before inspecting the saved worker.
            Screens.until(20) { shadowOf(AsUser.app).latestPopupWindow?.isShowing == true }
            val worker = workers.map { it as JSONObject }.single { it["idcard"] == number }
            // Sex is stored as 1 for the laid front text. The company and group ids come from the
            // launch extras.
            assertEquals(listOf("测试工人", 1, "c2", "g21", "1990-01-02", "长沙市公安局测试分局"),
                    listOf("workerName", "sex", "companyId", "groupId", "birth", "issueUnit").map { worker[it] })
            // Each link is routed by its name to its field and serves that picture's bytes.
            val links = listOf("frontFaceImgLinkAddress", "backFaceImgLinkAddress", "avatarUrl").map { worker.getString(it) }
            assertEquals(listOf("card_front", "card_back", "card_head"), links.map { Regex("card_[a-z]+").find(it)!!.value })
            links.zip(pictures).forEach { (link, bytes) -> assertArrayEquals(bytes, URL(link).readBytes()) }
            val popup = shadowOf(AsUser.app).latestPopupWindow.contentView
            assertTrue(Screens.texts(popup).contains("添加成功"))
            popup.findViewById<View>(R.id.tv_confirm).performClick()
            // Confirming the success popup finishes the ID card screen.
            assertTrue(screen.isFinishing)
        } finally {
            // Runs even when an assertion fails, so the next run does not find two workers with
            // the same number.
            workers.removeIf { (it as JSONObject)["idcard"] == number }
        }
    }

    @Test
    fun wrongSideRefusedConfirmNeedsBothSidesDeleteAndEachEmptyFieldRefused() {
        val confirm = screen.findViewById<View>(R.id.tv_confirm)
        lay(true, back)
        lay(false, front)
        // A back card laid for the front scan gets a toast asking for the front. A front card laid
        // for the back scan gets the matching toast. The name and office checks show that neither
        // wrong scan filled a field.
        scan(R.id.card_front)
        assertEquals(screen.getString(R.string.please_upload_front), ShadowToast.getTextOfLatestToast())
        scan(R.id.card_back)
        assertEquals(screen.getString(R.string.please_upload_back), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("", ""), listOf(screen.text(R.id.card_name), screen.text(R.id.card_office)))

        // Correct sides are laid again for the rest of the test.
        lay(true, front)
        lay(false, back)
        val f = scan(R.id.card_front)
        // Confirm stays disabled until both sides are scanned.
        assertFalse(confirm.isEnabled)
        scan(R.id.card_back)
        assertTrue(confirm.isEnabled)
        // Deleting the front disables confirm again and removes its picture and face files from
        // disk. It also shows the front scan area again, so the rescan below re-enables confirm.
        screen.click(R.id.front_delete)
        assertFalse(confirm.isEnabled)
        assertFalse(File(f.bitmapPath).exists() || File(f.facePath).exists())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.card_front).visibility)
        scan(R.id.card_front)
        assertTrue(confirm.isEnabled)

        // Paired by position with `fields`: one message per field, in the same order.
        val messages = listOf(R.string.input_id_name, R.string.input_id_sex, R.string.input_id_nation, R.string.input_id_code,
                R.string.choose_id_birthday, R.string.input_id_address, R.string.input_id_office, R.string.input_effective_time)
        fields.zip(messages).forEach { (id, message) ->
            val view = screen.findViewById<TextView>(id)
            val kept = view.text.toString()
            // Birth counts as empty when it shows the please-choose prompt. The other fields count
            // as empty when blank.
            view.text = if (id == R.id.card_birth) screen.getString(R.string.please_choose) else ""
            confirm.performClick()
            assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast())
            // Restoring each field before the next one means only one field is missing on every
            // tap. So the toast must be that field's own message.
            view.text = kept
        }
    }

    @Test
    fun birthPickerStartsAtTheFieldsDateAndWritesThePickedDate() {
        // Pressing OK without changing the date writes the picker's start date back. Seeing the
        // same text proves the picker started at the field's date.
        screen.findViewById<TextView>(R.id.card_birth).text = "1985-06-15"
        screen.click(R.id.card_birth)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("1985-06-15", screen.text(R.id.card_birth))
    }
}
