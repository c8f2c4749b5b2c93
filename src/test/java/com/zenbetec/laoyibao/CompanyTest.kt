/*
 * Robolectric tests of the company screens against the stub server: WorkManagerActivity's company
 * list, CompanyActivity's two job-state tabs, each a WorkFragment list paged twenty workers at a
 * time, and ChooseGroupActivity's group filter. openCompany waits for the first page of the
 * state-0 fragment. loadMore scrolls to the end and drags up to ask for the next page. filter
 * picks groups and feeds the result back by hand. Tests that change the stub's shared data restore
 * it in finally, so later tests see it as before.
 */
package com.zenbetec.laoyibao

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zenbetec.laoyibao.common.BundleKeys
import com.zenbetec.laoyibao.module.activity.ChooseClassActivity
import com.zenbetec.laoyibao.module.activity.ChooseGroupActivity
import com.zenbetec.laoyibao.module.activity.CompanyActivity
import com.zenbetec.laoyibao.module.activity.WorkDetailInfoActivity
import com.zenbetec.laoyibao.module.activity.WorkManagerActivity
import com.zenbetec.laoyibao.module.fragment.WorkFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CompanyTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var company: CompanyActivity
    private lateinit var work: WorkFragment
    /**
     * These getters look up the views each time they are read, because the fragment's view exists
     * only after it is created.
     */
    private val list get() = work.view!!.findViewById<RecyclerView>(R.id.work_manager)
    private val count get() = work.view!!.findViewById<TextView>(R.id.tv_count).text.toString()

    @Before
    fun session() = Browse.login()

    private fun openCompany() {
        company = Screens.launch(CompanyActivity::class.java, Intent(app, CompanyActivity::class.java)
            .putExtra(BundleKeys.COMPANY_NAME, "华建劳务有限公司").putExtra(BundleKeys.COMPANY_ID, "c1"))
        // Both tabs' fragments exist; the one whose STATE argument is 0 holds the first tab's
        // list.
        work = company.supportFragmentManager.fragments.map { it as WorkFragment }.first { it.arguments!!.getInt(BundleKeys.STATE) == 0 }
        // Company c1 has 21 such workers and a page holds 20, so the count shows all 21 while the
        // list shows 20.
        Screens.until(20) { count == "共21人" && list.adapter!!.itemCount == 20 }
    }

    /** Scrolls to the list's end and pulls it up, as a finger asks for the next page. */
    private fun loadMore() {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Load more is asked for only by a pull at the list's end, so the test waits until the
        // list cannot scroll further down.
        Screens.until { !list.canScrollVertically(1) }
        // A negative dy moves the finger up, which is the pull that asks for the next page.
        Browse.drag(work.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout), -400f)
    }

    /** Picks the groups of these rows in ChooseGroupActivity, confirms, and hands its result to the list. */
    private fun filter(vararg rows: Int) {
        work.view!!.findViewById<View>(R.id.tv_choose).performClick()
        val asked = shadowOf(company).nextStartedActivity
        // The chooser is built from the recorded intent, since Robolectric only records the start.
        val choose = Screens.launch(ChooseGroupActivity::class.java, asked)
        val groups = choose.findViewById<RecyclerView>(R.id.rv_content)
        // Four rows: the all row first, then the company's three groups.
        Screens.until { groups.childCount == 4 }
        assertEquals(listOf("全部", "钢筋一班", "木工班", "混凝土班"), Browse.cells(groups, R.id.approval_select_pop_item_tv))
        // Rows are tapped by position in the laid-out list, where 0 is the all row.
        rows.forEach { groups.getChildAt(it).performClick() }
        choose.findViewById<View>(R.id.right).performClick()
        // The chosen groups reach the list only through this hand-fed result.
        shadowOf(company).receiveResult(asked, shadowOf(choose).resultCode, shadowOf(choose).resultIntent)
    }

    @Test
    fun workManagerListsCompaniesWithCountsAndOpensACompany() {
        val manager = Screens.launch(WorkManagerActivity::class.java)
        val list = manager.findViewById<RecyclerView>(R.id.company_content)
        // The stub has two companies, and each row's texts are compared in view order.
        Screens.until { list.childCount == 2 }
        assertEquals(listOf("华建劳务有限公司", "总人数", "在职", "离职", "有效协议", "22人", "21人", "1人", "18人", "负责人：赵国庆"),
            Screens.texts(list.getChildAt(0)))
        // The second row is company c2, whose name and id go to CompanyActivity.
        list.getChildAt(1).performClick()
        val next = shadowOf(manager).nextStartedActivity
        assertEquals(CompanyActivity::class.java.name, next.component!!.className)
        assertEquals("宏达机电安装有限公司", next.getStringExtra(BundleKeys.COMPANY_NAME))
        assertEquals("c2", next.getStringExtra(BundleKeys.COMPANY_ID))
    }

    @Test
    fun companyShowsJobTabsAndPagedWorkersAndOpensDetailAndAddWorker() {
        openCompany()
        val tabs = company.findViewById<TabLayout>(R.id.company_tablayout)
        assertEquals(listOf("在职", "离职"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("张伟军", "钢筋一班"), Screens.texts(list.getChildAt(0)))
        loadMore()
        // The 21 workers fill two pages, 20 and then 1.
        Screens.until { list.adapter!!.itemCount == 21 }
        list.scrollToPosition(20)
        Screens.until { list.findViewHolderForAdapterPosition(20) != null }
        // Position 20 is the 21st worker, whose id is w21.
        list.findViewHolderForAdapterPosition(20)!!.itemView.performClick()
        shadowOf(company).nextStartedActivity.let {
            assertEquals(WorkDetailInfoActivity::class.java.name, it.component!!.className)
            assertEquals("w21", it.getStringExtra(BundleKeys.WORKER_ID))
        }
        company.findViewById<View>(R.id.right).performClick()
        // The header's right button opens ChooseClassActivity with this company preset.
        Screens.awaitStarted(company).let {
            assertEquals(ChooseClassActivity::class.java.name, it.component!!.className)
            assertEquals("c1", it.getStringExtra(BundleKeys.COMPANY_ID))
            assertEquals("华建劳务有限公司", it.getStringExtra(BundleKeys.COMPANY_NAME))
        }
    }

    @Test
    fun loadMoreStopsAtTheLastPageAndRefreshStartsOver() {
        openCompany()
        loadMore()
        Screens.until { list.adapter!!.itemCount == 21 }
        // Twenty more workers on the server: a third page exists now, but the list was told that two pages were all.
        val workers = Server.stub.data().getJSONArray("workers")
        // Twenty extra workers of c1 in group g11 with status 0, so they belong to the first tab.
        val extra = (1..20).map { JSONObject(mapOf("workerId" to "x$it", "companyId" to "c1", "groupId" to "g11", "workerStatus" to 0, "workerName" to "新$it")) }
        try {
            workers.addAll(extra)
            loadMore()
            // No page should arrive, so the test gives any stray request two seconds to land
            // before counting.
            Browse.idle(2)
            assertEquals(21, list.adapter!!.itemCount)
        } finally {
            // The extras are removed in finally so the stub's shared list is back for the other
            // tests.
            workers.removeAll(extra)
        }
        // Refreshing starts over from the first page, after which paging works again.
        work.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        Screens.until { list.adapter!!.itemCount == 20 }
        loadMore()
        Screens.until { list.adapter!!.itemCount == 21 }
    }

    @Test
    fun aRefusedLoadMoreStopsItsSpinnerAndTheNextOneAsksTheSamePage() {
        openCompany()
        val companies = Server.stub.data().getJSONArray("companies")
        val c1 = companies.getJSONObject(0)
        try {
            // Without c1 the server refuses the next page, and the refusal shows as a toast.
            companies.remove(c1)
            loadMore()
            Screens.until { ShadowToast.getTextOfLatestToast() == "单位不存在" }
        } finally {
            // c1 goes back at index 0, so getJSONObject(0) and the list order stay as before.
            companies.add(0, c1)
        }
        // The refused page was not counted, so the next pull asks for page two again and gets the
        // 21st worker.
        loadMore()
        Screens.until { list.adapter!!.itemCount == 21 }
    }

    @Test
    fun aRecycledGroupRowShowsItsOwnSelection() {
        val choose = Screens.launch(ChooseGroupActivity::class.java, Intent(app, ChooseGroupActivity::class.java).putExtra(BundleKeys.COMPANY_ID, "c1"))
        val groups = choose.findViewById<RecyclerView>(R.id.rv_content)
        Screens.until { groups.childCount == 4 }
        @Suppress("UNCHECKED_CAST")
        val adapter = groups.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The holder is made and bound by hand, so it can be rebound to another row the way a
        // recycled holder is.
        val holder = adapter.createViewHolder(groups, adapter.getItemViewType(1)).also { adapter.bindViewHolder(it, 1) }
        // Selects row 1, group g11.
        holder.itemView.performClick()
        adapter.bindViewHolder(holder, 3)
        // Rebound to row 3, which was never chosen, the view must not keep row 1's selected look.
        assertFalse(holder.itemView.isSelected)
        holder.itemView.performClick()
        choose.findViewById<View>(R.id.right).performClick()
        // Tapping the rebound holder selects row 3, and both chosen ids come back joined by a
        // comma under TYPE.
        assertEquals("g11,g13", shadowOf(choose).resultIntent.getStringExtra(BundleKeys.TYPE))
    }

    @Test
    fun groupFilterReloadsTheListWithTheChosenGroupsOnly() {
        openCompany()
        // Rows 1 and 3 are two of the groups, and 14 of the 21 workers belong to them.
        filter(1, 3)
        Screens.until { count == "共14人" }
        assertEquals(setOf("钢筋一班", "混凝土班"), Browse.cells(list, R.id.tv_style).toSet())
        // All 14 fit in one page, so no load more is needed.
        assertEquals(14, list.adapter!!.itemCount)
    }

    @Test
    fun groupFilterWithAllChosenGivesTheWholeList() {
        openCompany()
        // Row 2 alone narrows the list to that group's 7 workers.
        filter(2)
        Screens.until { count == "共7人" }
        // Picking the all row together with a group gives the whole list again, 20 shown of 21.
        filter(2, 0)
        Screens.until { count == "共21人" && list.adapter!!.itemCount == 20 }
        // The first page then holds workers of all three groups.
        assertEquals(3, Browse.cells(list, R.id.tv_style).toSet().size)
    }
}
