/*
 * Shows the identity-card hint. When the user taps the know button, it passes on the company and
 * grape ids it was started with to IdcardActivity and closes itself. The checkbox saves its state
 * under the "IdHint" preference key each time it changes.
 */
package com.zenbetec.laoyibao.module.activity

import android.content.Intent
import com.zenbetec.laoyibao.Base.ui.BaseActivity
import com.zenbetec.laoyibao.Base.utils.SPUtil
import com.zenbetec.laoyibao.R
import com.zenbetec.laoyibao.common.BundleKeys
import kotlinx.android.synthetic.main.activity_indentify_hint.*

class IndentifyHintActivity : BaseActivity() {
    private lateinit var mCompanyId: String
    private lateinit var mGrapeId: String

    override fun initData() {
        mCompanyId = intent.getStringExtra(BundleKeys.COMPANY_ID)
        mGrapeId = intent.getStringExtra(BundleKeys.GRAPE_ID)
    }

    override fun setHeader() {

    }

    override fun setContentView() {
        mCircleLineView.setType(2)
        tv_know.setOnClickListener {
            // initData must already have filled both lateinit ids before this click runs.
            startActivity(Intent(this@IndentifyHintActivity, IdcardActivity::class.java)
                    .putExtra(BundleKeys.COMPANY_ID, mCompanyId)
                    .putExtra(BundleKeys.GRAPE_ID, mGrapeId))
            finish()
        }
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            SPUtil.put(this, "IdHint", isChecked)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_indentify_hint
    }
}
