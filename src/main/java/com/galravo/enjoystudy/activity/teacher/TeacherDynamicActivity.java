/*
 * Shows one teacher's feed of posts in a pull-to-refresh list, pages through it, and lets the user
 * toggle a like on a post. Network replies come back through updateUi, keyed by call id: 0 for a
 * feed page fetched by loadDynamics, 1 for a like posted by requestThreadUp. The dynamics list is
 * shared with the adapter, so each change to it is followed by notifyDataSetChanged. A broadcast
 * receiver, registered in initViews and unregistered in onDestroy, reloads the feed or patches one
 * post when other screens send its actions.
 */
package com.galravo.enjoystudy.activity.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.TeacherDetailVO.TeacherDynamicVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequest;
import unnamed.TeacherDynamicAdapter;

public class TeacherDynamicActivity extends BaseActivity implements PullListView.PullListListener {

    private PullListView        listView;
    private TeacherDynamicAdapter adapter;
    private ArrayList<TeacherDynamicVO> dynamics;
    /**
     * Comes from the teacherId extra (0 when absent); it is sent as contactID and stamped onto
     * every loaded post.
     */
    private long                teacherId;
    private TeacherDynamicVO selectedDynamic;
    /**
     * Like state sent by the last like request; each reply applies the state its own request sent,
     * and only when that request succeeds.
     */
    int upState;
    /**
     * Last isMore value from the server; 0 means no further pages, so onLoadMore stops and
     * finishLoading turns off the load-more footer.
     */
    private int hasMore;
    /**
     * One-based page of the current feed request; a reply while this is 1 replaces the list
     * instead of appending to it.
     */
    private int page = 1;
    /**
     * Defaults to 1 when the extra is missing and is only handed to the adapter.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacherdynamic);
        initViews();
    }

    private void initViews() {
        Intent data = getIntent();
        teacherId = data.getLongExtra("teacherId", 0);
        type=data.getIntExtra("type",1);
        setNaviHeadTitle(data.getStringExtra("teacherName") + "的动态");
        listView = (PullListView) findViewById(R.id.lv);
        listView.setPullRefreshEnable(true);
        listView.supportAutoLoad(true);
        listView.setPullLoadEnable(true);
        listView.setPullListViewListener(this);
        dynamics = new ArrayList<TeacherDynamicVO>();

        // The adapter holds this same list, so later adds and clears on dynamics show up after
        // notifyDataSetChanged.
        adapter = new TeacherDynamicAdapter(TeacherDynamicActivity.this, dynamics,
                listView,type);

        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity");
        myIntentFilter.addAction("datachange");
        // Registered here and removed in onDestroy; it must be registered before any screen that
        // sends these actions can run.
        registerReceiver(receiver, myIntentFilter);

        listView.setAdapter(adapter);
        showProgressBar();
        adapter.setOnItemClickListener(new TeacherDynamicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TeacherDynamicVO data) {
                if (data != null) {
                    selectedDynamic = data;
                    // Toggle: a liked post (1) sends 0 and an unliked one (0) sends 1; any other
                    // isUped value leaves upState as it was sent last time.
                    if (selectedDynamic.isUped == 1) {
                        upState = 0;
                    } else if (selectedDynamic.isUped == 0) {
                        upState = 1;

                    }
                    requestThreadUp(selectedDynamic.threadID, upState);
                }
            }});
        loadDynamics(0);
    }
    /**
     * 取消or或赞点
     */
    public void requestThreadUp(long threadID, int state) {
        try {
            showProgressBar();
            NetworkRequest request = new NetworkRequest(this);
            Bundle bundleParams = getParamsBundle();
            // These keys are read back from params in updateUi case 1 to find the post and the
            // state sent, so the names must match there.
            bundleParams.putLong("json_prefixthreadID", threadID);
            bundleParams.putInt("json_prefixisUp", state);
            String url = host + "/v3/find/savethreadup";

            // Call id 1 routes the reply to the like branch of updateUi.
            request.postRequest(url,
                    1, bundleParams, null,
                    getDefaultNetworkHandler());

        } catch (Exception e) {
            // On a failure before the request is sent, the spinner shown above is hidden here.
            hideProgressBar();
            e.printStackTrace();

        }
    }
    @Override
    public void onRefresh() {
        // Going back to page 1 makes the reply clear the list before adding items.
        page = 1;
        loadDynamics(0);

    }

    @Override
    public void onLoadMore(int type) {
        // With no more pages, nothing is requested and only the footer and refresh indicators are
        // reset.
        if (hasMore == 0) {
            finishLoading();
        } else {
            // Advanced before the request; a failed reply steps it back, for example a failure on
            // page 3 returns page to 2.
            page++;
            loadDynamics(0);
        }

    }

    private void finishLoading() {
        // Posted to the list view's queue so the indicator changes run on the UI thread after its
        // current work.
        listView.post(new Runnable() {

            @Override
            public void run() {
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime("刚刚");
                listView.notifyLoadMore(hasMore == 0 ? false : true);
            }
        });
    }


