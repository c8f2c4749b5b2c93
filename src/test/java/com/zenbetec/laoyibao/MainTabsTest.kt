/*
 * Checks the main screen's tabs, its centre icon for two kinds of user, and the home page.
 * `centreIcon` logs in as the given user, launches the main screen and taps the icon. A manager is
 * taken to ChooseClassActivity, while a group leader gets the server's refusal as a toast and no
 * screen is started.
 */
package com.zenbetec.laoyibao

import android.view.View
import android.widget.TextView
import com.zenbetec.laoyibao.module.activity.ChooseClassActivity
import com.zenbetec.laoyibao.module.activity.HomePageActivity
import com.zenbetec.laoyibao.module.activity.MainActivity
import com.zenbetec.laoyibao.module.activity.WorkManagerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    private fun centreIcon(user: String): MainActivity {
        Browse.login(user)
        return Screens.launch(MainActivity::class.java).also { it.findViewById<View>(R.id.center_large_icon).performClick() }
    }

    @Test
    fun mainHasHomeAndMineTabsAndTheCentreIconOpensAddWorkerForAManager() {
        val main = centreIcon("13800000001")
        assertEquals(ChooseClassActivity::class.java.name, Screens.awaitStarted(main).component!!.className)
        // The main screen opens on tab "0", and tab "2" can be selected.
        assertEquals("0", main.tabHost.currentTabTag)
        main.tabHost.setCurrentTabByTag("2")
        assertEquals("2", main.tabHost.currentTabTag)
    }

    @Test
    fun centreIconShowsTheServersRefusalToAGroupLeader() {
        val main = centreIcon("13800000002")
        // Waits for the refusal's exact text.
        Screens.until { ShadowToast.getTextOfLatestToast() == "您没有添加人员的权限" }
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun homeShowsTheProjectNameAndOpensWorkManager() {
        Browse.login()
        val home = Screens.launch(HomePageActivity::class.java)
        // The home title shows the project name, and the work manager entry starts
        // WorkManagerActivity.
        assertEquals(Browse.PROJECT, home.findViewById<TextView>(R.id.title).text.toString())
        home.findViewById<View>(R.id.ll_work_manager).performClick()
        assertEquals(WorkManagerActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
