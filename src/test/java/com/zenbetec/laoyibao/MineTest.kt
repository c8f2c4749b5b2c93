/*
 * Covers the Mine centre and the screens it opens, each test run after `Browse.login`. `user` is
 * the stub's first user record. Tests change it to alter what the stub serves or to read what a
 * save stored, and put it back in finally blocks. `mine()` launches the centre and waits for its
 * role-and-name line. `personInfo()` launches UserInfoActivity from the intent Mine started, so
 * that screen begins with the profile Mine loaded.
 */
package com.zenbetec.laoyibao

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.module.activity.ChangeAddressActivity
import com.zenbetec.laoyibao.module.activity.MineCenterActivity
import com.zenbetec.laoyibao.module.activity.ProgramInfoActivity
import com.zenbetec.laoyibao.module.activity.SettingActivity
import com.zenbetec.laoyibao.module.activity.UserInfoActivity
import com.zenbetec.laoyibao.module.activity.UserPicActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MineTest {
    /**
     * Written to change what the stub serves and read to see what a save stored, so values set
     * here must be restored.
     */
    private val user = Server.stub.data().getJSONArray("users").getJSONObject(0)

    @Before
    fun session() = Browse.login()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Waits for the role-and-name line to be non-empty before any test reads it.
     */
    private fun mine() = Screens.launch(MineCenterActivity::class.java).also { mine -> Screens.until { mine.text(R.id.tv_lead) != "" } }

    /** Mine's person entry, opened as Mine hands it the profile it loaded. */
    private fun personInfo(): UserInfoActivity {
        val mine = mine()
        mine.findViewById<View>(R.id.rl_person).performClick()
        return Screens.launch(UserInfoActivity::class.java, shadowOf(mine).nextStartedActivity)
    }

    @Test
    fun mineShowsRoleAndNameReloadsOnPullAndOpensItsEntries() {
        val mine = mine()
        // Role and name joined with a hyphen.
        assertEquals("项目经理-王建国", mine.text(R.id.tv_lead))
        try {
            // Renamed in the stub. A 400-pixel drag on the refresh layout must then bring the new
            // name on screen. The finally restores the old name even if the wait fails.
            user["name"] = "王建业"
            Browse.drag(mine.findViewById<SmartRefreshLayout>(R.id.refreshLayout), 400f)
            Screens.until { mine.text(R.id.tv_lead) == "项目经理-王建业" }
        } finally {
            user["name"] = "王建国"
        }
        // Each entry row must start its own screen.
        for ((id, screen) in listOf(R.id.rl_person to UserInfoActivity::class.java, R.id.rl_program to ProgramInfoActivity::class.java,
                R.id.rl_setting to SettingActivity::class.java)) {
            mine.findViewById<View>(id).performClick()
            assertEquals(screen.name, shadowOf(mine).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun personInfoOpenedWithoutTheProfileFetchesIt() {
        // Launched with no extras, so the screen has to fetch the profile itself. Its phone must
        // match the stub's.
        val info = Screens.launch(UserInfoActivity::class.java)
        Screens.until { info.text(R.id.tv_name) == "王建国" }
        assertEquals(user.getString("phoneNumber"), info.text(R.id.tv_phone))
    }

    @Test
    fun personInfoShowsNameAndPhoneAndOpensPictureAndAddress() {
        val info = personInfo()
        assertEquals(listOf("王建国", "13800000001"), listOf(info.text(R.id.tv_name), info.text(R.id.tv_phone)))
        info.findViewById<View>(R.id.user_pic_layout).performClick()
        shadowOf(info).nextStartedActivity.let {
            assertEquals(UserPicActivity::class.java.name, it.component!!.className)
            // The picture screen is opened with TYPE 1. The default of 0 makes a missing extra
            // fail.
            assertEquals(1, it.getIntExtra(BundleKeys.TYPE, 0))
        }
        info.findViewById<View>(R.id.rl_now_address).performClick()
        assertEquals(ChangeAddressActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
    }

    @Test
    fun changeAddressCountsTheTypedCharactersAndSavesTheAddress() {
        val info = personInfo()
        info.findViewById<View>(R.id.rl_now_address).performClick()
        val change = Screens.launch(ChangeAddressActivity::class.java, shadowOf(info).nextStartedActivity)
        val address = change.findViewById<EditText>(R.id.et_address)
        try {
            address.setText("长沙市")
            // The counter shows typed characters out of 200: 3 after three characters, then 11
            // after eight more are appended.
            assertEquals("3/200", change.text(R.id.tv_count))
            address.append("芙蓉区五一路1号")
            assertEquals("11/200", change.text(R.id.tv_count))
            // Saving stores the address in the stub and finishes with `RESULT_OK`. The address is
            // also returned under `NAME`.
            change.findViewById<View>(R.id.right).performClick()
            Screens.until { change.isFinishing }
            assertEquals("长沙市芙蓉区五一路1号", user.getString("presentAddress"))
            assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
            assertEquals("长沙市芙蓉区五一路1号", shadowOf(change).resultIntent.getStringExtra(BundleKeys.NAME))
        } finally {
            // Put back to an empty address for later tests.
            user["presentAddress"] = ""
        }
    }

    @Test
    fun projectInfoShowsTheProjectsFields() {
        val program = Screens.launch(ProgramInfoActivity::class.java)
        Screens.until { program.text(R.id.tv_all_class) != "" }
        // The expected values follow the order of the view ids below.
        assertEquals(listOf("王建国", "陈志强", "项目管理部", "管理人员", "项目管理"),
            listOf(R.id.tv_all_class, R.id.tv_sub_class, R.id.tv_class, R.id.tv_sex, R.id.tv_work).map { program.text(it) })
    }
}
