/*
 * Shows a paged list of group chats for the contact whose id arrives in the fragment arguments
 * under teacherId, and opens a group's detail screen when a row is tapped. The base list class
 * drives loading. setRequestType(0) requests contactsgrouplist with the contact id and the current
 * page, parseItems turns the groupList array into GroupTalkVO rows, and createAdapter supplies
 * GroupTalkAdapter to draw them.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.vo.GroupTalkVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupTalkFragment extends BaseListFragment<GroupTalkVO> {
    private int page2 = 0;

    public static GroupTalkFragment newInstance() {
        GroupTalkFragment groupTalkFragment = new GroupTalkFragment();
        return groupTalkFragment;
    }

    /**
     * Returns -1 when there are no arguments or no teacherId entry; that -1 is then sent as the
     * contactID text.
     */
    public long getTeacherId() {
        Bundle bundle = getArguments();
        long teacherId = -1;
        if (bundle != null) {
            teacherId = bundle.getLong("teacherId", -1);
        }
        return teacherId;
    }

    @Override
    protected void initViews() {
        super.initViews();
        initNaviBar();

        // The right-hand text button forwards to onRightNaviBtnClick, which here only runs the
        // base behaviour.
        rootView.findViewById(R.id.rightBtnText).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                GroupTalkFragment.this.onRightNaviBtnClick(arg0);
            }
        });
    }

    @Override
    protected void onDataItemClick(int position) {
        super.onDataItemClick(position);
        // Rows without an HxGroupid are ignored, so tapping them does nothing.
        if (this.dataList != null && this.dataList.size() > 0) {
            if (!StringUtils.isEmpty(this.dataList.get(position).HxGroupid)) {
                IntentNavigator.openGroupDetail(activity, this.dataList.get(position).HxGroupid);
            }
        }
    }

    private void initNaviBar() {
        setNaviTitle("他的群聊");

    }

    @Override
    public void onRightNaviBtnClick(View v) {
        super.onRightNaviBtnClick(v);
    }

    @Override
    public String getNaviTitle() {
        return "锦旗";
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {

            default:
                break;
        }
    }

    @Override
    protected void setRequestType(int requestType) {
        NetworkRequest networkRequest = new NetworkRequest(getActivity());
        Bundle params = getParamsBundle();
        final Handler handler = getHandler();
        // Only request type 0 is handled; any other type sends nothing.
        switch (requestType) {
            case 0:
                String url = activity.host + "/v3/message/contactsgrouplist";
                params.putString("contactID", getTeacherId() + "");
                // page is the base class's paging counter, sent as text under p.
                params.putString("p", page + "");
                networkRequest.setUseCache(false);
                networkRequest.sendRequest(url, requestType, params, null, handler);
                break;
            default:
                break;
        }

    }

    @Override
    public void finishLoading() {
        super.finishLoading();
    }

    @Override
    protected ArrayList<GroupTalkVO> parseItems(JSONObject json) {
        // Returns null, not an empty list, when groupList is missing or has no entries; rows keep
        // the server's order.
        ArrayList<GroupTalkVO> tempList = null;
        JSONArray jdatas = json.optJSONArray("groupList");
        if (jdatas != null) {
            if (jdatas.length() > 0) {

                JSONObject jobjTemp;
                GroupTalkVO temp;
                tempList = new ArrayList<>();

                for (int i = 0; i < jdatas.length(); i++) {
                    jobjTemp = jdatas.optJSONObject(i);
                    temp = GroupTalkVO.bulidFromJson(jobjTemp);
                    tempList.add(temp);
                }

            }
        }
        return tempList;
    }

    @Override
    protected ViewHolderAdapter<GroupTalkVO, ?> createAdapter(Context context,
                                                              ArrayList<GroupTalkVO> baseVOs, PullListView listlistView) {
        return new GroupTalkAdapter(context, baseVOs, listlistView);
    }

}
