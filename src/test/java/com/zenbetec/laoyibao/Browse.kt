package com.zenbetec.laoyibao

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenbetec.laoyibao.Base.utils.SPUtil
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Test helper for the browsing screens: the session as login saves it, a finger's drag, a list's cells. */
object Browse {
    const val PROJECT = "城东安置房二期工程"

    fun login(user: String = "13800000001", name: String = "王建国") {
        Server.stub
        val app = RuntimeEnvironment.getApplication()
        SPUtil.put(app, SPUtil.IS_LOGIN, true)
        SPUtil.put(app, SPUtil.PROJECT_NAME, PROJECT)
        SPUtil.put(app, SPUtil.PROJECT_ID, 1)
        SPUtil.put(app, SPUtil.USER_NAME, user)
        SPUtil.put(app, SPUtil.WORKER_NAME, name)
    }

    /** Idles the main looper while real threads work, for that many seconds. */
    fun idle(seconds: Int) = repeat(seconds * 20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }

    /** A finger put on the view's middle and moved by dy pixels, then lifted. */
    fun drag(view: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 2f
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y + dy, MotionEvent.ACTION_UP to y + dy)) {
            MotionEvent.obtain(t, t, action, x, at, 0).also { view.dispatchTouchEvent(it) }.recycle()
        }
    }

    /** The text of the view with that id in every row of the list (each row bound on its own). */
    fun cells(list: RecyclerView, id: Int): List<String> {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position))
                .also { adapter.bindViewHolder(it, position) }.itemView.findViewById<TextView>(id).text.toString()
        }
    }
}
