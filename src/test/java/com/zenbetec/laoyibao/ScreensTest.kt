/*
 * Opens each screen of the app in turn with the extras it reads, after saving a logged-in user and
 * a chosen project in SPUtil, and checks that it shows some visible text or hint. Each screen is
 * built directly with Robolectric, given one pass of the main looper, then drawn to
 * target/screens/ under its class name, so a failing screen is named in the assertion message.
 */
package com.zenbetec.laoyibao

import android.app.Activity
import android.content.Intent
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.model.UserInfo
import android.os.Parcelable
import com.zenbetec.laoyibao.module.activity.*
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Every screen of the app opens with its resources and shows its words; screenshots go to target/screens/. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensTest {
    @Test
    fun everyScreenOpensAndShowsItsWords() {
        // Touching the object starts the shared stub server and sets the laoyibao.server property,
        // which has to happen before the first screen is built.
        Server.stub
        val app = RuntimeEnvironment.getApplication()
        SPUtil.put(app, SPUtil.USER_NAME, "13800000001")
        SPUtil.put(app, SPUtil.PROJECT_ID, 1)
        SPUtil.put(app, SPUtil.PROJECT_NAME, "城东安置房二期工程")
        // Extras for the screens that work inside one company and group; the same map goes to
        // several screens.
        val company = mapOf(BundleKeys.COMPANY_ID to "c1", BundleKeys.COMPANY_NAME to "华建劳务有限公司", BundleKeys.GRAPE_ID to "g11")
        val screens = listOf(
            SplashActivity::class.java to emptyMap(), LoginActivity::class.java to emptyMap(),
            ForgetPasswordActivity::class.java to emptyMap(), MainActivity::class.java to emptyMap(),
            HomePageActivity::class.java to emptyMap(), WorkManagerActivity::class.java to emptyMap(),
            CompanyActivity::class.java to company, ChooseGroupActivity::class.java to company,
            SearchWorkerActivity::class.java to company, WorkDetailInfoActivity::class.java to mapOf(BundleKeys.WORKER_ID to "w1"),
            ChooseClassActivity::class.java to company, IndentifyHintActivity::class.java to company,
            IdcardActivity::class.java to company, MineCenterActivity::class.java to emptyMap(),
            UserInfoActivity::class.java to mapOf(BundleKeys.INFO to UserInfo(0, "", "王建国", "13800000001", null, "项目经理")), UserPicActivity::class.java to emptyMap(),
            ChangeAddressActivity::class.java to mapOf(BundleKeys.NAME to "长沙"), ProgramInfoActivity::class.java to emptyMap(),
            SettingActivity::class.java to emptyMap(), AccountSecurityActivity::class.java to emptyMap(),
            ChangePasswordActivity::class.java to emptyMap(), AboutUsActivity::class.java to emptyMap(),
            WebViewActivity::class.java to mapOf(BundleKeys.URL to "file:///android_asset/userAgreement.html", BundleKeys.NAME to "用户协议"))
        for ((type, extras) in screens) {
            // Parcelable values go in as they are; every other value is cast to String, so an Int
            // or Boolean extra here would fail with ClassCastException.
            val intent = Intent(app, type).apply { extras.forEach { (k, v) -> if (v is Parcelable) putExtra(k, v) else putExtra(k, v as String) } }
            val activity: Activity = Robolectric.buildActivity(type, intent).setup().get()
            // The condition is true at once, so this idles the main looper a single time and
            // returns without waiting for network replies.
            Screens.until { true }
            // Fails with the screen's simple name when it shows no visible non-blank text or hint.
            assertTrue(type.simpleName, Screens.texts(activity.window.decorView).isNotEmpty())
            Screens.screenshot(activity, File("target/screens/${type.simpleName}.png"))
        }
    }
}
