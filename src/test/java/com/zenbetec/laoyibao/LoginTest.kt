/*
 * Exercises the login screen against the server stub. The `login` helper launches it, types the
 * account and password and taps the login button. Results are read from the screen it starts, from
 * toasts and from values stored through SPUtil. Tests cover a good login, a wrong password, the
 * rules that enable the button, and a reply that is gzipped and then plain.
 */
package com.zenbetec.laoyibao

import android.view.View
import android.widget.EditText
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.module.activity.LoginActivity
import com.zenbetec.laoyibao.module.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        // Only referenced here, so the stub is obtained before any screen sends a request.
        Server.stub
    }

    private fun LoginActivity.type(account: String, password: String) {
        findViewById<EditText>(R.id.et_account).setText(account)
        findViewById<EditText>(R.id.et_password).setText(password)
    }

    private fun login(account: String, password: String) = Screens.launch(LoginActivity::class.java).apply {
        type(account, password)
        findViewById<View>(R.id.tv_login).performClick()
    }

    /**
     * Defaults of false, "" and 0 let each assertion tell a stored value from a missing one.
     */
    private fun sp(key: String, default: Any) = SPUtil[app, key, default]

    @Test
    fun loginSavesSessionAndOpensMain() {
        val screen = login("13800000001", "123456")
        // A good login starts MainActivity and finishes the login screen.
        assertEquals(MainActivity::class.java.name, Screens.awaitStarted(screen).component!!.className)
        assertTrue(screen.isFinishing)
        assertEquals(true, sp(SPUtil.IS_LOGIN, false))
        assertEquals("13800000001", sp(SPUtil.USER_NAME, ""))
        assertEquals(1, sp(SPUtil.PROJECT_ID, 0))
        // The saved project name is the stub's first project's, paired with the project id 1
        // checked above.
        assertEquals(Server.stub.data().getJSONArray("projects").getJSONObject(0).getString("projectName"), sp(SPUtil.PROJECT_NAME, ""))
        assertEquals("王建国", sp(SPUtil.WORKER_NAME, ""))
        // No log message may contain the worker's name.
        assertTrue(ShadowLog.getLogs().none { "王建国" in it.msg.orEmpty() })
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        val screen = login("13800000001", "000000")
        // Waits until a toast has been shown before reading it.
        Screens.until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        // On refusal no screen is started and the login flag stays false.
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(false, sp(SPUtil.IS_LOGIN, false))
    }

    @Test
    fun loginButtonNeedsAccountAndSixCharacterPassword() {
        val screen = Screens.launch(LoginActivity::class.java)
        val button = screen.findViewById<View>(R.id.tv_login)
        // Off at start, and off with a five-character password. A six-character password with any
        // non-empty account turns it on.
        assertFalse(button.isEnabled)
        screen.type("13800000001", "12345")
        assertFalse(button.isEnabled)
        screen.findViewById<EditText>(R.id.et_password).setText("123456")
        assertTrue(button.isEnabled)
        screen.findViewById<EditText>(R.id.et_account).setText("")
        assertFalse(button.isEnabled)
        screen.findViewById<EditText>(R.id.et_account).setText("1")
        assertTrue(button.isEnabled)
        // After tapping delete the button is off until both fields are typed again.
        screen.findViewById<View>(R.id.delete).performClick()
        assertFalse(button.isEnabled)
        screen.type("", "123456")
        screen.findViewById<EditText>(R.id.et_account).setText("13800000001")
        assertTrue(button.isEnabled)
    }

    /** The encrypted request and reply round trip, the reply gzipped (isPress) and then plain again. */
    @Test
    fun loginRoundTripWithAndWithoutGzip() {
        try {
            // With 0 the reply is gzipped; with `Int.MAX_VALUE` it is plain. So the two passes
            // cover both paths.
            for (limit in listOf(0, Int.MAX_VALUE)) {
                Server.stub.gzipAbove(limit)
                // Clearing the stored name makes each pass write it again, so a value left by the
                // first pass can't satisfy the second.
                SPUtil.put(app, SPUtil.WORKER_NAME, "")
                Screens.awaitStarted(login("13800000001", "123456"))
                assertEquals("王建国", sp(SPUtil.WORKER_NAME, ""))
            }
        } finally {
            // Restores 1024 for the tests that follow, even after a failure.
            Server.stub.gzipAbove(1024)
        }
    }
}
