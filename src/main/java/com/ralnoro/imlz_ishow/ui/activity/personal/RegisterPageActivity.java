/*
 * Runs the sign-up screen. Tapping a row focuses its field and toggles the soft keyboard, and the
 * agreement row swaps two icons whose visibility records whether the user agreed. The get-code box
 * sends the phone number through sendCodePresenter and starts a background countdown that keeps
 * the box disabled for 60 seconds. The register box checks agreement and that all four fields are
 * filled, then submits them through regPresenter. Results return through sendCodeIView and
 * regIView, and a successful sign-up closes the screen; onDestroy interrupts the countdown and
 * releases both presenters.
 */
package com.ralnoro.imlz_ishow.ui.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoro.imlz_ishow.R;
import com.ralnoro.imlz_ishow.presenter.VipOperPresenter;
import com.ralnoro.imlz_ishow.ui.activity.BaseActivity;
import com.ralnoro.imlz_ishow.ui.utils.ActivityUtil;
import com.ralnoro.imlz_ishow.ui.utils.CommonUtility;
import com.ralnoro.imlz_ishow.view.IView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 注册界面
 */
@ContentView(R.layout.activity_register_page)
public class RegisterPageActivity extends BaseActivity
{

	@ViewInject(R.id.bugouxuan_icon)
	private ImageView bugouxuan_icon;
	@ViewInject(R.id.right_reg_icon)
	private ImageView right_reg_icon;
	@ViewInject(R.id.getcode_reg_box)
	private LinearLayout getcode_reg_box;
	@ViewInject(R.id.getcode_reg_tv)
	private TextView getcode_reg_tv;
	@ViewInject(R.id.edittext_reg_moblie)
	private EditText edittext_reg_moblie;
	@ViewInject(R.id.edittext_reg_code)
	private EditText edittext_reg_code;
	@ViewInject(R.id.edittext_reg_nickname)
	private EditText edittext_reg_nickname;
	@ViewInject(R.id.edittext_reg_password)
	private EditText edittext_reg_password;

	private VipOperPresenter regPresenter = null;
	private VipOperPresenter sendCodePresenter = null;
	Thread thread = null;
	/**
	 * When true, the next countdown thread counts down; it is set back to true at the end of every
	 * run.
	 */
	private boolean tag = true;
	/**
	 * Seconds left, written by the countdown thread and read by the UI runnables it posts; reset
	 * to 60 after each run.
	 */
	private int secondsLeft = 60;
	/**
	 * Set to true once a code has been requested.
	 */
	public boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CommonUtility.toActionBar(this);
		// Agreement starts out accepted: a visible right_reg_icon means agreed, and clickReg_Box
		// checks exactly that.
		right_reg_icon.setVisibility(View.VISIBLE);
		bugouxuan_icon.setVisibility(View.GONE);

