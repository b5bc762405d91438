package com.ralnoro.imlz_ishow.ui.activity.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralnoro.imlz_ishow.IMAppApplication;
import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.bean.Face;
import com.ralnoro.imlz_ishow.bean.KVObject;
import com.ralnoro.imlz_ishow.bean.ThemeBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.db.RegionDb;
import com.ralnoro.imlz_ishow.pickface.GestureImageView;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.adapter.FaceAdapter;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.ui.utils.FixCapacityList;
import com.ralnoro.imlz_ishow.ui.utils.LogTool;
import com.ralnoro.imlz_ishow.ui.widget.HorizontalListView;
import com.velvavan.mpmovie.MpFaceData;
import com.velvavan.mpmovie.MpMovieIf;
import com.velvavan.mpmovie.MpMovieManager;
import com.yixia.camera.demo.ui.record.VideoPlayerActivity;
import com.yixia.weibo.sdk.util.DeviceUtils;
import com.yongchun.library.utils.ScreenUtils;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.DensityUtil;
import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @功能描述 主题编辑页面
 */
@ContentView(R.layout.activity_theme_edit)
public class ThemeEditActivity extends BaseActivity {
    static {
        // Runs once when the class is initialised, so the native library is loaded before onCreate
        // constructs any engine object.
        System.loadLibrary("mpmovie");
    }
    /**
     * mManager owns the render target inside mLayout, and mMovie is created from it; releasMovie
     * nulls both and initMovie recreates whichever is null.
     */
    private MpMovieManager mManager;
    private MpMovieIf mMovie;

    /**
     * Replaced in initPage by the theme's id and used to name the per-theme face and video
     * directories.
     */
    private String ThemeId = "-1";
    private ThemeBean mThemeBean;
    /**
     * Used as a plain string prefix, so for a value T, face 1's decoration is T +
     * "face1/facedeco.png"; T must therefore end with a separator.
     */
    private String ThemePath;
    /**
     * HeadCount comes from the engine; Index is the face whose container is visible, and lastIndex
     * is the face that setDefFace hides on the next switch.
     */
    private int HeadCount = 0;
    private int Index = 0;
    private int lastIndex = 0;
    /**
     * File names are looked up inside each faceN folder of the theme, except MaskRed, which is
     * taken directly from ThemePath.
     */
    private String FaceDeco = "facedeco.png";
    private String FaceIcon = "icon.png";
    private String FaceMask = "facemask.png";
    private String FaceBg = "facebg.png";
    private String MaskImage = "maskimage.png";
    private String MaskRed = "maskblue.png";
    private ArrayList<Face> FaceList = new ArrayList<Face>();
    /**
     * 0 means no pick is pending, 1 means a camera pick and 2 means an album pick;
     * initHistoryImagesView reads this value to choose which image to load and then resets it to
     * 0.
     */
    private int selectPos = 0;
    private FaceAdapter mFaceAdapter = null;
    /**
     * Filled by onGenerateFaceFinished, keyed by the index the engine reports, and read by
     * composeVideo to replace the default faces.
     */
    private Map<Integer, MpFaceData> mFaceMap = new HashMap<Integer, MpFaceData>();
    @ViewInject(R.id.video)
    private FrameLayout mLayout;
    @ViewInject(R.id.ll_video_image_box)
    LinearLayout ll_video_image_box;
    @ViewInject(R.id.ll_photo_mask_box)
    RelativeLayout ll_photo_mask_box;
    @ViewInject(R.id.ll_photo_mask_views)
    RelativeLayout ll_photo_mask_views;
    /**
     * Holds the ordered history of image paths shown in the strip; it is rebuilt from the database
     * at start and saved again after every add or delete.
     */
    private FixCapacityList<String> videoImages = new FixCapacityList<>(AppConfig.MAX_THUMB_COUNT);
    /**
     * These four lists and faceViewContainers are parallel: entry i of each belongs to face i,
     * because createFaceViews appends to all of them in the same loop pass.
     */
    private ArrayList<ImageView> maskbgs = new ArrayList<>();
    private ArrayList<ImageView> facebgs = new ArrayList<>();
    private ArrayList<ImageView> faceDecos = new ArrayList<>();
    private ArrayList<GestureImageView> gestureImageViews = new ArrayList<>();
    private ArrayList<RelativeLayout> faceViewContainers = new ArrayList<>();
    private int mDuration = 0;
    private MaterialDialog mDialog;
    /**
     * Set from the next button until goNextpage or onPause. It blocks a second start and stops
     * onResume from re-creating the engine during a run.
     */
    private boolean mIsProgressVideo = false;
    private PopupWindow popwindow;
    /**
     * isGenerateFaceing is true while the per-face chain runs; isGenerateMovieFinished records the
     * movie callback so the confirm dialog can still continue to the player.
     */
    private boolean isGenerateFaceing = false;
    private boolean isGenerateMovieFinished = false;
    @ViewInject(R.id.horizontalListView)
    HorizontalListView horizontalListView;
    private ImageOptions imageOptions;

