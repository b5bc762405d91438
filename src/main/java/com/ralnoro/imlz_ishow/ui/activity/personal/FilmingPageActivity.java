/*
 * Shows the screen for recording a new video or importing one. On open, the shoot and upload
 * buttons slide up 500 px with an overshoot and the close icon turns from 0 to 45 degrees. Closing
 * plays the same motion in reverse and leaves when the reverse shoot animation ends. Shoot opens
 * MediaRecorderActivity. Upload opens ImageSelectorActivity for one video, and its result, with
 * request code 66 or 67, passes the first path on to ImportVideoActivity.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.yixia.camera.demo.ui.record.ImportVideoActivity;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 点击拍摄视频页面
 */
@ContentView(R.layout.activity_filming_page)
public class FilmingPageActivity extends BaseActivity{

	@ViewInject(R.id.close_icon)
	ImageView close_icon;
	@ViewInject(R.id.linearlayout_close)
	LinearLayout linearlayout_close;
	@ViewInject(R.id.lin_shot_icon)
	LinearLayout lin_shot_icon;
	@ViewInject(R.id.lin_upload_icon)
	LinearLayout lin_upload_icon;
	/**
	 * Both animators are created again on each initAnimation call, so these fields always hold the
	 * most recent pair.
	 */
	ObjectAnimator shotAnimator,uploadAnimator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		CommonUtility.toActionBar(this);
		// Opening moves both buttons from translationY 0 to -500 and turns the close icon from 0
		// to 45 degrees.
		initAnimation(0, -500,0,45);
	}
	//渐现动画
	private void initAnimation(float from,float to,float fromAngle,float toAngle) {
	   shotAnimator = ObjectAnimator.ofFloat(lin_shot_icon, "translationY", from,to);
       uploadAnimator = ObjectAnimator.ofFloat(lin_upload_icon, "translationY", from,to);
       shotAnimator.setDuration(200);
       uploadAnimator.setDuration(200);
       shotAnimator.setStartDelay(200);
       // The upload button starts 60 ms after the shoot button (260 vs 200 ms), so the two buttons
       // move one after the other.
       uploadAnimator. setStartDelay(260);
       setAnimationInfo(shotAnimator);
       setAnimationInfo(uploadAnimator);
       // Both button animators are started from setAnimationInfo; this one for the close icon runs
       // without the overshoot curve.
       ObjectAnimator mAnimatorRotate = ObjectAnimator.ofFloat(close_icon,"rotation", fromAngle,toAngle);
       mAnimatorRotate.setRepeatMode(ValueAnimator.REVERSE);
       mAnimatorRotate.setDuration(200);
       mAnimatorRotate.setStartDelay(200);
       mAnimatorRotate.start();
	}
	//返回
	@Event(value=R.id.linearlayout_close)
	private void clickLin_Close(View view) {
	   // This rebuilds shotAnimator and uploadAnimator before the listener is attached, so the listener
	   // goes on the reverse shoot animator. The page closes once that animator ends, about 400 ms
	   // later including its delay.
	   initAnimation(-500,0,45,0);
	   shotAnimator.addListener(new Animator.AnimatorListener() {
		
		@Override
		public void onAnimationStart(Animator animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animator animation) {
			 // Runs when the reverse shoot animation ends, so the page closes with a fade after
			 // the buttons have slid back.
			 ActivityUtil.goBack(FilmingPageActivity.this, -1, R.anim.alpha_anim_out);
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}
	});
	}
	//动画效果
    public  void  setAnimationInfo(ObjectAnimator  animator){
        // The overshoot curve takes each button a little past its end position before it settles
        // there.
        OvershootInterpolator interpolator = new OvershootInterpolator();
        animator.setInterpolator(interpolator);
        animator.start();
    }
	//拍摄
		@Event(value=R.id.lin_shot_icon)
		private void startRecord(View view) {	
			ActivityUtil.next(FilmingPageActivity.this, MediaRecorderActivity.class);
		}
		
		//上传
		@Event(value=R.id.lin_upload_icon)
		private void importVideo(View view) {	
			int mode = 2;
			int maxSelectNum = 1;
			ImageSelectorActivity.startForVideos(this, maxSelectNum, mode);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled or failed picks are ignored.
			if(resultCode==RESULT_OK){
				// The picked paths come as a serializable ArrayList under "outputList".
				if(requestCode==66||requestCode==67){
					//选择导入的视频
					ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
					handleImportVideos(images);
				}
			}
		}
		
		@Override
		public void onBackPressed() {
			 // The back key closes the page straight away, without the reverse animation.
			 ActivityUtil.goBack(FilmingPageActivity.this, -1, R.anim.alpha_anim_out);
		}
		
		/**
		 * 处理导入的视频
		 * @param images
		 */
		private void handleImportVideos(ArrayList<String> images){
			// Only the first picked path is used; a null list or an empty first path returns
			// without opening the import page.
			if(images == null || TextUtils.isEmpty(images.get(0)))
				return;
			Bundle bundle = new Bundle();
			bundle.putString("source", images.get(0));
			bundle.putBoolean("gif", false);
			bundle.putInt("orientation", 0);
			ActivityUtil.next(this, ImportVideoActivity.class, bundle, 0);
		}
}
