/*
 * Drives the worker search screen of company c1 against the shared stub server: typing a key and
 * pressing the keyboard's search key fills the RecyclerView, an empty key gives a toast, no match
 * shows the hint view, and pulling up loads further pages. The screen is launched lazily on first
 * use, so Browse.login() in @Before runs first. The last test opens the worker detail screen on
 * its own and checks each field and the face tap. Changes to the stub's data are undone in finally
 * blocks, since one server serves the whole run.
 */
package com.zenbetec.laoyibao

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.module.activity.SearchWorkerActivity
import com.zenbetec.laoyibao.module.activity.UserPicActivity
import com.zenbetec.laoyibao.module.activity.WorkDetailInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.Period

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built on first access, after session(); each test gets its own screen because JUnit creates
     * a new test object per test.
     */
    private val search by lazy {
        Screens.launch(SearchWorkerActivity::class.java,
            Intent(app, SearchWorkerActivity::class.java).putExtra(BundleKeys.COMPANY_ID, "c1").putExtra(BundleKeys.STATE, 0))
    }
    /**
     * Getters, not values, so each call inside Screens.until reads the screen's current state.
     */
    private val list get() = search.findViewById<RecyclerView>(R.id.rv_search)
    private val hint get() = search.findViewById<View>(R.id.tv_hint).visibility

    @Before
    fun session() = Browse.login()

    /** Types the key and presses the keyboard's search key. */
    private fun find(key: String) = search.findViewById<EditText>(R.id.et_search).run {
        setText(key)
        onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun searchActionListsMatchingWorkersAndOpensDetail() {
        find("伟")
        // Waits until both matches are laid out as rows.
        Screens.until { list.childCount == 2 }
        assertEquals(listOf("张伟军", "吴飞伟"), Browse.cells(list, R.id.tv_name))
        assertEquals(View.GONE, hint)
        // Tapping the second row opens the detail of that worker, whose id in the stub data is
        // w10.
        list.getChildAt(1).performClick()
        shadowOf(search).nextStartedActivity.let {
            assertEquals(WorkDetailInfoActivity::class.java.name, it.component!!.className)
            assertEquals("w10", it.getStringExtra(BundleKeys.WORKER_ID))
        }
    }

    @Test
    fun emptyKeyIsRefusedAndNoResultShowsTheHint() {
        // An empty key is refused with this toast.
        find("")
        assertEquals("请输入姓名搜索", ShadowToast.getTextOfLatestToast())
        find("不存在")
        // A key no worker matches shows the hint and leaves the adapter empty.
        Screens.until { hint == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun aNewSearchPagesAgainAfterAOnePageSearch() {
        // This search fits in one page (two workers), the state the next search must page again
        // from.
        find("张")
        Screens.until { list.adapter!!.itemCount == 2 }
        val workers = Server.stub.data().getJSONArray("workers")
        // Eleven workers named 新1 to 新11 are added to the shared data, one more than the first
        // page holds, so the list reaches 10 and then 11 after one more page.
        val extra = (1..11).map { JSONObject(mapOf("workerId" to "s$it", "companyId" to "c1", "groupId" to "g12", "workerStatus" to 0, "workerName" to "新$it")) }
        try {
            workers.addAll(extra)
            find("新")
            Screens.until { list.adapter!!.itemCount == 10 }
            list.scrollToPosition(9)
            // Waits for the end of the list, where a pull up asks for the next page.
            Screens.until { !list.canScrollVertically(1) }
            // A refused load-more stops its spinner, and the next one asks the same page.
            val user = Server.stub.data().getJSONArray("users").getJSONObject(0)
            try {
                // Renaming the stub's first user makes the server answer 账号不存在, so the load-more
                // is refused; finally puts the name back.
                user["userName"] = "不存在"
                Browse.drag(search.findViewById<SmartRefreshLayout>(R.id.refreshLayout), -400f)
                Screens.until { ShadowToast.getTextOfLatestToast() == "账号不存在" }
            } finally {
                user["userName"] = "13800000001"
            }
            Browse.drag(search.findViewById<SmartRefreshLayout>(R.id.refreshLayout), -400f)
            // With the user restored, the same page is asked again and brings the eleventh worker.
            Screens.until { list.adapter!!.itemCount == 11 }
        } finally {
            // Removes the added workers so later tests see the stub data as before.
            workers.removeAll(extra)
        }
    }

    @Test
    fun workerDetailShowsTheServersFieldsAndTheFaceOpensPictureChange() {
        val detail = Screens.launch(WorkDetailInfoActivity::class.java,
            Intent(app, WorkDetailInfoActivity::class.java).putExtra(BundleKeys.WORKER_ID, "w1"))
        // Reads a TextView's text by id.
        val text = { id: Int -> detail.findViewById<TextView>(id).text.toString() }
        Screens.until { text(R.id.tv_name) == "张伟军" }
        // Whole years between the stub's birth date and today, so the expected age follows the
        // clock.
        val age = Period.between(LocalDate.of(1965, 1, 1), LocalDate.now()).years
        // Expected texts pair with the ids below in order.
        assertEquals(listOf("13900000001", "男", "1965-01-01", "${age}岁", "汉", "430104196501011014", "长沙市岳麓区望城坡10号",
            "长沙市公安局", "华建劳务有限公司", "在职", "钢筋一班", "钢筋工", "普通工人", "是", "农业银行", "6228480000000003500",
            "2019-03-01", "杨磊", "湖南省长沙市", "13700000001", "0000800100"),
            listOf(R.id.tv_phone, R.id.tv_sex, R.id.tv_birth_work, R.id.tv_age_work, R.id.tv_nation_work, R.id.tv_identification_work,
                R.id.tv_identification_address_work, R.id.tv_police, R.id.tv_belong, R.id.tv_style, R.id.tv_belong_class,
                R.id.tv_work_type, R.id.tv_person_type, R.id.tv_import_person, R.id.tv_bank_name, R.id.tv_bank_code,
                R.id.tv_work_day, R.id.tv_relative, R.id.tv_now_address_work, R.id.tv_contact, R.id.tv_face_code).map(text))
        // The face row opens UserPicActivity with type 2 and the same worker id.
        detail.findViewById<View>(R.id.rl_show_face).performClick()
        shadowOf(detail).nextStartedActivity.let {
            assertEquals(UserPicActivity::class.java.name, it.component!!.className)
            assertEquals(2, it.getIntExtra(BundleKeys.TYPE, 0))
            assertEquals("w1", it.getStringExtra(BundleKeys.WORKER_ID))
        }
    }
}