    /**
     * Finger positions at ACTION_DOWN and ACTION_UP; handleUserPhotoTouch compares them to tell a
     * tap from a drag.
     */
    private float[] pd_xy = new float[2];
    private float[] pu_xy = new float[2];

    /**
     * The order matters. initPage sets ThemePath before initMovie loads it, initMovie must run
     * before initHeadCount asks mMovie for the count, and createFaceViews must fill the lists that
     * setDefFace indexes. With zero faces, no views, adapter or history are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtility.toActionBar(this);
        initTitleBar("主题编辑", "下一步", rightClick);
        mThemeBean = (ThemeBean) getIntent().getSerializableExtra("VIDEO_THEME_OBJECT");
        initPage();
        initMovie();
        initHeadCount();
        if (HeadCount > 0) {
            createFaceViews();
            setDefFace(0);
            initPageData();
        }

    }

    /**
     * Computes VideoPath once per screen instance, after ThemeId is known, because getVideoPath
     * puts the id in the directory path.
     */
    private void initPage() {
        ThemeId = mThemeBean.theme_id;
        ThemePath = mThemeBean.theme_local_path;
        VideoPath = getVideoPath();
        int w = DeviceUtils.getScreenWidth(this);
        // Makes the photo and mask area a square whose side equals the screen width.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) ll_photo_mask_box.getLayoutParams();
        ll.width = w;
        ll.height = w;
        ll_photo_mask_box.setLayoutParams(ll);
        // These options are used by every strip thumbnail bound in createThemeImageView.
        imageOptions = new ImageOptions.Builder().setRadius(DensityUtil.dip2px(4)).setCrop(true)
                .setImageScaleType(ImageView.ScaleType.FIT_XY).build();
    }

    /**
     * Both null checks let onResume call this repeatedly; only the objects that releasMovie
     * dropped are rebuilt.
     */
    private void initMovie() {
        if (mManager == null) {
            mManager = new MpMovieManager();
            mManager.SetRenderTarget(mLayout, this, new MpMovieManager.MpMovieManagerListener() {
                @Override
                public void onRenderTargetPrepared() {
                    // do nothing
                }
            });
        }
        if (mMovie == null) {
            // The movie is loaded with the theme's data and given mMpMovieListener, which is how
            // face and movie completion reach this activity.
            mMovie = mManager.CreateMpMovie(AppConfig.THEME_TEP_DIR);
            mMovie.SetMovieData(ThemePath);
            mMovie.SetListener(mMpMovieListener);
        }
    }

    private void initHeadCount() {
        // 主题中的人脸个数
        HeadCount = mMovie.GetIntParam(4101);
        // Builds one Face of file paths per slot, so FaceList.size() equals HeadCount.
        // gennerateNextFace relies on this to know when the last face is done.
        for (int i = 0; i < HeadCount; i++) {
            Face face = new Face();
            face.setFaceIcon(ThemePath + "face" + i + "/" + FaceIcon);
            face.setFaceDeco(ThemePath + "face" + i + "/" + FaceDeco);
            face.setFaceMask(ThemePath + "face" + i + "/" + FaceMask);
            face.setMaskRed(ThemePath + MaskRed);
            face.setFaceBg(ThemePath + "face" + i + "/" + FaceBg);
            FaceList.add(face);
        }
    }

    /**
     * Loads the decoration and background bitmaps from disk on every call. A missing file makes
     * decodeFile return null and leaves that view unchanged. Switching from face 0 to face 2 shows
     * container 2, hides container 0 and sets lastIndex to 2; choosing the same face again hides
     * nothing.
     */
    public void setDefFace(int position) {
        if (HeadCount > 0 && FaceList.size() > 0) {
            Index = position;
            Bitmap FaceDeco = BitmapFactory.decodeFile(FaceList.get(position).getFaceDeco());
            if (FaceDeco != null) {
                faceDecos.get(position).setImageBitmap(FaceDeco);
            }
            Bitmap FaceBg = BitmapFactory.decodeFile(FaceList.get(position).getFaceBg());
            if (FaceBg != null) {
                facebgs.get(position).setImageBitmap(FaceBg);
            }
            faceViewContainers.get(Index).setVisibility(View.VISIBLE);
            if (lastIndex != Index) {
                faceViewContainers.get(lastIndex).setVisibility(View.GONE);
            }
            lastIndex = Index;
        }
    }

