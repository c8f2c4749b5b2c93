/*
 * Launches the splash screen and waits up to ten seconds of real time for the screen it opens
 * next: login without a saved session, main once SPUtil's IS_LOGIN is true.
 */
package com.zenbetec.laoyibao

import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.module.activity.LoginActivity
import com.zenbetec.laoyibao.module.activity.MainActivity
import com.zenbetec.laoyibao.module.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * Returns the class name of the first activity started after the splash.
     */
    private fun next() = Screens.launch(SplashActivity::class.java).let { Screens.awaitStarted(it).component!!.className }

    @Test
    fun noSessionOpensLogin() = assertEquals(LoginActivity::class.java.name, next())

    @Test
    fun savedLoginOpensMain() {
        SPUtil.put(RuntimeEnvironment.getApplication(), SPUtil.IS_LOGIN, true)
        assertEquals(MainActivity::class.java.name, next())
    }
}
