// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (the library is not available here).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {
    void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    void setEnableLoadMore(boolean enabled);

    void finishRefresh();

    void finishLoadMore();

    boolean autoRefresh();

    boolean autoLoadMore();
}