    /**
     * 创建 Face views
     */
    private void createFaceViews() {
        // Each container stacks its children in the order they are added: the mask background, the
        // gesture photo, the face background and then the decoration. Later children draw over
        // earlier ones, so the overlays sit above the user's photo.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Every container starts hidden; setDefFace later reveals exactly one.
        for (int i = 0; i < HeadCount; i++) {
            // view 容器
            RelativeLayout faceContainers = new RelativeLayout(this);
            faceContainers.setLayoutParams(rl);
            // 遮罩背景
            ImageView maskbg = new ImageView(this);
            maskbg.setLayoutParams(rl);
            maskbg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.maskbg));
            faceContainers.addView(maskbg);
            maskbgs.add(maskbg);
            //用户手势图
            RelativeLayout userPhotoContainer = new RelativeLayout(this);
            userPhotoContainer.setLayoutParams(rl);
            // Each face gets its own GestureImageView, so a photo and its placement are kept per
            // face while another face is being edited.
            final GestureImageView userPhotoImgView = new GestureImageView(this);
            userPhotoImgView.setLayoutParams(rl);
            userPhotoImgView.setOnTouchListener(userPhotoOnTouch);
            userPhotoContainer.addView(userPhotoImgView);
            faceContainers.addView(userPhotoContainer);
            gestureImageViews.add(userPhotoImgView);
            // facebgs
            ImageView facebg = new ImageView(this);
            facebg.setLayoutParams(rl);
            faceContainers.addView(facebg);
            facebgs.add(facebg);
            // faceDecos
            ImageView faceDeco = new ImageView(this);
            rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            faceDeco.setLayoutParams(rl);
            faceContainers.addView(faceDeco);
            faceDecos.add(faceDeco);
            // 默认全部不可见
            faceContainers.setVisibility(View.GONE);
            //添加进face 容器
            ll_photo_mask_views.addView(faceContainers);
            // The container is added both to the layout and to faceViewContainers, so list index i
            // matches face i's child in ll_photo_mask_views.
            faceViewContainers.add(faceContainers);
        }
    }

    private void initPageData() {
        // The adapter and the engine's faces share FaceList, so list position p in the strip is
        // face p in the engine.
        mFaceAdapter = new FaceAdapter(FaceList, this);
        horizontalListView.setAdapter(mFaceAdapter);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleFaceItemClick(position);
            }
        });
        //初始化历史图片，过滤掉已不存在的图片路径
        ArrayList<String> filterArrayList = new ArrayList<>();
        // getHistoryImages returns an empty list rather than null when the table is empty or
        // cannot be read.
        ArrayList arrayList = getHistoryImages();
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                File file = new File(arrayList.get(i).toString());
                // 非法路径判断
                if (file != null & file.exists()) {
                    filterArrayList.add(arrayList.get(i).toString());
                }
            }
        }
        // Restoring reuses the same path as picker results: the surviving paths are appended to
        // videoImages, the first one is loaded, and the table is rewritten, which also drops rows
        // for missing files. An empty list changes nothing.
        handleImportImages(filterArrayList);
    }

    /**
     * 头像点击时间处理
     * @param position
     */
    private void handleFaceItemClick(int position) {
        // The adapter's highlight is updated before the visible container is switched.
        mFaceAdapter.setSelectedPos(position);
        setDefFace(position);
    }

    /**
     * Fades the overlays and the photo together: 0.5 while a finger drags a loaded photo and 1.0
     * on release.
     */
    private void setAlphaEffect(int index, float alpha) {
        facebgs.get(index).setAlpha(alpha);
        faceDecos.get(index).setAlpha(alpha);
        gestureImageViews.get(Index).setAlpha(alpha);
    }

    /**
     * Returning false lets the event continue to the GestureImageView's own touch handling, so
     * dragging and scaling still work while this listener watches the taps.
     */
    private View.OnTouchListener userPhotoOnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pd_xy[0] = event.getX();
                    pd_xy[1] = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Fades only when a photo is loaded; dragging an empty slot leaves the opacity
                    // unchanged.
                    if (gestureImageViews.get(Index).getDrawable() != null) {
                        setAlphaEffect(Index, 0.5f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    pu_xy[0] = event.getX();
                    pu_xy[1] = event.getY();
                    handleUserPhotoTouch();
                    setAlphaEffect(Index, 1.0f);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Float coordinates must match exactly, so a movement of even one pixel counts as a drag and
     * opens no popup. A popup that is already showing is not opened again.
     */
    private void handleUserPhotoTouch() {
        // 按下与抬起位置相同视为点击
        if (pd_xy[0] == pu_xy[0] && pd_xy[1] == pu_xy[1]) {
            if (popwindow == null || (popwindow != null && !popwindow.isShowing())) {
                showChoiceDialog();
            }
        }
    }

    /**
     * Needs at least one history image, and mIsProgressVideo ignores repeat taps during a run. If
     * initFolder fails, the flags are cleared and the dialog is closed so a later tap can try
     * again.
     */
    private View.OnClickListener rightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoImages != null && videoImages.size() > 0) {
                if (!mIsProgressVideo) {
                    showProgressDialog(-1);
                    if (IMAppApplication.getInstance().initFolder()) {
                        mDialog.setContent("正在合成3D人脸");
                        mIsProgressVideo = true;
                        isGenerateFaceing = true;
                        Message message = new Message();
                        message.what = 1;
                        // composeIndex is 0 at this point, because the previous run reset it at
                        // its end or in onPause.
                        message.arg1 = composeIndex;
                        handlerCompose.sendMessage(message);
                    } else {
                        showToastMsg("文件路径读取失败");
                        mIsProgressVideo = false;
                        isGenerateFaceing = false;
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                }
            } else {
                showToastMsg("请选择头像");
            }
        }
    };

    /**
     * Index of the face being composed; gennerateNextFace advances it.
     */
    private int composeIndex = 0;
    /**
     * Messages run later on the looper of the thread that created the activity, so the next face
     * is composed after the engine callback that scheduled it has returned.
     */
    private Handler handlerCompose = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    composeFace(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Takes a snapshot of the face's gesture view, resizes it, cuts it with the bundled mask,
     * saves it as a PNG and hands it to the engine. If no cached bitmap is available, that face is
     * skipped and the chain moves straight on.
     */
    private void composeFace(int position) {
        int w = 512;
        int h = 512;
        String faceDirPath = AppConfig.THEME_EDIT_FACE_DIR + ThemeId + File.separator;
        File faceDir = new File(faceDirPath);
        // mkdir creates only the last directory, so the face directory's parent must already
        // exist.
        if (!faceDir.exists()) {
            faceDir.mkdir();
        }
        File mSourceFile = new File(faceDirPath, "face" + position + ".jpg");
        gestureImageViews.get(position).setDrawingCacheEnabled(true);
        Bitmap cacheBmp = gestureImageViews.get(position).getDrawingCache();
        if (cacheBmp != null) {
            // The snapshot is forced to 512x512 and then resized to the mask's size, because
            // compositeRGBA returns without changes unless both bitmaps match exactly.
            cacheBmp = zoomImg(cacheBmp, w, h);
            Bitmap maskBmp = BitmapFactory.decodeResource(getResources(), R.drawable.maskimage);
            cacheBmp = Bitmap.createScaledBitmap(cacheBmp, maskBmp.getWidth(),
                    maskBmp.getHeight(), false);
            compositeRGBA(cacheBmp, maskBmp, true);
            savePicture(cacheBmp, Bitmap.CompressFormat.PNG, mSourceFile);
            // This face is not finished here; the chain continues only when onGenerateFaceFinished
            // calls gennerateNextFace.
            CreateFace3d(position, cacheBmp);
        } else {
            gennerateNextFace();
        }
        // Turning the cache off discards this snapshot, so the next compose of this view takes a
        // fresh one.
        gestureImageViews.get(position).setDrawingCacheEnabled(false);
    }

    /**
     * A new popup is inflated on every call; its three rows open the camera, open the album, or
     * just close it.
     */
    private void showChoiceDialog() {
        View v = ((LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.choice_picture_from_popwindow, null);
        popwindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popwindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popwindow.setBackgroundDrawable(dw);
        popwindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        LinearLayout first = (LinearLayout) v.findViewById(R.id.first);
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeFromCamera();
            }
        });

        LinearLayout second = (LinearLayout) v.findViewById(R.id.second);
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeFromAlbum();
            }
        });

        LinearLayout third = (LinearLayout) v.findViewById(R.id.third);

        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopWindow();
            }
        });
    }

    private void closePopWindow() {
        if (popwindow != null && popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    /**
     * 相机
     */
    private void takeFromCamera() {
        // Marks a camera pick, so the new image, appended last, becomes the active photo.
        selectPos = 1;
        //相机的回调在 参照看  onActivityResult()
        ImageSelectorActivity.startForCamera(this, true);
        closePopWindow();
    }

    /**
     * 图库选择图片（使用多选模式）
     */
    private void takeFromAlbum() {
        // Marks an album pick, so the first newly added image becomes the active photo;
        // maxSelectNum limits one pick to six images and cropping is off.
        selectPos = 2;
        int mode = 1;
        boolean isShow = true;
        boolean isPreview = true;
        boolean isCrop = false;
        int maxSelectNum = 6;
        //图库的回调在 参照看 onActivityResult()
        ImageSelectorActivity.startForImages(this, maxSelectNum, mode, isShow, isPreview, isCrop);
        closePopWindow();
    }

    //    回调处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for one of the two picker request codes brings images. Anything
        // else, including a cancel, resets selectPos so a later refresh falls back to the first
        // image.
        if (resultCode == RESULT_OK && (requestCode == 66 || requestCode == 67)) {
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            handleImportImages(images);
        } else {
            selectPos = 0;
        }
    }

    /**
     * 导入图片解析
     * @param images
     */
    private void handleImportImages(ArrayList<String> images) {
        if (images != null && images.size() > 0) {
            handleHistoryImages(images);
        }
    }

    /**
     * 历史图片解析
     * @param images
     */
    private void handleHistoryImages(ArrayList<String> images) {
        // The size before appending lets an album pick find its first new entry. With 3 existing
        // images and 2 picked, the size becomes 5 and index 3 is loaded.
        lastVideoImageSize = videoImages.size();
        for (int i = 0; i < images.size(); i++) {
            videoImages.addLastSafe(images.get(i));
        }
        initHistoryImagesView(videoImages);
        saveHistoryImages(videoImages);
    }

    /**
     * Clears the whole KVObject table and then writes one row per path in list order. A failed
     * delete is ignored and the inserts still run, and each failed insert is only logged.
     */
    private void saveHistoryImages(FixCapacityList<String> videoImages) {
        DbManager dbManager = RegionDb.getInstance().getDbManager();
        try {
            dbManager.execNonQuery("delete from KVObject");
        } catch (DbException e2) {
        }
        for (int i = 0; i < videoImages.size(); i++) {
            KVObject kvObject = new KVObject();
            kvObject.key = "SAVEEDHISTORYIMAGES";
            kvObject.value = videoImages.get(i).toString();
            try {
                dbManager.save(kvObject);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads every KVObject row regardless of its key, so the whole table is treated as this
     * history.
     */
    private ArrayList<String> getHistoryImages() {
        DbManager dbManager = RegionDb.getInstance().getDbManager();
        ArrayList<String> arrayList = new ArrayList<>();
        try {
            ArrayList<KVObject> kvObjects = (ArrayList<KVObject>) dbManager.findAll(KVObject.class);
            if (kvObjects != null) {
                for (int i = 0; i < kvObjects.size(); i++) {
                    arrayList.add(kvObjects.get(i).value.toString());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    private int lastVideoImageSize = 0;

    /**
     * Rebuilds the strip from scratch and picks the image for the current face: the last image
     * after a camera pick, the first new one after an album pick, otherwise index 0. An empty list
     * clears the photo.
     */
    private void initHistoryImagesView(FixCapacityList<String> images) {
        ll_video_image_box.removeAllViews();
        deleteViews.clear();
        if (images.size() > 0) {
            int dindex = 0;
            if (selectPos == 1) {
                dindex = images.size() - 1;
            } else if (selectPos == 2) {
                if (lastVideoImageSize > 0 && images.size() > lastVideoImageSize) {
                    dindex = lastVideoImageSize;
                }
            }
            selectPos = 0;
            // getBitmapByPath returns null when the file cannot be read, which leaves the view
            // without an image.
            Bitmap bitmapzoom = getBitmapByPath(videoImages.get(dindex).toString());
            gestureImageViews.get(Index).setImageBitmap(bitmapzoom);
            //初始化图片
            gestureImageViews.get(Index).initialiseImage();
        } else {
            gestureImageViews.get(Index).setImageBitmap(null);
        }

        // Strip positions are assigned from 0 on every rebuild, so after a delete the later
        // thumbnails shift down by one.
        for (int i = 0; i < images.size(); i++) {
            View view = createThemeImageView(i, images.get(i).toString());
            ll_video_image_box.addView(view);
        }
    }

    /**
     * Scales to the screen width while keeping the aspect ratio, and never enlarges. A 2160x1440
     * image on a 1080-wide screen gives zh = 1080*1440/2160 = 720, so the result is 1080x720; an
     * 800x600 image stays 800x600.
     */
    private Bitmap getBitmapByPath(String path) {
        Bitmap bitmapzoom = null;
        try {
            FileInputStream stream = new FileInputStream(new File(path));
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            // 获得图片的宽高
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int zw = ScreenUtils.getScreenWidth(this);
            int zh = 0;
            //1.大于屏幕的进行缩放
            if (w > zw) {
                zh = zw * h / w;
            } else {
                zh = h;
                zw = w;
            }
            //计算缩放比例
            bitmapzoom = zoomImg(bitmap, zw, zh);
        } catch (IOException e) {

        }
        return bitmapzoom;
    }

    /**
     * A long press reveals this row's delete icon, a tap loads the image into the current face,
     * and delete removes the path, rebuilds the strip and saves the history. pos is fixed when the
     * row is built.
     */
    private View createThemeImageView(final int pos, String path) {
        View view = getLayouInflater().inflate(R.layout.theme_choice_image_item, null);
        View viewbox = view.findViewById(R.id.rl_theme_image_box);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_theme);
        final ImageView delete = (ImageView) view.findViewById(R.id.iv_delete);
        delete.setTag(pos);
        viewbox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (delete != null) {
                    delete.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        viewbox.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                historyImagesViewClick(pos);
            }
        });
        picViews.put(pos, viewbox);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the same pos this row was created with.
                int pos = (Integer) delete.getTag();
                if (videoImages != null && videoImages.get(pos) != null) {
                    videoImages.remove(pos);
                }
                initHistoryImagesView(videoImages);
                saveHistoryImages(videoImages);
            }
        });
        deleteViews.put(pos, delete);
        // Loads the thumbnail with the rounded, cropped options built in initPage.
        x.image().bind(imageView, path, imageOptions);
        return view;
    }

    /**
     * Keyed by strip position; deleteViews is cleared on each rebuild so only the current rows
     * remain.
     */
    private Map<Integer, ImageView> deleteViews = new HashMap<>();
    private Map<Integer, View> picViews = new HashMap<>();

    /**
     * Hides the tapped row's delete icon if it is visible, then decodes that path into the current
     * face's gesture view and calls initialiseImage on it.
     */
    @SuppressLint("NewApi")
    private void historyImagesViewClick(int position) {

        if (deleteViews != null && deleteViews.size() > 0) {
            int visible = deleteViews.get(position).getVisibility();
            if (visible == View.VISIBLE) {
                deleteViews.get(position).setVisibility(View.GONE);
            }
            Bitmap bitmapzoom = getBitmapByPath(videoImages.get(position).toString());
            gestureImageViews.get(Index).setImageBitmap(bitmapzoom);
            //初始化图片
            gestureImageViews.get(Index).initialiseImage();
        }
    }

    /**
     * Stops the movie and detaches its listener and context before detaching the manager's render
     * target. Nulling both fields lets initMovie rebuild them, and a second call does nothing.
     */
    private void releasMovie() {
        if (mMovie != null) {
            mMovie.Pause();
            mMovie.Stop();
            mMovie.ClearData();
            mMovie.SetListener(null);
            mMovie.removeContext();
            mMovie = null;
        }
        if (mManager != null) {
            mManager.SetRenderTarget(null, null, null);
            mManager.removeContext();
            mManager = null;
        }
    }

    private String VideoPath;

    /**
     * Creates the per-theme directory if needed and names the file after the current clock value,
     * so a reading of 1234 gives <dir>1234.mp4.
     */
    public String getVideoPath() {
        String videoDirPath = AppConfig.THEME_EDIT_VIDEO_DIR + ThemeId + File.separator;
        File videoDir = new File(videoDirPath);
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }
        long time = System.currentTimeMillis();
        String path = videoDirPath + time + ".mp4";
        return path;
    }

    /**
     * Derives a sibling path, so <dir>1234.mp4 becomes <dir>1234-1.mp4; it returns an empty string
     * when VideoPath is empty.
     */
    public String getOutVideoPath() {
        String path = "";
        if (!TextUtils.isEmpty(VideoPath)) {
            path = VideoPath.replace(".mp4", "-1.mp4");
        }
        return path;
    }

    /**
     * Returns false for a null bitmap and true once the file is written. After writing it
     * broadcasts a media scan for the file, and an IOException is only logged.
     */
    private Boolean savePicture(Bitmap bitmap, Bitmap.CompressFormat format, File file) {
        if (bitmap == null) {
            return false;
        }
        Boolean result = false;
        try {
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(format, 100, stream);
            stream.close();
            result = true;
            Uri contentUri = Uri.fromFile(file);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps each destination pixel's RGB and takes only the mask's alpha byte, inverted when
     * invertAlpha is true. For a destination pixel 0xFF336699 and a mask alpha of 0xFF, the
     * inverted alpha is 0x00, giving transparent 0x00336699; a mask alpha of 0x00 gives fully
     * opaque. Bitmaps of different sizes are left unchanged.
     */
    private void compositeRGBA(Bitmap dst, Bitmap alpha, Boolean invertAlpha) {
        int w = dst.getWidth();
        int h = dst.getHeight();

        if (w != alpha.getWidth() || h != alpha.getHeight()) {
            return;
        }

        int nPix = w * h;
        int rgbData[] = new int[nPix];
        int alphaData[] = new int[nPix];
        int alphaXOR;
        if (invertAlpha == true) {
            alphaXOR = 0xFF000000;
        } else {
            alphaXOR = 0;
        }

        dst.getPixels(rgbData, 0, w, 0, 0, w, h);
        alpha.getPixels(alphaData, 0, w, 0, 0, w, h);
        for (int i = 0; i < nPix; i++) {
            rgbData[i] = (rgbData[i] & 0xFFFFFF)
                    + ((alphaData[i] ^ alphaXOR) & 0xFF000000);
        }
        dst.setPixels(rgbData, 0, w, 0, 0, w, h);
    }

    /**
     * Scales the width and height independently, so the aspect ratio may change. 1024x768 to
     * 512x512 uses factors 0.5 and about 0.667, and filtering is enabled.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }

    /**
     * The engine reports the result later through onGenerateFaceFinished; ClearData is called as
     * soon as GenerateFace returns.
     */
    public void CreateFace3d(int index, Bitmap FaceBmp) {
        mMovie.GenerateFace(index, FaceBmp);
        mMovie.ClearData();
    }

    /**
     * Face completion stores the data by the engine's own index and continues the chain. Movie
     * completion records the result and goes to the player, unless the confirm dialog is open; in
     * that case the dialog's continue branch reads isGenerateMovieFinished.
     */
    MpMovieIf.MpMovieListener mMpMovieListener = new MpMovieIf.MpMovieListener() {
        @Override
        public void onScreenShotFinished(final Bitmap bmp) {
        }

        @Override
        public void onPlaybackMovieFinished(final int stat) {
        }

        @Override
        public void onGenerateMovieFinished(final int stat) {
            isGenerateMovieFinished = true;
            if (!isconfirmquit) {
                goNextpage();
            }
        }

        @Override
        public void onGenerateFaceFinished(final int stat, final MpFaceData curFaceData) {
            mFaceMap.put(curFaceData.GetIndex(), curFaceData);
            gennerateNextFace();
        }
    };

    /**
     * Passes VideoPath, the file the movie was told to render to, along with the theme, and stops
     * the polling and dialog-update messages so none fire after leaving.
     */
    private void goNextpage() {
        if (mMovie != null) {
            mMovie.Stop();
            mMovie.ClearData();
        }
        Bundle bundle = new Bundle();
        bundle.putString("path", VideoPath);
        bundle.putString("capture", "");
        bundle.putSerializable("VIDEO_THEME_OBJECT", mThemeBean);
        ActivityUtil.next(this, VideoPlayerActivity.class, bundle, 0);
        mIsProgressVideo = false;
        // Both are released and dropped, so initMovie in onResume builds a fresh manager and movie
        // when this screen comes back.
        releasMovie();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        progressHandler.removeMessages(1);
        progressHandler.removeMessages(2);
    }

    /**
     * Advances to the next face, or after the last one resets the index and starts the video. With
     * two faces: face 0 finishes, index 1 is composed, then index 2 is not below 2, so message 0
     * runs composeVideo.
     */
    private void gennerateNextFace() {
        composeIndex++;
        if (composeIndex < FaceList.size()) {
            Message message = new Message();
            message.what = 1;
            message.arg1 = composeIndex;
            handlerCompose.sendMessage(message);
        } else {
            composeIndex = 0;
            isGenerateFaceing = false;
            progressHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Reloads the theme, sets a default face for every slot, overlays the generated faces, starts
     * rendering and begins polling. Any exception shows a toast and leaves the screen.
     */
    private void composeVideo() {
        if (mMovie != null) {
            try {
                // 3: 正在播放
                if (mMovie.GetCurrentStatus() == 3) {
                    mMovie.Stop();
                    mMovie.ClearData();
                }
                mMovie.SetMovieData(ThemePath);
                //default face
                MpFaceData defaultFace = new MpFaceData(AppConfig.THEME_TEP_DIR + "face_blue.bin");
                defaultFace.mUseDecoItem = false;
                defaultFace.mUseDefaultExp = true;
                mMovie.SetFaceData(0, defaultFace);
                mMovie.SetFaceData(1, defaultFace);
                mMovie.SetFaceData(2, defaultFace);
                mMovie.SetFaceData(3, defaultFace);
                for (int faceIndex : mFaceMap.keySet()) {
                    mMovie.SetFaceData(mFaceMap.get(faceIndex));
                    LogTool.d(faceIndex + " " + mFaceMap.get(faceIndex).GetFacePath());
                }
                // The returned value becomes mDuration, the denominator of the progress
                // percentage.
                mDuration = mMovie.GetIntParam(4100);
                LogTool.d("    Duration : " + mDuration);
                mMovie.SetIntParam(4102, 1);
                mMovie.SetStringParam(4104, VideoPath);
                mMovie.Prepare();
                mMovie.Play();
                // Polling starts only after Play, because sendProgressMessage reads the current
                // position.
                progressHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                showToastMsg("视频合成异常,请重试");
                ActivityUtil.goBack(this);
            }
        }
    }

    // 0: 开始合成视频 1: 查询进度 2: 更新进度对话框
    private Handler progressHandler = new Handler() {
        // super.dispatchMessage still invokes any callback and handleMessage; the switch then runs
        // on each delivered message.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    composeVideo();
                    break;
                case 1:
                    sendProgressMessage();
                    break;
                case 2:
                    showProgressDialog(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Converts position to a percentage and reschedules itself every 100 ms. A position of 4500
     * against a duration of 9000 gives 50. While the position is 0 or less it keeps polling
     * without updating; once p exceeds 100, polling stops. With mDuration 0 the float division
     * gives infinity, which casts to Integer.MAX_VALUE and also stops polling.
     */
    private void sendProgressMessage() {
        if (mMovie != null) {
            int progress = ((int) mMovie.GetCurrentPosition());
            if (progress > 0) {
                int p = (int) ((progress / (float) mDuration) * 100);
                LogTool.d("Current Duration : " + mDuration + "  " + progress + "  " + p);
                if (p <= 100) {
                    Message message = new Message();
                    message.what = 2;
                    message.arg1 = p;
                    progressHandler.sendMessage(message);
                    progressHandler.sendEmptyMessageDelayed(1, 100L);
                }
            } else {
                LogTool.d("Current Duration : " + mDuration + "  " + progress);
                progressHandler.sendEmptyMessageDelayed(1, 100L);
            }

        }
    }

    /**
     * Built once and reused. It is indeterminate, ignores touches outside it, and a cancel such as
     * the back key opens the confirm dialog instead of stopping work directly.
     */
    private MaterialDialog getProgressDialog() {
        if (mDialog == null) {
            mDialog = new MaterialDialog.Builder(this)
                    .content("正在合成3D人脸")
                    .contentColor(ContextCompat.getColor(this, R.color.black_000000))
                    .progress(true, 0)
                    .backgroundColorRes(R.color.white_FFFFFF).build();
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showConfirmDialog();
                }
            });
            mDialog.setCanceledOnTouchOutside(false);
        }
        return mDialog;
    }

    /**
     * A negative progress shows the dialog without changing its text. While the confirm dialog is
     * open, the dialog stays hidden and polling is removed.
     */
    private void showProgressDialog(int progress) {
        mDialog = getProgressDialog();
        if (mDialog != null) {
            if (!isconfirmquit) {
                mDialog.show();
                if (progress >= 0) {
                    mDialog.setContent("正在合成视频 "+progress+"%");
                }
            } else {
                progressHandler.removeMessages(1);
            }
        }
    }

    /**
     * True while the give-up confirmation is open; it suppresses the progress dialog and the
     * automatic move to the player.
     */
    private boolean isconfirmquit = false;

    /**
     * The first listener abandons the run and goes back. The second continues: to the player if
     * the movie already finished, back to the dialog if faces are still being generated (that
     * chain was never paused), otherwise by resuming polling.
     */
    private void showConfirmDialog() {
        pauseProgress();
        showOKCancleDialog("视频正在合成中,确定要放弃?", "提示", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMovie != null) {
                    mMovie.Stop();
                    mMovie.ClearData();
                }
                dismissDiaglog();
                isconfirmquit = false;
                ActivityUtil.goBack(ThemeEditActivity.this);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGenerateMovieFinished) {
                    isconfirmquit = false;
                    goNextpage();
                } else if (isGenerateFaceing) {
                    isconfirmquit = false;
                    getProgressDialog().show();
                } else {
                    resumeProgress();
                }
                dismissDiaglog();
            }
        });
    }

    /**
     * Only removes pending polling messages and hides the dialog; the engine keeps rendering and
     * the face chain keeps running.
     */
    private void pauseProgress() {
        isconfirmquit = true;
        progressHandler.removeMessages(1);
        mDialog.dismiss();
    }

    /**
     * Posts one poll right away, which reschedules itself from then on.
     */
    private void resumeProgress() {
        progressHandler.sendEmptyMessage(1);
        isconfirmquit = false;
    }

    /**
     * Rebuilds the engine released by goNextpage when returning from the player, and clears the
     * finished flag so an old result cannot trigger goNextpage again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsProgressVideo) {
            isGenerateMovieFinished = false;
            initMovie();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page during processing abandons the whole run: queued steps and polling
        // stop, the next run starts again with the first face, the native movie is released and
        // the dialog closes.
        if (mIsProgressVideo) {
            progressHandler.removeCallbacksAndMessages(null);
            handlerCompose.removeMessages(1);
            composeIndex = 0;
            releasMovie();
            mDialog.dismiss();
            mIsProgressVideo = false;
        }
    }

    /**
     * Releases whatever the screen still holds; if goNextpage or onPause already released it, this
     * does nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasMovie();
    }
}
