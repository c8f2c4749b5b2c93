/*
 * Stands in for SmartRefreshLayout (com.scwang.smartrefresh.layout.SmartRefreshLayout, 1.0.x API), which is not served:
 * a frame around one content view (its first child). Dragging down while the content is at its top, or up while it
 * is at its end, moves the content with the finger; let go after 100dp and the refresh, or the load-more listener
 * (none once no more data was set), is called. A refresh or load-more lasts until its finish call.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;
    private float mDownY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mDrag;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = 100 * context.getResources().getDisplayMetrics().density;
    }

    private int pull(float dy) {
        View content = getChildAt(0);
        if (content == null) return 0;
        if (dy > mTouchSlop && !mRefreshing && mRefreshListener != null && !content.canScrollVertically(-1)) return 1;
        if (dy < -mTouchSlop && !mLoading && !mNoMoreData && mLoadmoreListener != null && !content.canScrollVertically(1)) return -1;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDrag = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mDrag = pull(ev.getY() - mDownY);
        }
        return mDrag != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == 0) mDrag = pull(dy);
                if (mDrag != 0) getChildAt(0).setTranslationY((mDrag > 0 ? Math.max(dy, 0) : Math.min(dy, 0)) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDrag != 0) {
                    getChildAt(0).animate().translationY(0).setDuration(200);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy * mDrag >= mTriggerDistance) {
                        if (mDrag > 0) {
                            startRefresh();
                        } else {
                            mLoading = true;
                            mLoadmoreListener.onLoadmore(this);
                        }
                    }
                }
                mDrag = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        if (mRefreshing || mRefreshListener == null) return;
        mRefreshing = true;
        mRefreshListener.onRefresh(this);
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    /** Refreshes as if pulled, once the current message is done (so a listener set just after is called). */
    @Override
    public boolean autoRefresh() {
        if (mRefreshing) return false;
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        mRefreshing = false;
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        mLoading = false;
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadmoreWithNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
        return this;
    }

    @Override
    public SmartRefreshLayout resetNoMoreData() {
        mNoMoreData = false;
        return this;
    }
}
