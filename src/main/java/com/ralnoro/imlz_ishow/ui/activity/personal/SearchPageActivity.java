/*
 * Search screen that shows six hot keywords from one presenter and runs keyword searches through a
 * second presenter, whose pages fill a pull-to-refresh staggered grid. A search starts from the
 * keyboard's search action or a tap on a hot keyword; newSearch resets paging and asks for page 1.
 * A pull-down reloads page 1, and a pull-up asks for the next page until totalPageSize is reached.
 * Replies reach searchPresenterIView, which hands them to initVideosView to replace or append
 * rows, while a failure rolls pageIndex back. The isrefresh flag is set when a pull sends a
 * request and cleared at the end of initVideosView or when there is no next page, so only one pull
 * request is out at a time.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.ThemeCatBeanGroup;
import com.ralnoro.imlz_ishow.bean.ZanVideoBean;
import com.ralnoro.imlz_ishow.bean.ZanVideoBeanGroup;
import com.ralnoro.imlz_ishow.presenter.IShareOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.adapter.VideoListAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.widget.PullToRefreshStaggeredGridView;
import com.ralnoro.imlz_ishow.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search_page)
public class SearchPageActivity extends BaseActivity
        implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {
    @ViewInject(R.id.edittext_search)
    private EditText edittext_search;
    @ViewInject(R.id.tvDeleteText)
    private TextView tvDeleteText;

    /**
     * Panel holding the six hot keywords. It is hidden when a search returns rows and shown again
     * when the delete button clears the text, always the opposite of the grid.
     */
    @ViewInject(R.id.hot_search_linearlayout)
    private LinearLayout hot_search_linearlayout;

    @ViewInject(R.id.hot_search_one)
    private TextView hot_search_one;
    @ViewInject(R.id.hot_search_two)
    private TextView hot_search_two;
    @ViewInject(R.id.hot_search_three)
    private TextView hot_search_three;
    @ViewInject(R.id.hot_search_four)
    private TextView hot_search_four;
    @ViewInject(R.id.hot_search_five)
    private TextView hot_search_five;
    @ViewInject(R.id.hot_search_six)
    private TextView hot_search_six;
    /**
     * The six lin_search rows are the tap targets for the hot keywords. Each row maps to the same
     * index in themeCatBeanGroup.list as its matching hot_search label.
     */
    @ViewInject(R.id.lin_search_one)
    private LinearLayout lin_search_one;
    @ViewInject(R.id.lin_search_two)
    private LinearLayout lin_search_two;
    @ViewInject(R.id.lin_search_three)
    private LinearLayout lin_search_three;
    @ViewInject(R.id.lin_search_four)
    private LinearLayout lin_search_four;
    @ViewInject(R.id.lin_search_five)
    private LinearLayout lin_search_five;
    @ViewInject(R.id.lin_search_six)
    private LinearLayout lin_search_six;
    @ViewInject(R.id.pull_search_grid_view)
    private PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
    @ViewInject(R.id.cancel_icon)
    private ImageView cancel_icon;
    /**
     * Backing list shared by the adapter and the item-click handler. It is cleared on a new search
     * or a page-1 reply and appended to on later pages.
     */
    private List<ZanVideoBean> videosList = new ArrayList<>();
    private StaggeredGridView staggeredGridView;
    private VideoListAdapter mAdapter;
    /**
     * Set by the hot-keyword reply and null until then, which each of the six click handlers
     * checks before reading it.
     */
    private ThemeCatBeanGroup themeCatBeanGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second setMode replaces the first, so both pull directions call back into this
        // activity.
        mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshStaggerdGridView.setScrollingWhileRefreshingEnabled(true);
        mPullToRefreshStaggerdGridView.setOnRefreshListener(this);
        // The inner grid gets its adapter in initVideosView, not here, so it stays empty until the
        // first search reply.
        staggeredGridView = mPullToRefreshStaggerdGridView.getRefreshableView();
        mAdapter = new VideoListAdapter(this, videosList);
        CommonUtility.toActionBar(this);
        // Each presenter is bound to its own IView, so hot-keyword replies and search replies
        // arrive on separate callbacks. The hot-keyword request is sent at once.
        topSearchesPresenter = new IShareOperPresenter(topSearchesIView);
        topSearchesPresenter.topSearches();
        searchPresenter = new IShareOperPresenter(searchPresenterIView);
        set_Edittext__TextChanged();
    }

    IShareOperPresenter topSearchesPresenter = null;
    IShareOperPresenter searchPresenter = null;
     /**
      * keyword is the term last searched, typed or tapped. It is reused by pull-down and pull-up
      * requests.
      */
     String keyword ="";
    int pageIndex = 1;
    /** The page index before a pull-down, put back when the pull-down fails, as the rows then stay. */
    private int lastPageIndex = 1;
    /**
     * Page count taken from the page-1 reply. While it is 0, a pull-up reports that there is no
     * more data and sends no request.
     */
    private int totalPageSize = 0;
    /**
     * True while a pull request is out. Both pull handlers set it, and initVideosView clears it;
     * both the success and failure callbacks reach initVideosView.
     */
    private boolean isrefresh = false;
    private IView topSearchesIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            // Reads entries 0 to 5, so the reply needs at least six keywords; with fewer, get
            // throws IndexOutOfBoundsException.
            themeCatBeanGroup = (ThemeCatBeanGroup) object;
            hot_search_one.setText(themeCatBeanGroup.list.get(0).keyword);
            hot_search_two.setText(themeCatBeanGroup.list.get(1).keyword);
            hot_search_three.setText(themeCatBeanGroup.list.get(2).keyword);
            hot_search_four.setText(themeCatBeanGroup.list.get(3).keyword);
            hot_search_five.setText(themeCatBeanGroup.list.get(4).keyword);
            hot_search_six.setText(themeCatBeanGroup.list.get(5).keyword);
        }

        @Override
        public void handleFailed(String msg) {
            showToastMsg(msg);
        }
    };
    private IView searchPresenterIView = new IView() {
        @Override
        public void handleSuccess(Object object) {
            ZanVideoBeanGroup zanVideoBeanGroup = (ZanVideoBeanGroup) object;
            // On an empty or null list a toast is shown and the pull ends. The hot-keyword panel and
            // the grid keep their current visibility.
            if (zanVideoBeanGroup.list != null && zanVideoBeanGroup.list.size() != 0) {
                initVideosView(zanVideoBeanGroup);
                hot_search_linearlayout.setVisibility(View.GONE);
                mPullToRefreshStaggerdGridView.setVisibility(View.VISIBLE);
            } else {
                showToastMsg("没有该关键词的视频");
                initVideosView(null);
            }
        }

        @Override
        public void handleFailed(String msg) {
            showToastMsg(msg);
            initVideosView(null);
            // This rolls back the page that failed, so the next pull-up asks for it again. Page 1
            // is never decremented; a failed pull-down goes back to the pages still shown.
            if (pageIndex > 1) {
                pageIndex--;
            } else {
                // Example: with three pages loaded, a pull-down sets lastPageIndex to 3 and
                // pageIndex to 1. If it then fails, pageIndex returns to 3, so the next pull-up
                // asks for page 4.
                pageIndex = lastPageIndex;
            }
        }
    };

    /** A new keyword starts a new result list, which pulls then page through. */
    private void newSearch(String word) {
        // pageIndex and lastPageIndex both go to 1, so a later failure rolls back to page 1. The
        // old rows are cleared at once instead of waiting for the reply.
        keyword = word;
        pageIndex = 1;
        lastPageIndex = 1;
        videosList.clear();
        mAdapter.notifyDataSetChanged();
        searchPresenter.search(String.valueOf(pageIndex), keyword);
    }

    private void set_Edittext__TextChanged() {
        edittext_search.getText().toString();
        edittext_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Returning false means the
                // listener does not consume the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    newSearch(edittext_search.getText().toString());
                }
                return false;
            }
        });
        edittext_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button label follows whether the box is empty, in line with tvDeleteText,
                // which clears the text when there is some and leaves the screen when there is
                // none.
                if (s.length() == 0) {
                    tvDeleteText.setText("返回");
                } else {
                    tvDeleteText.setText("取消");
                }

            }
        });
    }

    @Event(value = R.id.tvDeleteText)
    private void tvDeleteText(View view) {
        // The text is read before it is cleared. One tap with text only clears it and brings back
        // the hot panel; a second tap on the now-empty box calls goBack.
        String edittext = edittext_search.getText().toString();
        if (!edittext.equals("")) {
            edittext_search.setText("");
            hot_search_linearlayout.setVisibility(View.VISIBLE);
            mPullToRefreshStaggerdGridView.setVisibility(View.GONE);
        }
        if (edittext == null || edittext.equals("")) {
            ActivityUtil.goBack(this);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        if (!isrefresh) { // 重复提交判断
            // The rows stay until the page-1 reply replaces them in initVideosView.
            lastPageIndex = pageIndex;
            pageIndex = 1;
            VideoListAdapter.lastPosition = -1;
            isrefresh = true;
            searchPresenter.search(String.valueOf(pageIndex),keyword);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        if (!isrefresh) {
            isrefresh = true;
            // Example: with totalPageSize 3, pulls at pageIndex 1 and 2 fetch pages 2 and 3. At
            // pageIndex 3 the else branch ends the pull and shows a toast.
            if (pageIndex < totalPageSize && totalPageSize > 0) {
                pageIndex++;
                searchPresenter.search(String.valueOf(pageIndex),keyword);
            } else {
                // No request goes out on this branch, so the guard and the pull indicator are
                // reset here directly rather than in initVideosView.
                isrefresh = false;
                mPullToRefreshStaggerdGridView.onRefreshComplete();
                IMAppApplication.getInstance().showToastMsg("没有更多数据");
            }
        }
    }

    private void initVideosView(ZanVideoBeanGroup zanVideoBeanGroup) {
        // On an empty or failed reply, the rows already shown stay. An empty list only gets the
        // adapter attached, so the grid still has one after a first search that finds nothing.
        if (zanVideoBeanGroup == null || zanVideoBeanGroup.list.size() <= 0) {
            if (videosList == null || videosList.size() <= 0) {
                if (videosList == null) {
                    videosList = new ArrayList<>();
                }
                staggeredGridView.setAdapter(mAdapter);
                mAdapter.setData(videosList);
            }
        } else {
            if (pageIndex == 1) {
                // The total is read only from page 1 and compared with pageIndex as a page count.
                // Integer.parseInt throws NumberFormatException on a non-numeric total. Page 1
                // replaces the rows shown.
                totalPageSize = Integer.parseInt(zanVideoBeanGroup.total);
                videosList.clear();
            }
            videosList.addAll(zanVideoBeanGroup.list);
            // The adapter is set on page 1, so later pages keep the scroll position.
            if (pageIndex == 1) {
                staggeredGridView.setAdapter(mAdapter);
            }
            // The listener is set again for each page. It reads videosList at click time, so the
            // position matches the rows currently held.
            staggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bd = new Bundle();
                    bd.putSerializable("VIDEO_INFO_DATA", videosList.get(position));
                    ActivityUtil.next(SearchPageActivity.this, VideoClassDetailedActivity.class, bd, 0);
                }
            });
            // setData receives the same list after every change; later pages reach the grid
            // through it, not through setAdapter.
            mAdapter.setData(videosList);
        }
        // Both branches end here, so every success or failure reply releases the pull guard and
        // stops the refresh indicator.
        isrefresh = false;
        mPullToRefreshStaggerdGridView.onRefreshComplete();
    }


    @Event(value = R.id.lin_search_one)
    private void clickLin_search_one(View one) {
        if (themeCatBeanGroup != null) {
            // newSearch runs before setText, so the keyword is fixed first. setText then fires
            // afterTextChanged to update the button label, and setSelection puts the cursor after
            // the keyword.
            newSearch(themeCatBeanGroup.list.get(0).keyword);
            edittext_search.setText(themeCatBeanGroup.list.get(0).keyword);
            edittext_search.setSelection(edittext_search.getText().length());
        }
    }

    @Event(value = R.id.lin_search_two)
    private void clickLin_search_two(View one) {
        if (themeCatBeanGroup != null) {
            newSearch(themeCatBeanGroup.list.get(1).keyword);
            edittext_search.setText(themeCatBeanGroup.list.get(1).keyword);
            edittext_search.setSelection(edittext_search.getText().length());
        }
    }

    @Event(value = R.id.lin_search_three)
    private void clickLin_search_three(View one) {
        if (themeCatBeanGroup != null) {
            newSearch(themeCatBeanGroup.list.get(2).keyword);
            edittext_search.setText(themeCatBeanGroup.list.get(2).keyword);
            edittext_search.setSelection(edittext_search.getText().length());
        }
    }

    @Event(value = R.id.lin_search_four)
    private void clickLin_search_four(View one) {
        if (themeCatBeanGroup != null) {
            newSearch(themeCatBeanGroup.list.get(3).keyword);
            edittext_search.setText(themeCatBeanGroup.list.get(3).keyword);
            edittext_search.setSelection(edittext_search.getText().length());
        }
    }

    @Event(value = R.id.lin_search_five)
    private void clickLin_search_five(View one) {
        if (themeCatBeanGroup != null) {
            newSearch(themeCatBeanGroup.list.get(4).keyword);
            edittext_search.setText(themeCatBeanGroup.list.get(4).keyword);
            edittext_search.setSelection(edittext_search.getText().length());
        }
    }

    @Event(value = R.id.lin_search_six)
    private void clickLin_search_six(View one) {
        if (themeCatBeanGroup != null) {
            newSearch(themeCatBeanGroup.list.get(5).keyword);
            edittext_search.setText(themeCatBeanGroup.list.get(5).keyword);
            edittext_search.setSelection(edittext_search.getText().length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each presenter created in onCreate is asked to removeIView when the activity is
        // destroyed. The null checks cover a presenter that was never assigned.
        if (topSearchesPresenter != null) {
            topSearchesPresenter.removeIView();
        }
        if (searchPresenter != null) {
            searchPresenter.removeIView();
        }
    }
}
