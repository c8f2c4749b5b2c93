/*
 * Robolectric tests of adding a worker. ChooseClassActivity requires a unit before a group, and
 * each is picked in PleaseChooseActivity started for a result. It then asks for the camera and
 * storage permissions and moves to IndentifyHintActivity with the chosen ids. The second test
 * saves the hint's don't-show-again flag under "IdHint". With permissions already granted, the
 * chooser then goes straight to IdcardActivity, carrying the saved project id.
 */
package com.zenbetec.laoyibao

import android.Manifest
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.zenbetec.laoyibao.AsUser.click
import com.zenbetec.laoyibao.AsUser.text
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.module.activity.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Add worker (choose unit and group, permissions) and the ID hint. */
@RunWith(RobolectricTestRunner::class)
class AddWorkerTest {
    /**
     * answerPermissions checks that each of these is among the permissions asked.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Each test starts from a saved session, so the screens see a logged-in user with project 1.
     */
    @Before
    fun session() = AsUser.login()

    private fun chooser(companyName: String, companyId: String) = Screens.launch(ChooseClassActivity::class.java,
            Intent(AsUser.app, ChooseClassActivity::class.java).putExtra(BundleKeys.COMPANY_NAME, companyName).putExtra(BundleKeys.COMPANY_ID, companyId))

    /** Picks a row of the list [from] opened and hands the choice back; answers the row's text. */
    private fun pick(from: ChooseClassActivity, row: Int): String {
        // open skips the other recorded starts and builds the list from the exact intent the
        // chooser sent, keeping that intent for the reply.
        val (list, asked) = AsUser.open(from, PleaseChooseActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.rv_company)
        // The rows arrive from the stub server asynchronously, so the test waits until the wanted
        // row exists before tapping it.
        Screens.until { rows.adapter!!.itemCount > row }
        val name = AsUser.tapRow(rows, row)
        // Robolectric does not pass results between activities, so the list's result code and
        // intent are handed back to the chooser by hand.
        shadowOf(from).receiveResult(asked, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        return name
    }

    @Test
    fun addWorkerFromMainTabChoosesUnitAndGroupThenAsksPermissionsAndShowsHint() {
        // With an empty name and id no unit is preset, so the group can only be chosen after a
        // unit.
        val screen = chooser("", "")
        screen.click(R.id.rl_choose_grape)
        // Choosing a group before a unit is refused with this toast and opens no list.
        assertEquals(screen.getString(R.string.please_chose_company), ShadowToast.getTextOfLatestToast())
        screen.click(R.id.rl_choose_company)
        // Row 1 of each list; the ids c2 and g22 checked below are those rows' ids in the stub
        // data.
        assertEquals("宏达机电安装有限公司", pick(screen, 1))
        screen.click(R.id.rl_choose_grape)
        assertEquals("管道班", pick(screen, 1))
        assertEquals(listOf("宏达机电安装有限公司", "管道班"), listOf(screen.text(R.id.tv_company), screen.text(R.id.tv_grape)))

        screen.click(R.id.tv_next_step)
        // Granting lets the chooser go on, and the start of the next screen is recorded rather
        // than run.
        AsUser.answerPermissions(screen, true, *perms)
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(IndentifyHintActivity::class.java.name, next.component!!.className)
        assertEquals("c2" to "g22", next.getStringExtra(BundleKeys.COMPANY_ID) to next.getStringExtra(BundleKeys.GRAPE_ID))
    }

    @Test
    fun hintDontShowAgainIsSavedThenAddingFromCompanySkipsHint() {
        val hint = Screens.launch(IndentifyHintActivity::class.java, Intent(AsUser.app, IndentifyHintActivity::class.java)
                .putExtra(BundleKeys.COMPANY_ID, "c1").putExtra(BundleKeys.GRAPE_ID, "g12"))
        hint.click(R.id.checkbox)
        // Ticking the box saves the flag at once, before the button is tapped.
        assertEquals(true, SPUtil[AsUser.app, "IdHint", false])
        hint.click(R.id.tv_know)
        val card = shadowOf(hint).nextStartedActivity
        assertEquals(IdcardActivity::class.java.name, card.component!!.className)
        assertEquals("c1" to "g12", card.getStringExtra(BundleKeys.COMPANY_ID) to card.getStringExtra(BundleKeys.GRAPE_ID))
        // After starting the card screen the hint closes itself.
        assertTrue(hint.isFinishing)

        // From a company's screen the unit is set and its groups come from getAddWorkerConfigReq.
        shadowOf(AsUser.app).clearNextStartedActivities()
        // With the permissions already granted, next step asks nothing and starts the next screen
        // directly.
        shadowOf(AsUser.app).grantPermissions(*perms)
        val screen = chooser("华建劳务有限公司", "c1")
        screen.click(R.id.rl_choose_grape)
        // The group list's start can come after the click returns, so the test waits until it is
        // recorded.
        Screens.until { shadowOf(screen).peekNextStartedActivityForResult() != null }
        assertEquals("混凝土班", pick(screen, 2))
        screen.click(R.id.tv_next_step)
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(IdcardActivity::class.java.name, next.component!!.className)
        // Project id 1 comes from the saved session; with the hint turned off, the chooser skips
        // it.
        assertEquals(listOf("c1", "g13", 1), listOf(next.getStringExtra(BundleKeys.COMPANY_ID), next.getStringExtra(BundleKeys.GRAPE_ID),
                next.getIntExtra(BundleKeys.PROJECT_ID, 0)))
    }
}
