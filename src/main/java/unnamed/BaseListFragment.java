/*
 * Base fragment for a paged, pull-to-refresh list of items of type T; subclasses fill it by
 * supplying an adapter and a parser for each response's data object. The root view is inflated
 * once and reused. onViewCreated sets up the navigation bar, the optional header and the
 * PullListView, and onActivityCreated then starts a load unless a subclass opts out. Refresh
 * resets page to 1 and load-more increments it, and each records type through setRequestType.
 * onRequestResult parses flag-0 responses into dataList, clearing it first on page 1, and swaps an
 * empty view in or out of contentLayout. A broadcast matching getActionFilter() reloads the list
 * while the fragment lives.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseListFragment<T> extends NaviBarFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullListView.PullListListener {
    /** 列表为空时显示 */
    protected View listEmptyView;
    /** 是否有更多 */
    protected boolean hasMore = false;
    /** 内容布局 */
    protected FrameLayout contentLayout;
    /** 列表 */
    public PullListView pullListView;
    /** 数据类型 */
    protected int type = 0;
    /** 数据列表 */
    protected ArrayList<T> dataList;
    /** 页面 */
    public int page = 1;

    /**
     * When true, loadData shows the list's loading state; a broadcast may set it false for one
     * load, after which loadData sets it back to true.
     */
    public boolean showProgress = true;
    /**
     * True only while a broadcast-triggered loadData call is running.
     */
    public boolean fromBroadcast = false;

    /** 根布局 */
    protected View rootView;
    public BaseActivity baseActivity;
    /**
     * Last value passed to setRequestType; showEmptyLayout acts only when it is 0.
     */
    private int requestType;
    /**
     * Created once in initListView; onRequestResult points its items at dataList, and
     * isDataPosition reads its size.
     */
    public ViewHolderAdapter<T, ?> adapter;

    protected void setRequestType(int request) {
        this.requestType = request;
    }

    protected String getNaviTitle() {
        return null;
    }

    protected String getActionFilter() {
        return null;
    }

    private BroadcastReceiver receiver;

    /** 返回分割线 */
    protected int getDividerRes() {
        return 0;
    }

    protected boolean shouldLoadOnActivityCreated() {
        return true;
    }

    /** 创建空页面视图 */
    protected View getCustomEmptyView() {
        return null;
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    /** 创建头部视图 */
    protected View getHeaderView() {
        return null;
    }

    protected boolean hasMessageEmptyView() {
        return false;
    }

    protected void initViews() {
        initNaviBar();
        initHeader();
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        initListView(rootView);
    }

    private void initHeader() {
        View headerView = getHeaderView();
        if (headerView != null) {
            LinearLayout ll_top = (LinearLayout) rootView.findViewById(R.id.llHeader);
            ll_top.removeAllViews();
            ll_top.setVisibility(View.VISIBLE);
            ll_top.addView(headerView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = (BaseActivity) getActivity();
        dataList = new ArrayList<T>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 0);
        }

        // Registration happens before any view exists, so a broadcast arriving before
        // onViewCreated reaches loadData with pullListView null and only hides the activity's
        // progress bar.
        registerBroadcast();
    }

    private void registerBroadcast() {
        // No receiver is registered when the filter is null or empty, and the receiver null check
        // keeps repeated calls from registering twice.
        if (!TextUtils.isEmpty(getActionFilter())) {
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if ((intent.getAction()).equals(getActionFilter())) {
                            // The progress flag comes from the isShowProgress extra and defaults
                            // to false, so a broadcast without that extra reloads without the
                            // loading state.
                            showProgress = intent.getBooleanExtra("isShowProgress", false);
                            fromBroadcast = true;
                            loadData();
                            fromBroadcast = false;
                        }
                    }
                };
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction(getActionFilter());
                // The receiver is registered on the hosting activity, which is why onDestroy
                // unregisters it through getActivity().
                baseActivity.registerReceiver(receiver, mFilter);
            }
        }
    }

    /**
     * With no list view there is nothing to show loading in, so it only hides the progress bar.
     * Otherwise it shows the loading state, or skips it once when showProgress was false and then
     * restores the flag, and finally records type as the request type.
     */
    private void loadData() {
        if (pullListView == null) {
            if (baseActivity != null) {
                baseActivity.hideProgressBar();
            }
        } else {
            if (showProgress == true) {
                pullListView.initLoading();
            } else {
                showProgress = true;
            }
            setRequestType(type);
        }
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shouldLoadOnActivityCreated()) {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the inflated rootView keeps the list and its adapter when the view is recreated.
        // It must be detached from its old parent before it is returned, because a view can have
        // only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            rootView = inflater.inflate(R.layout.fragment_base_pull_list, container, false);
        }
        return rootView;
    }

    private void initNaviBar() {
        // A null or empty title hides the whole bar; otherwise both right buttons send their
        // clicks to onClick.
        if (TextUtils.isEmpty(getNaviTitle())) {
            rootView.findViewById(R.id.naviBar).setVisibility(View.GONE);
        } else {
            setNaviTitle(getNaviTitle());
            rootView.findViewById(R.id.rightBtn).setOnClickListener(this);
            rootView.findViewById(R.id.rightBtnSecond).setOnClickListener(this);
        }
    }

    private void initListView(View view) {
        // The null check makes setup run once, so a reused rootView keeps its configured list.
        if (pullListView == null) {
            pullListView = (PullListView) view.findViewById(R.id.pull_list_view);
            // A nonzero drawable id gives a 1-pixel divider, and zero removes dividers.
            if (getDividerRes() != 0) {
                pullListView.setDivider(getResources().getDrawable(getDividerRes()));
                pullListView.setDividerHeight(1);
            } else {
                pullListView.setDivider(null);
            }
            pullListView.initLoading();
            // Runs after initLoading and before the adapter is created and attached, so subclass
            // setup happens before the list has an adapter.
            onBeforeInitList();
            if (adapter == null) {
                adapter = createAdapter(baseActivity, dataList, pullListView);
                pullListView.setAdapter(adapter);
            }
            setListView(pullListView);
            pullListView.setOnItemClickListener(this);
            pullListView.setOnItemLongClickListener(this);
            pullListView.setPullLoadEnable(true);
            if (isRefreshEnabled()) {
                pullListView.setPullRefreshEnable(true);
            } else {
                // With refresh disabled, the pull header view is removed from the list as well as
                // switched off.
                pullListView.removeHeaderView(pullListView.mHeaderView);
                pullListView.setPullRefreshEnable(false);
            }
            pullListView.setPullListViewListener(this);
            pullListView.supportAutoLoad(true);
        }
    }

    /**
     * 初始化ListView时，在设置适配器之前调用。
     */
    protected void onBeforeInitList() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rightBtn:
            onRightBtnClick(v);
            break;
        case R.id.rightBtnSecond:
            onRightBtnSecondClick(v);
            break;
        default:
            break;
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result = false;
        if (isDataPosition(position)) {
            // List positions count header views, so the header count is subtracted to get the data
            // index; for example, with 1 header, list position 3 becomes data item 2.
            onDataItemLongClick(position - pullListView.getHeaderViewsCount());
            result = true;
        }
        return result;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isDataPosition(position)) {
            onDataItemClick(position - pullListView.getHeaderViewsCount());
        }
    }

    protected void onDataItemClick(int position) {
    }

    protected void onDataItemLongClick(int position) {

    }

    /**
     * Accepts positions from headerCount through headerCount plus item count minus one. For
     * example, 1 header and 5 items accept positions 1 to 5, so header rows and rows after the
     * data are ignored.
     */
    private boolean isDataPosition(int position) {
        return position < (adapter.items.size() + pullListView.getHeaderViewsCount())
                && position >= pullListView.getHeaderViewsCount();
    }

    @Override
    protected void onScrollIdle() {
        super.onScrollIdle();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // A refresh starts again from the first page, so the next flag-0 result replaces dataList
        // instead of appending to it.
        page = 1;
        setRequestType(type);
    }

    public void finishLoading() {
        pullListView.stopRefresh();
        pullListView.stopLoadMore();
        pullListView.setRefreshTime("刚刚");
        // Tells the list whether more pages exist, using hasMore from the last successful flag-0
        // response.
        pullListView.notifyLoadMore(hasMore);
    }

    @Override
    public void onLoadMore(int pageType) {
        // With no more pages it only stops the loading indicators; otherwise it advances the page
        // and records the request type again.
        if (!hasMore) {
            finishLoading();
        } else {
            page++;
            setRequestType(type);
        }
    }

    protected void onRightBtnClick(View v) {
        onRightNaviBtnClick(v);
    }

    protected void onRightBtnSecondClick(View v) {
    }

    @Override
    protected void onNetworkUnavailable() {
        super.onNetworkUnavailable();
        showEmptyLayout(R.layout.empty_network_failed);
    }

    protected void showEmptyLayout(int layoutResource) {
        // Acts only for request type 0 and only when no data is held, so a failure on a later page
        // keeps the items already shown. Any previous empty view is replaced rather than stacked.
        if (0 == requestType && (null == dataList || dataList.size() <= 0)) {
            if (listEmptyView != null) {
                contentLayout.removeView(listEmptyView);
                listEmptyView = null;
            }
            listEmptyView = View.inflate(getActivity(), layoutResource, null);
            dataList.clear();// 清空此数据
            contentLayout.addView(listEmptyView);
        }
    }

    @Override
    protected void onRequestResult(BaseResult baseResult, int flag, String url, Bundle params, String result,
            boolean isCache) {
        FragmentActivity activity = getActivity();
        // Results that arrive after the activity is gone or finishing are dropped before any view
        // is touched.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        baseActivity.hideProgressBar();
        try {
            JSONObject json = new JSONObject(result);
            switch (flag) {
            case 0:
                // Flag 0 is the list request, and status 200 marks success; isMore equal to 1 in
                // the data object sets hasMore.
                if (json.optInt("status") == 200) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        hasMore = data.optInt("isMore") == 1;
                    }
                    // Page 1 replaces the list and later pages append; for example, page 2 with 10
                    // new items after 10 existing ones gives 20.
                    if (page == 1) {
                        dataList.clear();
                    }
                    // A missing data object adds nothing, so page 1 without data ends up empty.
                    ArrayList<T> temps = data != null ? parseItems(data) : null;
                    if (temps != null) {
                        dataList.addAll(temps);
                    }
                    if (dataList == null || dataList.size() == 0) {
                        if (listEmptyView != null) {
                            contentLayout.removeView(listEmptyView);
                            listEmptyView = null;
                        }
                        // The empty view is chosen in this order: the subclass's custom view, then
                        // a message view using the server's noDataMessage when hasMessageEmptyView
                        // is true, else the default layout.
                        if (getCustomEmptyView() != null) {
                            listEmptyView = getCustomEmptyView();
                        } else if (hasMessageEmptyView()) {
                            listEmptyView = createMessageView(data != null ? data.optString("noDataMessage") : null, R.color.blue);
                        } else {
                            listEmptyView = createDefaultEmptyView();
                        }
                        contentLayout.addView(listEmptyView);
                    } else {
                        pullListView.setVisibility(View.VISIBLE);
                        if (listEmptyView != null) {
                            contentLayout.removeView(listEmptyView);
                            listEmptyView.setVisibility(View.GONE);
                            listEmptyView = null;
                        }
                    }
                    // Assigned on each successful flag-0 result so the adapter draws the current
                    // dataList.
                    adapter.items = dataList;
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-200 status shows the load-failed layout, subject to showEmptyLayout's
                    // conditions, plus the server message.
                    showEmptyLayout(R.layout.empty_load_failed);
                    showToast(json.optString("message"));
                }
                break;
            default:
                // Other flags use a success boolean instead of status. getBoolean throws when the
                // key is missing, which ends in the catch block.
                if (json.getBoolean("success")) {
                    JSONObject jsonBase = json.optJSONObject("data");
                    onExtraResult(flag, jsonBase);
                } else {
                    showToast(json.optString("message"));
                }
                break;
            }
            // Loading indicators stop after every parsed result, and in the catch block when
            // parsing fails.
            finishLoading();
        } catch (JSONException e) {
            finishLoading();
            // Only the list request shows the failure layout on a parse error.
            if (flag == 0) {
                showEmptyLayout(R.layout.empty_load_failed);
            }
            e.printStackTrace();
        }
    }

    protected void onExtraResult(int flag, JSONObject jsonBase) {
    }

    protected View createDefaultEmptyView() {
        LinearLayout v = (LinearLayout) View.inflate(getActivity(), R.layout.empty1, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // The layout is centred both within itself and inside contentLayout through its
        // FrameLayout params.
        v.setGravity(Gravity.CENTER);
        v.setLayoutParams(layoutParams);
        return v;
    }

    protected View createMessageView(String message, int color) {
        TextView tv = new TextView(getActivity());
        tv.setBackgroundColor(getResources().getColor(android.R.color.white));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setLayoutParams(createEmptyLayoutParams());
        // The text sits 160dp below the top and is centred horizontally; a null or empty message
        // falls back to a default text.
        tv.setPadding(0, DimenUtil.dpToPx(getActivity(), 160), 0, 0);
        if (TextUtils.isEmpty(message)) {
            tv.setText("暂无数据");
        } else {
            tv.setText(message);
        }
        // A color id of 0 keeps the TextView's default text color.
        if (color != 0) {
            tv.setTextColor(getResources().getColor(color));
        }
        return tv;
    }

    protected FrameLayout.LayoutParams createEmptyLayoutParams() {
        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        return lParams;
    }

    /**
     * Called once in initListView with the shared dataList, before the adapter is set on the list.
     */
    protected abstract ViewHolderAdapter<T, ?> createAdapter(Context context, ArrayList<T> dataList, PullListView pull);

    /**
     * Turns one response's data object into items; a null return adds nothing to dataList.
     */
    protected abstract ArrayList<T> parseItems(JSONObject data);

}