		regPresenter = new VipOperPresenter(regIView);
		sendCodePresenter = new VipOperPresenter(sendCodeIView);

	}

	// ////////////////////////////////////////////////////////////////////
	// //////////////////////////////// 15.click ev
	// ////////////////////////////////////////////////////////////////////

	@Event(value =
	{ R.id.lin_reg_id, R.id.lin_reg_code, R.id.lin_reg_nick,R.id.lin_password })
	private void click_Lin(View view)
	{
		// Every row moves focus to its own field; toggleSoftInput flips the keyboard state, so a
		// second tap on a row can hide the keyboard again.
		switch (view.getId())
		{
			case R.id.lin_reg_id:
				edittext_reg_moblie.requestFocus();
				InputMethodManager imm1 = (InputMethodManager) edittext_reg_moblie
						.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;

			case R.id.lin_reg_code:
				edittext_reg_code.requestFocus();
				InputMethodManager imm2 = (InputMethodManager) edittext_reg_code
						.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;

			case R.id.lin_reg_nick:
				edittext_reg_nickname.requestFocus();
				InputMethodManager imm3 = (InputMethodManager) edittext_reg_nickname
						.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm3.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case R.id.lin_password:
				edittext_reg_password.requestFocus();
				InputMethodManager imm4 = (InputMethodManager) edittext_reg_password
						.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm4.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			default:
				break;
		}
	}

	/**
	 * 获取验证码
	 */
	@Event(value =
	{ R.id.getcode_reg_box })
	private void clickGetCode_Reg_Box(View view)
	{
		String str_moblie = edittext_reg_moblie.getText().toString();
		// Only an empty field is rejected; any other text is sent as the phone number.
		if (!str_moblie.equals(""))
		{
			isChange = true;
			sendCodePresenter.sendCode(str_moblie);
			// The countdown starts at once without waiting for the server, and a failed send does
			// not stop it.
			changeBtnGetCode();
		}
		else
		{
			showToastMsg("请输入您的手机号~");
		}
	}

	@Event(value =
	{ R.id.reg_box })
	private void clickReg_Box(View view)
	{
		// The agreement state is read from the icon's visibility, which clickI_Agree toggles.
		if (right_reg_icon.getVisibility() == View.GONE)
		{
			showToastMsg("请同意用户协议");
		}
		else
		{
			String str_moblie = edittext_reg_moblie.getText().toString();
			String str_code = edittext_reg_code.getText().toString();
			String str_nickname = edittext_reg_nickname.getText().toString();
			String str_password = edittext_reg_password.getText().toString();
			// All four fields must be non-empty; text made only of spaces still passes.
			if (str_moblie.equals("") || str_code.equals("")
					|| str_nickname.equals("") || str_password.equals(""))
			{
				showToastMsg("请填写完整");
			}
			else
			{
				// 验证码由服务器核对
				regPresenter.reg(str_moblie, str_password, str_nickname,
						str_code, null);
			}
		}

	}

	@Event(value =
	{ R.id.i_agree })
	private void clickI_Agree(View view)
	{
		// 同意用户协议
		if (right_reg_icon.getVisibility() == View.GONE)
		{
			right_reg_icon.setVisibility(View.VISIBLE);
			bugouxuan_icon.setVisibility(View.GONE);
		}
		else
		{
			right_reg_icon.setVisibility(View.GONE);
			bugouxuan_icon.setVisibility(View.VISIBLE);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// //////////////////////////////// 16.VIEW
	// ////////////////////////////////////////////////////////////////////
	// 获取验证码
	private IView sendCodeIView = new IView()
	{

		@Override
		public void handleSuccess(Object object)
		{
			showToastMsg("验证码已发送");
		}

		@Override
		public void handleFailed(String msg)
		{
			showToastMsg(msg);
		}
	};

	// 注册
	private IView regIView = new IView()
	{

		@Override
		public void handleSuccess(Object object)
		{
			showToastMsg("恭喜您，注册成功");
			ActivityUtil.goBack(RegisterPageActivity.this);
		}

		@Override
		public void handleFailed(String msg)
		{
			showToastMsg(msg);
		}
	};

	/**
	 * 获取验证码按钮显示状态
	 */
	private void changeBtnGetCode()
	{
		// A new thread is started on each request; the box stays unclickable during a countdown,
		// so a second tap cannot start another.
		thread = new Thread()
		{
			@Override
			public void run()
			{
				if (tag)
				{
					// One tick per second: from 60, the label shows 59S first and reaches 0S after
					// 60 ticks, then the reset follows after the last sleep.
					while (secondsLeft > 0)
					{
						secondsLeft--;
						if (RegisterPageActivity.this != null)
						{
							RegisterPageActivity.this.runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									getcode_reg_tv.setText("重新获取" + secondsLeft + "S");
									getcode_reg_box
											.setBackgroundDrawable(getResources()
													.getDrawable(
															R.drawable.login_bg_small_corner_gray));
									// Disabled on every tick so the box cannot be tapped while
									// counting.
									getcode_reg_box.setClickable(false);
								}
							});

						}
						else
							break;

						// 使得线程休眠1000毫秒
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
							// An interrupt from onDestroy during the sleep ends the thread here
							// and skips the reset below.
							return;// 页面已关闭
						}
					}
					tag = false;
				}
				// Reset so the next request counts from 60 again.
				secondsLeft = 60;
				tag = true;
				if (RegisterPageActivity.this != null)
				{
					RegisterPageActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							getcode_reg_tv.setText("获取验证码");
							getcode_reg_box.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.login_bg_small_corner_red));
							getcode_reg_box.setClickable(true);
						}
					});
				}
			}
		};
		thread.start();
	}

	@Override
	protected void onDestroy()
	{
		super .onDestroy();
		if (thread != null)
		{
			// Stops a running countdown so it posts no further label updates.
			thread.interrupt();
		}
		// 注册
		if (regPresenter != null)
		{
			regPresenter.removeIView();
		}
		// 获取验证码
		if (sendCodePresenter != null)
		{
			sendCodePresenter.removeIView();
		}
	}
}
