/*
 * ListView with a pull-down refresh header and a load-more footer. Touch moves resize the header's
 * inner content, and on release a pull past the threshold starts a refresh, otherwise the header
 * collapses. The footer is added on the first setAdapter and stays hidden until
 * setPullLoadEnable(true); a footer tap or an idle scroll with the footer in view starts a load.
 * The flags mPullRefreshing, mPullLoading and mNoMore gate these paths until the owner calls
 * stopRefresh, stopLoadMore or dataNoMore.
 */
package com.sollatix.jbxg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollatix.jbxg.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 下拉头部松开后回调 onRefresh()；点击底部或滑到底部回调 onLoadMore()；
 * dataNoMore() 后底部显示“没有更多数据了”，直到下一次 stopRefresh()。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 下拉距离的阻尼 */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;

    // 头部
    private LinearLayout mHeaderView;
    private View mHeaderContent;
    private TextView mHeaderHintView;
    private TextView mHeaderTimeView;
    /**
     * Pull distance past which a release starts a refresh, and the height the header holds while
     * refreshing; 60dp is 180px at density 3.
     */
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    // 底部
    private View mFooterView;
    private View mFooterContent;
    private TextView mFooterHintView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mNoMore;
    private boolean mIsFooterReady = false;

    private float mLastY = -1;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Registers this view as its own scroll listener for load-more; a later
        // setOnScrollListener call would replace it, and idle-scroll loading would stop.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
        mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderViewHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // 头部行保持 wrap_content（高度为 0 的行会被 ListView 当作不限高度测量），收起的是其中的内容
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        setVisibleHeight(0);
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // Hidden until setPullLoadEnable(true); a tap goes through the same guard in startLoadMore
        // as scrolling does.
        mFooterContent.setVisibility(View.GONE);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，放在最后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        // The footer is added before the adapter is set, so the list's wrapping adapter includes
        // it as the last row.
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * 是否可以下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setVisibleHeight(0);
        }
    }

    /**
     * 是否可以加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mNoMore = false;
            mFooterHintView.setText("查看更多");
            mFooterContent.setVisibility(View.VISIBLE);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    /**
     * 停止刷新(也结束加载更多)，底部恢复“查看更多”
     */
    public void stopRefresh() {
        // The update time only changes when a refresh was actually running. The rest runs every
        // time, so this also ends any load-more and clears the no-more state.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderTimeView.setText("最近更新：" + new SimpleDateFormat("HH:mm:ss").format(new Date()));
        }
        mHeaderHintView.setText("下拉刷新");
        setVisibleHeight(0);
        mPullLoading = false;
        mNoMore = false;
        mFooterHintView.setText("查看更多");
    }

    /**
     * 停止加载更多
     */
    public void stopLoadMore() {
        mPullLoading = false;
        if (!mNoMore) {
            mFooterHintView.setText("查看更多");
        }
    }

    /**
     * 没有更多数据
     */
    public void dataNoMore() {
        mPullLoading = false;
        mNoMore = true;
        mFooterHintView.setText("没有更多数据了");
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderHintView.setText("正在刷新...");
        // The header snaps to exactly the threshold height and holds there until stopRefresh.
        setVisibleHeight(mHeaderViewHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Returns early when loading is off, a load is running, or no more data remains, so
        // repeated idle scrolls or taps give one onLoadMore until the owner stops it.
        if (!mEnablePullLoad || mPullLoading || mNoMore) {
            return;
        }
        mPullLoading = true;
        mFooterHintView.setText("正在加载...");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        lp.height = height;
        mHeaderContent.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // Negative sums are clamped to zero by setVisibleHeight. The hint flips once the header is
        // taller than the threshold, and setSelection(0) keeps the list at the top while the
        // header grows.
        setVisibleHeight((int) delta + getVisibleHeight());
        if (!mPullRefreshing) {
            if (getVisibleHeight() > mHeaderViewHeight) {
                mHeaderHintView.setText("松开刷新数据");
            } else {
                mHeaderHintView.setText("下拉刷新");
            }
        }
        setSelection(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the last position when no DOWN was seen, so the first move gives a zero delta.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Runs only at the top and when not refreshing: a downward pull opens the header,
                // and once it is open any move resizes it, so pushing up shrinks it.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    // Damped by 1.8: a 90px finger move grows the header by 50px, so a 180px
                    // threshold needs about 324px of drag.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            // Any other action, such as UP or CANCEL, ends the gesture and decides between
            // refreshing and collapsing.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && !mPullRefreshing) {
                    if (mEnablePullRefresh && getVisibleHeight() > mHeaderViewHeight) {
                        startRefresh();
                    } else {
                        setVisibleHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑到底部(底部可见)时加载更多
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mIsFooterReady
                && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            // getCount includes the header and footer rows: with one of each and no data the count
            // is 2, which is not above 2, so an empty list never loads more.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
