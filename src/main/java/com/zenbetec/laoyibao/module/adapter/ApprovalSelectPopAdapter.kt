/*
 * Shows each ApprovalSelectInfo row as a multi-select text item, keyed by groupId. Tapping a row
 * flips its selected state, adds or removes its groupId in selectData, and passes that list to the
 * registered callback.
 */
package com.zenbetec.laoyibao.module.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.model.ApprovalSelectInfo

class ApprovalSelectPopAdapter(layoutResId: Int, data: MutableList<ApprovalSelectInfo>) : BaseQuickAdapter<ApprovalSelectInfo, BaseViewHolder>(layoutResId, data) {
    private var selectPosition = 0
    /**
     * Holds the selected groupIds in the order they were tapped. The same list instance is passed
     * on every callback.
     */
    private var selectData: MutableList<String> = ArrayList()

    override fun convert(helper: BaseViewHolder, item: ApprovalSelectInfo) {
        val tv = helper.getView<TextView>(R.id.approval_select_pop_item_tv)
        tv.text = item.groupName
        // A recycled view shows this item's own state.
        tv.isSelected = selectData.contains(item.groupId)
        helper.itemView.setOnClickListener {
            // Toggle the item and keep the selected group ids in sync
            tv.isSelected = !tv.isSelected
            if (tv.isSelected) {
                selectData.add(item.groupId)
            } else {
                selectData.remove(item.groupId)
            }

            approvalSelectCallBack.approvalSelectCallback(selectData)


        }

    }

    /**
     * Must be set through setApprovalSelectCallback before any row is tapped, or the click handler
     * throws.
     */
    private lateinit var approvalSelectCallBack: ApprovalSelectCallBack

    fun setApprovalSelectCallback(approvalSelectCallBack: ApprovalSelectCallBack) {
        this.approvalSelectCallBack = approvalSelectCallBack
    }

    interface ApprovalSelectCallBack {
        fun approvalSelectCallback(data: List<String>)
    }

    /**
     * Calling notifyDataSetChanged rebinds every visible row through convert.
     */
    private fun setSelectPosition(position: Int) {
        selectPosition = position
        notifyDataSetChanged()
    }
}
