/*
 * Tests the forgot-password and change-password screens against the server stub. `keepingPassword`
 * gives a stub user back the old password after a test that may change it. The `type`, `tap` and
 * `text` extensions act on views by id, and `toast` waits for a toast and returns its text. Tests
 * cover sending a code with its 60-second countdown, and resetting or changing the password with
 * the code the stub last issued. They also cover the local checks before a code is sent, which
 * inputs enable the submit buttons, and server refusals shown as toasts.
 */
package com.zenbetec.laoyibao

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.module.activity.AccountSecurityActivity
import com.zenbetec.laoyibao.module.activity.ChangePasswordActivity
import com.zenbetec.laoyibao.module.activity.ForgetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PasswordTest {
    @Before
    fun server() {
        Server.stub
    }

    /**
     * Finds the stub user by userName; `first` throws when there is none.
     */
    private fun user(name: String): JSONObject =
        Server.stub.data().getJSONArray("users").map { it as JSONObject }.first { it.getString("userName") == name }

    /** Runs [block], then gives the user back the password he had. */
    private fun keepingPassword(name: String, block: () -> Unit) {
        // Read before `block` runs, so the finally can write it back even when `block` throws.
        val old = user(name).getString("password")
        try {
            block()
        } finally {
            user(name).put("password", old)
        }
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Waits for any toast, not a new one. The refusal test resets the toasts before its submit so
     * this returns the refusal's text.
     */
    private fun toast(): String? {
        Screens.until { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()?.toString()
    }

    /** Sent code: the button counts down from 60 s while disabled, then offers to send again. */
    private fun Activity.assertCountdown(button: Int) {
        Screens.until { text(button) == "60s" }
        assertFalse(findViewById<View>(button).isEnabled)
        // Advances the main looper 61 seconds, one more than the countdown's 60, so the countdown
        // is sure to have ended.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals(getString(R.string.re_send_code), text(button))
        assertTrue(findViewById<View>(button).isEnabled)
    }

    @Test
    fun forgotPasswordSendsCodeCountsDownAndResets() = keepingPassword("13800000002") {
        val screen = Screens.launch(ForgetPasswordActivity::class.java)
        screen.type(R.id.et_account, "13800000002")
        screen.type(R.id.et_phone, "13800000002")
        screen.tap(R.id.tv_send_code)
        screen.assertCountdown(R.id.tv_send_code)
        // Types the code the stub last issued for this phone.
        screen.type(R.id.et_code, Server.stub.lastCode("13800000002"))
        screen.type(R.id.et_new_password, "reset99")
        screen.tap(R.id.tv_login_password)
        // Passes only once the stub holds the new password and the screen has finished.
        Screens.until { user("13800000002").getString("password") == "reset99" && screen.isFinishing }
    }

    @Test
    fun changePasswordFromAccountSecuritySendsCodeAndSaves() = keepingPassword("13800000001") {
        // Stores the user name of the account whose password this test changes.
        SPUtil.put(RuntimeEnvironment.getApplication(), SPUtil.USER_NAME, "13800000001")
        val security = Screens.launch(AccountSecurityActivity::class.java)
        security.tap(R.id.rl_change_password)
        val intent = shadowOf(security).nextStartedActivity
        // Built from the intent the security screen started, so it receives whatever extras that
        // screen put in.
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, intent).setup().get()
        screen.type(R.id.et_phone, "13800000001")
        screen.tap(R.id.send_code)
        screen.assertCountdown(R.id.send_code)
        screen.type(R.id.et_code, Server.stub.lastCode("13800000001"))
        screen.type(R.id.et_set_password, "change9")
        screen.tap(R.id.tv_save)
        Screens.until { screen.isFinishing }
        assertEquals("change9", user("13800000001").getString("password"))
    }

    @Test
    fun sendCodeNeedsAccountAndValidPhone() {
        // No account gives `please_input_account`, and a ten-digit phone gives
        // `please_input_phone`. On the change screen, an empty phone gives `please_input_phone`,
        // and a phone starting with 12 gives `please_input_phone_error`.
        val forget = Screens.launch(ForgetPasswordActivity::class.java)
        forget.type(R.id.et_phone, "13800000002")
        forget.tap(R.id.tv_send_code)
        assertEquals(forget.getString(R.string.please_input_account), toast())
        forget.type(R.id.et_account, "13800000002")
        forget.type(R.id.et_phone, "1380000000")
        forget.tap(R.id.tv_send_code)
        assertEquals(forget.getString(R.string.please_input_phone), toast())

        SPUtil.put(RuntimeEnvironment.getApplication(), SPUtil.USER_NAME, "13800000001")
        val change = Screens.launch(ChangePasswordActivity::class.java)
        change.tap(R.id.send_code)
        assertEquals(change.getString(R.string.please_input_phone), toast())
        change.type(R.id.et_phone, "12800000001")
        change.tap(R.id.send_code)
        assertEquals(change.getString(R.string.please_input_phone_error), toast())
        // No code was sent, so no countdown disabled the button.
        assertTrue(change.findViewById<View>(R.id.send_code).isEnabled)
    }

    /** The submit button is on only with a code and a six-character password, whichever is typed first. */
    private fun Activity.assertSubmitNeedsCodeAndPassword(code: Int, password: Int, button: Int) {
        val submit = findViewById<View>(button)
        // First the code is typed before the password, then the password before the code. Both
        // orders must give the same results.
        type(code, "1")
        type(password, "12345")
        assertFalse(submit.isEnabled)
        type(password, "123456")
        assertTrue(submit.isEnabled)
        type(password, "")
        assertFalse(submit.isEnabled)
        type(code, "")
        type(password, "123456")
        type(code, "1")
        assertTrue(submit.isEnabled)
        type(code, "")
        assertFalse(submit.isEnabled)
    }

    @Test
    fun submitNeedsCodeAndSixCharacterPassword() {
        Screens.launch(ForgetPasswordActivity::class.java).assertSubmitNeedsCodeAndPassword(R.id.et_code, R.id.et_new_password, R.id.tv_login_password)
        Screens.launch(ChangePasswordActivity::class.java).assertSubmitNeedsCodeAndPassword(R.id.et_code, R.id.et_set_password, R.id.tv_save)
    }

    /** errorCode ≠ 0: the server's message is shown and nothing changes. */
    @Test
    fun serverRefusalsShowTheirMessage() = keepingPassword("13800000001") {
        SPUtil.put(RuntimeEnvironment.getApplication(), SPUtil.USER_NAME, "13800000001")
        val change = Screens.launch(ChangePasswordActivity::class.java)
        // A phone that is not the stored account's: the server's refusal is toasted and the button
        // stays on.
        change.type(R.id.et_phone, "13800000002")
        change.tap(R.id.send_code)
        assertEquals("手机号与账号不符", toast())
        assertTrue(change.findViewById<View>(R.id.send_code).isEnabled)

        val forget = Screens.launch(ForgetPasswordActivity::class.java)
        forget.type(R.id.et_account, "13800000001")
        forget.type(R.id.et_phone, "13800000001")
        forget.tap(R.id.tv_send_code)
        // Waits for the stub to issue a code and the countdown to start, so the next submit is the
        // one being refused.
        Screens.until { Server.stub.lastCode("13800000001") != null && forget.text(R.id.tv_send_code) == "60s" }
        // The "x" prefix guarantees the typed code differs from the issued one.
        forget.type(R.id.et_code, "x" + Server.stub.lastCode("13800000001"))
        forget.type(R.id.et_new_password, "wrong99")
        // Clears earlier toasts so `toast()` waits for the refusal's.
        ShadowToast.reset()
        forget.tap(R.id.tv_login_password)
        assertEquals("验证码错误", toast())
        // The stub still holds the password this user had before the test.
        assertEquals("123456", user("13800000001").getString("password"))
    }
}