    protected void loadDynamics(int loadType) {
        NetworkRequest request=new NetworkRequest(this);
        Bundle bundle = getParamsBundle();
        Handler handler = getDefaultNetworkHandler();
        String url;
        // Only type 0 sends a request; any other value does nothing.
        switch (loadType) {
            case 0:
                bundle.putString("contactID",
                        String.valueOf(teacherId));
                bundle.putString("p", String.valueOf(page));
                url = host + "/v3/find/contactsfeedlist";
                // Cache is off so each refresh or page load reaches the server.
                request.setUseCache(false);
                request.getRequest(url, 0, bundle, null, handler);
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateUi(BaseResult base, int callId, String url,
                            Bundle params, String jsonString, boolean isRefresh) {
        super.updateUi(base, callId, url, params, jsonString, isRefresh);
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
            switch (callId) {
                case 0:
                    hideProgressBar();
                    if (json.optInt("status") == 200) {
                        // Page 1 replaces the list; later pages append.
                        if (page == 1) {
                            dynamics.clear();
                        }
                        JSONObject data = json.optJSONObject("data");
                        hasMore = data.optInt("isMore");
                        String teacherHead=data.optString("userHeadPic");
                        String teacherName=data.optString("userName");
                        JSONArray threadList = data.optJSONArray("threadList");
                        TeacherDynamicVO bean;
                        // The name and head picture come once from the reply's data object and are
                        // copied onto every post; setTagId runs per item, so the last item's tag
                        // is what the adapter keeps.
                        for (int i = 0, len = threadList.length(); i < len; i++) {
                            bean = TeacherDynamicVO
                                    .buildFromJson(threadList.optJSONObject(i));
                            bean.userName=teacherName;
                            bean.teacherName=teacherName;
                            adapter.setTagId(bean.tagID);
                            bean.userHeadPic=teacherHead;
                            bean.contactID=teacherId;
                            dynamics.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                        finishLoading();
                    } else {
                        // Undoes the increment from onLoadMore so the same page is retried next
                        // time.
                        if (page > 1) {
                            page--;
                        }
                        showToast(json.optString("message"));
                        finishLoading();
                    }
                    break;
                case 1:
                    hideProgressBar();
                    if (json.optInt("status") == 200) {
                        TeacherDynamicVO target = null;
                        // The post is found by the threadID in this request's own params, not by
                        // selectedDynamic, so a reply for an earlier tap still updates the right
                        // post; if several posts share the id, the last one wins.
                        int sentState = params.getInt("json_prefixisUp");
                        for (TeacherDynamicVO vo : dynamics) {
                            if (vo.threadID == params.getLong("json_prefixthreadID")) {
                                target = vo;
                            }
                        }
                        if(target!=null){
                            // For example upCount 5 with sentState 1 becomes 6 and isUped 1; with
                            // sentState 0 it becomes 4 and isUped 0.
                            if(sentState==1){
                                target.upCount++;
                            }else if(sentState==0){
                                target.upCount--;
                            }
                            target.isUped=sentState;
                            target.isUpChanged=true;
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // On a failed like, only the server message is shown; the post keeps its
                        // old count and state.
                        showToast(json.optString("message"));
                    }
                    break;
                default:
                    break;

            }

        } catch (JSONException e) {
            // A reply that is not valid JSON is only logged; the list is left unchanged.
            e.printStackTrace();
        }

    }

    /**
     * A field initializer, so it is set before onCreate runs and is non-null when initViews
     * registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity".equals(
                        intent.getAction())) {
                    // Resets paging so the reload replaces the list; hasMore stays 0 until the
                    // reply sets it.
                    hasMore = 0;
                    page = 1;
                    loadDynamics(0);
                } else if ("datachange".equals(intent.getAction())){
                    // Missing extras become 0, and a missing content becomes null.
                    long id = intent.getLongExtra("threadID", 0);
                    String text = intent.getStringExtra("content");
                    ArrayList<String> pics = intent.getStringArrayListExtra("picList");
                    int commentCount = intent.getIntExtra("commentCount", 0);
                    int isUped = intent.getIntExtra("isUped", 0);
                    int upCount = intent.getIntExtra("upCount", 0);
                    if(dynamics!=null&&dynamics.size()>0) {
                        for (TeacherDynamicVO vo : dynamics) {
                            if (vo.threadID != id) {
                                continue;
                            }
                            // Content is always overwritten, even with null, while pics change
                            // only when the broadcast carries a list.
                            vo.content = text;

                            if (pics != null) {
                                vo.pics = pics;
                            }
                            vo.commentCount = commentCount;
                            vo.isUped = isUped;
                            vo.upCount = upCount;
                            // Only the first post with a matching threadID is updated.
                            break;
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        if (receiver!=null){
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered; that exception is swallowed so finishing still reaches
                // super.onDestroy.
                unregisterReceiver(receiver);
            }catch (Exception e){

            }
        }
        super.onDestroy();
    }
}
