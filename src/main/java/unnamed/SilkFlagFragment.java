/*
 * Shows the silk banners a teacher has received, with a full-width picture header above the list
 * and an optional button to give one. setRequestType(0) asks bannerlist for the teacher id from
 * the arguments and for the current page. onRequestResult passes only that request on to the base
 * class, whose parsing calls parseItems. parseItems keeps the whole SilkFlagListVO, sets or clears
 * the give button's text from showSendButton, and returns the banners as list rows. The kept
 * object also supplies the price when the give button opens the sending screen.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.SilkFlagListVO;
import com.galravo.enjoystudy.vo.SilkFlagVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SilkFlagFragment extends BaseListFragment<SilkFlagVO> {

    private int page3 = 0;
    private ImageView silkFlagImage;
    private View headerView;
    /**
     * Null until the first bannerlist reply is parsed, then replaced by each later reply.
     */
    private SilkFlagListVO flagListVO;

    public static SilkFlagFragment newInstance() {
        SilkFlagFragment fragment = new SilkFlagFragment();
        return fragment;
    }

    /**
     * Returns -1 when there are no arguments or no teacherId entry.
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
    }

    @Override
    protected void onBeforeInitList() {
        // Adds the header from the hook the base class runs before it sets up the list.
        addHeaderView();
    }

    private void initNaviBar() {
        setNaviTitle("锦旗");
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        rootView.findViewById(R.id.rightBtnText).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                SilkFlagFragment.this.onRightNaviBtnClick(arg0);
            }
        });
    }

    @Override
    public void onRightNaviBtnClick(View v) {
        super.onRightNaviBtnClick(v);
        // Taps before the first reply do nothing, because the price comes from flagListVO.
        if (this.flagListVO != null) {
            // Users who are not logged in are sent to login instead of the sending screen.
            if (activity.isLogin()) {
                IntentNavigator.openSendSilkFlag(getActivity(), getTeacherId(), flagListVO.price);
            } else {
                activity.redirectToLoginInput();
            }
        }
    }

    @Override
    public String getNaviTitle() {
        return "锦旗";
    }

    private void addHeaderView() {
        headerView = View.inflate(getActivity(), R.layout.header_silk_flag, null);

        silkFlagImage = (ImageView) headerView.findViewById(R.id.iv_silk_flag);
        // The width is the screen width, and the height is 418 passed through
        // DensityUtil.getScaledSize.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(activity),DensityUtil.getScaledSize(activity,418));
        silkFlagImage.setLayoutParams(params);
        pullListView.addHeaderView(headerView);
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
        switch (requestType) {
            case 0:
                String url = activity.host + "/v3/student/teacher/bannerlist";
                params.putString("teacherID", getTeacherId() + "");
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
    protected void onRequestResult(BaseResult baseResult,
                                   int requestCode, String url, Bundle extras, String result,
                                   boolean isCache) {
        // Only request code 0 reaches the base handling; other codes are dropped, so they never
        // update the list.
        switch (requestCode) {
            case 0:
                super.onRequestResult(baseResult, requestCode, url, extras, result, isCache);
                break;
            default:
                break;
        }

    }

    @Override
    protected ArrayList<SilkFlagVO> parseItems(JSONObject json) {
        flagListVO = SilkFlagListVO.buildFromJson(json);
        // showSendButton 1 labels the right button, and any other value blanks its text.
        if (flagListVO.showSendButton == 1) {
            setRightText("我要赠送");
        } else {
            setRightText("");
        }
        return flagListVO.flagList;
    }

    @Override
    protected ViewHolderAdapter<SilkFlagVO, ?> createAdapter(Context context,
                                                             ArrayList<SilkFlagVO> baseVOs, PullListView listlistView) {
        return new SilkFlagAdapter(context, baseVOs, listlistView);
    }

    @Override
    protected void showEmptyLayout(int type) {
        super.showEmptyLayout(type);
        // Hides the second line of the failure text in the empty layout, when that layout has one.
        if (listEmptyView != null) {
            if (listEmptyView.findViewById(R.id.tv_network_failed_2) != null) {
                listEmptyView.findViewById(R.id.tv_network_failed_2).setVisibility(View.GONE);
            }
        }
    }
}
