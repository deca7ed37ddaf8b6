/*
 * Shows teacher ranking boards from the toplist endpoint as one flat list of title, teacher and
 * see-more rows. A topType of -1 means all boards at once, as in the teacher tab. Any other value
 * asks for that single board and uses its title as the screen title. Tapping a teacher opens their
 * detail page, and tapping a see-more row opens the full board for its topType.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.galravo.enjoystudy.vo.RankVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankListFragment extends BaseListFragment<RankVO> {
    /**
     * Set only through newInstance; -1 means no toptype parameter is sent.
     */
    private int topType = -1;

    public static RankListFragment newInstance(int toptype) {
        RankListFragment rankListFragment = new RankListFragment();
        rankListFragment.topType = toptype;
        return rankListFragment;
    }

    @Override
    protected String getActionFilter() {
        // Action name handed to the base list class as its broadcast filter.
        return "updatae_data_by_city_change";
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    public String getNaviTitle() {
        // The all-boards view has no title. A single board starts with a placeholder title that
        // parseItems replaces.
        return topType == -1 ? null : "疯狂老师";
    }

    @Override
    protected void onDataItemClick(int position) {
        super.onDataItemClick(position);
        // Title rows fail both checks, so taps on them are ignored.
        if (dataList.get(position).typeShow == RankVO.TYPE_TEACHER) {
            IntentNavigator.openTeacherDetail(getActivity(), dataList.get(position).teacherID);
        } else if (dataList.get(position).typeShow == RankVO.TYPE_MORE) {
            IntentNavigator.openTeacherRank(getActivity(), dataList.get(position).topType);
        }
    }

    @Override
    public void setRequestType(int requestType) {
        NetworkRequest networkRequest = new NetworkRequest(activity);
        Bundle params = getParamsBundle();
        final Handler handler = getHandler();
        String url;
        switch (requestType) {
            case 0:
                if (topType != -1) {
                    params.putString("toptype", topType + "");
                }
                url = activity.host + "/v3/student/teacher/toplist";
                networkRequest.setUseCache(false);
                networkRequest.sendRequest(url, requestType, params, null, handler);
                break;
        }
    }

    @Override
    protected ArrayList<RankVO> parseItems(JSONObject json) {
        // Example: one board with three teachers and isMore 1 becomes five rows: the title,
        // teachers ranked 1 to 3, then a see-more row that carries the board's topType. Ranks
        // restart at 1 for each board. A missing topList returns null, and an empty one returns an
        // empty list.
        ArrayList<RankVO> temps = null;
        JSONArray data = json.optJSONArray("topList");
        if (data != null) {
            temps = new ArrayList<RankVO>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject jobj = data.optJSONObject(i);
                RankVO rankVO = new RankVO();
                rankVO.typeShow = RankVO.TYPE_TITLE;
                rankVO.topTitle = jobj.optString("topTitle");
                temps.add(rankVO);
                if (topType != -1) {
                    // When there are several boards, the last title wins.
                    setNaviTitle(rankVO.topTitle);
                }
                JSONArray tealist = jobj.optJSONArray("teacherList");
                if (tealist != null && tealist.length() > 0) {
                    for (int j = 0; j < tealist.length(); j++) {
                        RankVO rankVO2 = RankVO.buildFromJson(tealist.optJSONObject(j), j + 1);
                        rankVO2.typeShow = RankVO.TYPE_TEACHER;
                        temps.add(rankVO2);
                    }
                }
                if (jobj.optInt("isMore") == 1) {
                    RankVO rankVO3 = new RankVO();
                    rankVO3.typeShow = RankVO.TYPE_MORE;
                    rankVO3.topType = jobj.optInt("topType");
                    temps.add(rankVO3);
                }
            }
        }
        return temps;
    }

    @Override
    protected ViewHolderAdapter<RankVO, ?> createAdapter(Context context, ArrayList<RankVO> baseVOs, PullListView listlistView) {
        return new RankListAdapter(context, baseVOs, listlistView);
    }

}
