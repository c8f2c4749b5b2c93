/*
 * Stands in for SmartRefreshLayout's load-more listener (com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, 1.0.x API).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
