/*
 * Checks the settings screen and About us: the two entry rows start their screens, the logout
 * popup either keeps the IS_LOGIN flag or clears it and opens login, and the two agreement rows
 * open WebViewActivity on asset pages. Each started activity is read with nextStartedActivity,
 * which takes it from Robolectric's queue, so a check sees only the starts after the last one
 * read.
 */
package com.zenbetec.laoyibao

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.module.activity.AboutUsActivity
import com.zenbetec.laoyibao.module.activity.AccountSecurityActivity
import com.zenbetec.laoyibao.module.activity.LoginActivity
import com.zenbetec.laoyibao.module.activity.SettingActivity
import com.zenbetec.laoyibao.module.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun entriesOpenAccountSecurityAndAboutUs() {
        val screen = Screens.launch(SettingActivity::class.java)
        screen.findViewById<View>(R.id.account_security_layout).performClick()
        assertEquals(AccountSecurityActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        screen.findViewById<View>(R.id.about_us_layout).performClick()
        assertEquals(AboutUsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutPopupCancelKeepsSessionConfirmOpensLogin() {
        SPUtil.put(app, SPUtil.IS_LOGIN, true)
        val screen = Screens.launch(SettingActivity::class.java)
        // Taps exit and returns the popup window Robolectric last recorded for the app, so each
        // call yields the newly shown popup.
        fun popup() = screen.findViewById<View>(R.id.setting_exit).performClick().let { shadowOf(app).latestPopupWindow }

        val first = popup()
        assertTrue(first.isShowing)
        assertEquals(screen.getString(R.string.you_should_exit), first.contentView.findViewById<TextView>(R.id.pop_tips).text.toString())
        first.contentView.findViewById<View>(R.id.out_attendance_cancel).performClick()
        assertFalse(first.isShowing)
        // Cancel starts nothing and keeps the flag; the default false makes a missing key fail the
        // check.
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(true, SPUtil[app, SPUtil.IS_LOGIN, false])

        val second = popup()
        second.contentView.findViewById<View>(R.id.out_attendance_confirm).performClick()
        assertFalse(second.isShowing)
        // Confirm clears the flag, read this time with default true so a removed key also fails,
        // then opens login and finishes the settings screen.
        assertEquals(false, SPUtil[app, SPUtil.IS_LOGIN, true])
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aboutUsAgreementsOpenTheirPagesFromAssets() {
        val about = Screens.launch(AboutUsActivity::class.java)
        for ((row, page) in listOf(R.id.rl_user to "userAgreement.html", R.id.rl_hide to "privacyAgreement.html")) {
            about.findViewById<View>(row).performClick()
            // Launches the web screen with the very intent the row started, so it gets the row's
            // extras.
            val web = Screens.launch(WebViewActivity::class.java, shadowOf(about).nextStartedActivity)
            val url = shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl
            assertEquals("file:///android_asset/$page", url)
            // The page exists among the app's assets and is HTML with a title.
            assertTrue(app.assets.open(page).reader().readText().contains("<title>"))
            assertTrue(Screens.texts(web.window.decorView).isNotEmpty())
        }
    }
}
