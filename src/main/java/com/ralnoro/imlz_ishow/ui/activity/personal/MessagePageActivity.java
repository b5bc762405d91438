package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.os.Bundle;
import android.view.View;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 消息页面
 */
@ContentView(R.layout.activity_message_page)
public class MessagePageActivity extends BaseActivity {

    /**
     * One Bundle is reused for every row, so a key put by one row stays in it. The new-friend row
     * passes whatever value was set last.
     */
    private Bundle bd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.bd = new Bundle();

        CommonUtility.toActionBar(this);

        initTitleBar("消息");
    }

    @Event({R.id.ll_newfrend_box, R.id.ll_thumbs_box, R.id.ll_comment_box, R.id.ll_mine_box})
    private void ClickList(View view) {
        switch (view.getId()) {
            case R.id.ll_newfrend_box:// 新朋友
                ActivityUtil.next(MessagePageActivity.this, NewFrendPageActivity.class, bd, 0);
                break;
            case R.id.ll_thumbs_box:// 赞
                bd.putString(
                        "PERSONAL_FANS_FROM_TYPE",
                        "PERSONAL_FANS_FROM_TYPE_THUMBS");
                ActivityUtil.next(MessagePageActivity.this, ThumbsPageActivity.class, bd, 0);
                break;
            case R.id.ll_comment_box:// 来评论
                // Comment and @mine both open CommentPageActivity and differ only by the
                // PERSONAL_FANS_FROM_TYPE value.
                bd.putString(
                        "PERSONAL_FANS_FROM_TYPE",
                        "PERSONAL_FANS_FROM_TYPE_COMMENT");
                ActivityUtil.next(MessagePageActivity.this, CommentPageActivity.class, bd, 0);
                break;
            case R.id.ll_mine_box:// @mine
                bd.putString(
                        "PERSONAL_FANS_FROM_TYPE",
                        "PERSONAL_FANS_FROM_TYPE_MINE");
                ActivityUtil.next(MessagePageActivity.this, CommentPageActivity.class, bd, 0);
                break;
        }
    }
}
