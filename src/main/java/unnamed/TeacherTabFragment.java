/*
 * Builds the teacher tab as a view pager with a custom header, in one of two modes fixed at
 * creation. Browse mode has two pages, a TeacherListFragment and an all-boards RankListFragment,
 * switched by header tabs that stay in step with swipes. Its header also offers city selection and
 * a button that opens the teacher list. Search mode has a single TeacherListFragment, and its
 * header holds a search box whose button pushes the trimmed keyword into that fragment and reloads
 * from page 1. searchResultFragment links the pager to these header actions.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

public class TeacherTabFragment extends BaseViewPagerFragment implements View.OnClickListener {

    /**
     * Set whenever createFragment builds a TeacherListFragment; the search and clear actions act
     * on it.
     */
    private TeacherListFragment searchResultFragment;
    private EditText searchInput;
    private ImageButton clearButton;
    /**
     * Set only by newInstance. It decides the page count, the header layout and which pages are
     * built.
     */
    private boolean searchMode;
    private TextView cityView;

    public static TeacherTabFragment newInstance(boolean searchMode) {
        TeacherTabFragment fragment = new TeacherTabFragment();
        fragment.searchMode = searchMode;
        return fragment;
    }

    @Override
    protected int getPageCount() {
        return searchMode ? 1 : 2;
    }

    @Override
    protected NaviBarFragment createFragment(int position) {
        BaseListFragment fragment = null;
        if (searchMode) {
            searchResultFragment = TeacherListFragment.newInstance(true);
            fragment = searchResultFragment;
        } else {
            switch (position) {
                case 0:
                    searchResultFragment = TeacherListFragment.newInstance(false);
                    fragment = searchResultFragment;
                    break;
                case 1:
                    fragment = RankListFragment.newInstance(-1);
                    break;
                default:
                    break;
            }
        }
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_viewpager_fragement;
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        if (searchMode) {
            clearButton = (ImageButton) getView().findViewById(R.id.search_clear);
            searchInput = (EditText) getView().findViewById(R.id.et_search);
            // The clear button shows only while the box has text; INVISIBLE keeps its space in the
            // row.
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Replaces any filters already on the box with the activity's emFilter.
            searchInput.setFilters(new InputFilter[]{activity.emFilter});

            clearButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing also drops the fragment's keyword, but it does not reload the list.
                    searchInput.getText().clear();
                    searchResultFragment.keyword = null;
                    activity.hideSoftInput();
                }
            });
            getView().findViewById(R.id.btnSearch).setOnClickListener(this);
        } else {
            // Tab labels follow page order: 0 is the teacher list and 1 is the ranking.
            setNaviTabs(new String[]{"找老师", "教学榜"}, 0);
        }

        // Both header layouts are forced to 48dp high, and the cast needs the header to carry
        // LinearLayout params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        params.height = DimenUtil.dpToPx(activity, 48);
        headerView.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looked up on each resume so the label shows the application's current city; it keeps its
        // text when no city is set or the header has no leftBtnText.
        cityView = (TextView) headerView.findViewById(R.id.leftBtnText);
        if (cityView != null) {
            if (getMyApplication().city != null) {
                cityView.setText(getMyApplication().city.cityName);
            }
        }
    }

    @Override
    protected ViewPager getViewPager() {
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.viewpager1);
        return viewPager;
    }

    @Override
    protected View createHeaderView() {
        View v;
        if (searchMode) {
            v = View.inflate(getActivity(), R.layout.search_navibar, null);
            v.findViewById(R.id.ibReturn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            v = View.inflate(getActivity(), R.layout.tab_head_radio_teacher, null);
            v.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentNavigator.openGradeCitySelect(getActivity(), true, "checkCity");
                }
            });

            v.findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentNavigator.openTeacherList(activity, true);
                }
            });
        }
        return v;
    }

    @Override
    protected void onPageChanged(int position) {
        super.onPageChanged(position);
        // Swiping updates the checked tab, and onNaviTabChecked does the reverse, so each tab
        // view's tag must be its Integer page index.
        checkNaviTab(position);
    }

    @Override
    protected void onNaviTabChecked(View v) {
        viewPager.setCurrentItem((Integer) v.getTag());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearch://搜索
                // The trimmed keyword is stored even when it is empty. Only a non-empty keyword
                // resets the list to page 1 and reloads it with request type 0.
                searchResultFragment.keyword = searchInput.getText().toString().trim();
                if (!TextUtils.isEmpty(searchResultFragment.keyword)) {
                    activity.showProgressBar();
                    searchResultFragment.page = 1;
                    searchResultFragment.setRequestType(0);
                } else {
                    showToast("请输入搜索关键词");
                }
                break;
            case R.id.leftBtn:
                showToast("选中城市");
                break;
            default:
                break;
        }
    }

}
