package com.zenbetec.laoyibao.Base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * The fragment counterpart of BaseActivity: the layout is inflated, then initData, setHeader and
 * setContentView run in this order once the view exists.
 */
abstract class BaseFragment : Fragment() {

    protected var mRootView: View? = null

    protected abstract fun getContentLayout(): Int

    protected abstract fun initData(arguments: Bundle)

    protected abstract fun setHeader()

    protected abstract fun setContentView()

    abstract fun refreshData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(getContentLayout(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(arguments ?: Bundle())
        setHeader()
        setContentView()
    }
}
