/*
 * Lists the current user's saved video drafts from the local database in a RecyclerView. While
 * loading, it deletes any draft whose video or cover file is missing from disk. A title-bar button
 * toggles the adapter's edit mode. The adapter's multi-click listener dispatches by tag: the item
 * opens the publish screen, delete asks for confirmation, and the cover opens a preview.
 * deleteDraftVideo removes the two files, then the database row, then the adapter entry, and swaps
 * in the empty view when nothing is left.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.db.tables.TBVideoDraft;
import com.ralnoro.imlz_ishow.interfaces.CommonMultiClickListener;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.activity.video.VideoPublicActivity;
import com.ralnoro.imlz_ishow.ui.adapter.DraftsRecyclerViewAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.EventManager;
import com.ralnoro.imlz_ishow.ui.utils.FileUtils;
import com.ralnoro.imlz_ishow.ui.widget.VideoPreviewDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：草稿箱页面
 */

@ContentView(R.layout.activity_drafts_page)
public class DraftsPageActivity extends BaseActivity {
    @ViewInject(R.id.draftspage_recyclerview)
    private RecyclerView draftspage_recyclerview;
    /**
     * Stays null when no valid draft is found, and every use checks or follows that.
     */
    private DraftsRecyclerViewAdapter adapter;
    @ViewInject(R.id.drafts_lin_gone)
    LinearLayout drafts_lin_gone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        initTitleBar("草稿箱", "编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle does nothing while there are no drafts, including when the adapter
                // was never created.
                if (adapter != null && adapter.getDatas() != null && adapter.getDatas().size() > 0) {
                    if (!adapter.isEdit) {
                        adapter.isEdit = true;
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.isEdit = false;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        initRecyclerView();
    }

    private void initRecyclerView() {
        ArrayList<TBVideoDraft> filterflist = new ArrayList<>();
        draftspage_recyclerview.setHasFixedSize(false);
        draftspage_recyclerview.setItemAnimator(new DefaultItemAnimator());
        draftspage_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        List<TBVideoDraft> list = null;
        try {
            DbManager dbManager = RegionDb.getInstance().getDbManager();
            // Only rows whose user_id matches the logged-in user are read; AppConfig.sUserBean
            // must be set.
            list = dbManager.selector(TBVideoDraft.class).where("user_id", "=", AppConfig.sUserBean.user_id).findAll();
        } catch (DbException e) {
            // A database error leaves list null, which becomes empty and leads to the empty view.
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                File vfile = new File(list.get(i).getVideofile());
                File cfile = new File(list.get(i).getCorverImage());
                // A draft is kept only if both its video and its cover file exist; otherwise it is
                // deleted silently.
                if (vfile.exists() && cfile.exists()) {
                    filterflist.add(list.get(i));
                }else {
                    TBVideoDraft videoDraft = list.get(i);
                    // The adapter is still null at this point, so only the files and the row are
                    // removed and no toast is shown.
                    deleteDraftVideo(videoDraft, true);
                }
            }
        }
        if (filterflist.size() == 0) {
            draftspage_recyclerview.setVisibility(View.GONE);
            drafts_lin_gone.setVisibility(View.VISIBLE);
        } else {
            adapter = new DraftsRecyclerViewAdapter(this, filterflist);
            draftspage_recyclerview.setAdapter(adapter);
            adapter.setCommonMultiClickListener(new CommonMultiClickListener() {
                @Override
                public void itemClick(int position, String tag) {
                    if (tag.equals("ITEAMCLICK")) {
                        // Edit mode is turned off before leaving, so the list comes back in normal
                        // mode.
                        if (adapter.isEdit) {
                            adapter.isEdit = false;
                            adapter.notifyDataSetChanged();
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("path", adapter.getDatas().get(position).getVideofile());
                        bundle.putString("capture", adapter.getDatas().get(position).getCorverImage());
                        // The draft is opened by its file paths only; its database row is not
                        // passed on.
                        ActivityUtil.next(DraftsPageActivity.this, VideoPublicActivity.class, bundle, 0);
                    } else if (tag.equals("DELETE")) {
                        showDeleteConfirm(position);
                    } else if (tag.equals("CORVER")) {
                        showVideoPreview(adapter.getDatas().get(position));
                    }
                }
            });
        }
    }

    /**
     * 删除弹框
     *
     * @param position
     */
    private void showDeleteConfirm(final int position) {
        showOKCancleDialog("确定要删除该视频？", "提示", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft is looked up by position when the user confirms, not when the dialog
                // opened.
                TBVideoDraft videoDraft = adapter.getDatas().get(position);
                deleteDraftVideo(videoDraft, false);
                dismissDiaglog();
            }
        });
    }

    /**
     * 删除草稿箱文件
     *
     * @param videoDraft
     */
    private void deleteDraftVideo(TBVideoDraft videoDraft, boolean isSilent) {
        // Both file deletions run even if the first one fails.
        boolean resultv = FileUtils.deleteFile(videoDraft.getVideofile());
        boolean resultc = FileUtils.deleteFile(videoDraft.getCorverImage());
        // The row is deleted only when both files were deleted; otherwise the database and the
        // list stay as they were.
        if (resultc && resultv) {
            try {
                DbManager dbManager = RegionDb.getInstance().getDbManager();
                dbManager.delete(videoDraft);
                if (adapter != null) {
                    // Removes the draft by object identity from the adapter's list, then leaves
                    // edit mode.
                    adapter.getDatas().remove(videoDraft);
                    adapter.isEdit = false;
                    adapter.notifyDataSetChanged();
                    if(adapter.getDatas().size()<=0){
                        draftspage_recyclerview.setVisibility(View.GONE);
                        drafts_lin_gone.setVisibility(View.VISIBLE);
                    }
                }
                // Posted after every successful row deletion, silent ones included, with no
                // payload.
                EventManager.post(107, null);
                if(!isSilent) {
                    showToastMsg("删除成功");
                }
            } catch (DbException e) {
                // isSilent suppresses both the success toast and the failure toast, for cleanup
                // done during loading.
                if (!isSilent) {
                    showToastMsg("删除失败");
                }
            }
        } else {
            if (!isSilent) {
                showToastMsg("删除失败");
            }
        }
    }

    /**
     * 预览
     *
     * @param videoDraft
     */
    private void showVideoPreview(TBVideoDraft videoDraft) {
        // A new dialog is made for each preview and plays the draft's video file path.
        VideoPreviewDialog videoPreviewDialog = new VideoPreviewDialog();
        videoPreviewDialog.showDialog(this, videoDraft.getVideofile());
    }
}
