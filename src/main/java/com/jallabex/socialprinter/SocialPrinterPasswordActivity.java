/*
 * Shows a four-digit code pad that must be passed before the printer settings screen opens, and
 * passes a close-everything signal back up the activity chain. onCreate reads the scale factors
 * from SocialPrinterSingleton, lays out the fixed-size panel through initViewUI and keeps the
 * window in full-screen mode. On some hardware it also adds a full-screen cover window whose
 * lifetime follows onPause, onResume and onDestroy. Each key press goes through setPassword or
 * setPasswordBack, and setPasswordIcon redraws the four dots from the length of mPassword. A
 * matching code starts the settings screen for a result, and onActivityResult decides from that
 * result whether this screen closes too.
 */
package com.jallabex.socialprinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.youframe.utils.YouFrameDefine;
import com.jallabex.youframe.utils.YouFrameUtils;

/**
 * 輸入密碼以進入設定的Activity
 */
public class SocialPrinterPasswordActivity extends Activity {
	/**
	 * Scale divisor copied from the singleton in onCreate; every size and margin in initViewUI is
	 * a design value divided by it, so it must be set before initViewUI runs.
	 */
	protected float DUI_RATIO = 1.0f;
	protected float DUI_RATIO_SCR = 1.0f;
	protected float DUI_RATIO_SCRDPI = 1.0f;
	/**
	 * Only mfDensity is read, to turn pixel-based text sizes into the unit setTextSize expects.
	 */
	protected float mfDensity, mfDensityDpi;
	protected int mnWidth;
	protected int mnHeight;
	protected FrameLayout mfLPasswordBg;
	protected ImageView mivSetpassword01;
	protected ImageView mivSetpassword02;
	protected ImageView mivSetpassword03;
	protected ImageView mivSetpassword04;
	protected FrameLayout mfLpasswordErrorBg;
	/**
	 * The digits typed so far, 0 to 4 of them. It starts as "" and is reset to "" after a wrong
	 * code and when the settings open.
	 */
	protected String mPassword = "";
	/**
	 * Cached copy of the stored code, fetched from the singleton on the first digit while empty
	 * and cleared again when the settings open.
	 */
	protected String mPasswordOld = "";
	private SocialPrinterSingleton sington;

	private FrameLayout mfloNaviCover = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sington = SocialPrinterSingleton.getInstance();
		// Registers this instance with the shared singleton before any view is built.
		sington.mPasswordView = this;
		setContentView(R.layout.print_password);
		DUI_RATIO = sington.DUI_RATIO;
		mfDensity = sington.DUI_DENSITY;
		mnWidth = sington.DUI_WIDTH;
		mnHeight = sington.DUI_HEIGHT;
		// Runs only after the ratio and density above are copied, because every size it computes
		// divides by them.
		initViewUI();
		// Immersive sticky mode hides both system bars and lets a swipe show them only briefly.
		if (YouFrameUtils.sdkVersion >= Build.VERSION_CODES.KITKAT) {
			final View decorView = getWindow().getDecorView();
			final int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOption);
			// When the status bar comes back (the FULLSCREEN bit is cleared), the same flags are
			// applied again, so the screen returns to full-screen mode without user action.
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Note that system bars will only be "visible" if none of the
					// LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility(uiOption);
					}
				}
			});

			// The cover is built only on this hardware flag and only on KITKAT or later, so on
			// other devices mfloNaviCover stays null and every null check in the lifecycle methods
			// skips it.
			if (SocialPrinterSingleton.getInstance().mbSocialPrinterHw) {
				// A MATCH_PARENT system-level window that is not focusable, so key focus stays
				// with the activity while the cover draws over the whole screen.
				WindowManager.LayoutParams coverPrms = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
								| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				final WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
				mfloNaviCover = new FrameLayout(this);
				mfloNaviCover.setBackgroundResource(R.drawable.main_cover);
				wm.addView(mfloNaviCover, coverPrms);
				// Touches that land on the cover are handed to this activity's own
				// dispatchTouchEvent, so the keypad under it still reacts.
				mfloNaviCover.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return dispatchTouchEvent(event);
					}
				});
			}
		}
	}

	/**
	 * Called on both gain and loss of focus; re-applying the flags here restores full-screen mode
	 * after a dialog or the system bars take focus.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		fullScreenCall();
	}

	public void fullScreenCall() {
		// Releases after HONEYCOMB and before KITKAT get only the plain hide flags, KITKAT and
		// later get the sticky immersive set, and HONEYCOMB and earlier are left unchanged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = this.getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	@Override
	protected void onPause() {
		// The cover belongs to the WindowManager, not to this activity, so it has to be hidden by
		// hand when another screen comes to the front.
		if (mfloNaviCover != null) {
			mfloNaviCover.setVisibility(View.INVISIBLE);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fullScreenCall();
		// Shown again only after the full-screen flags are re-applied.
		if (mfloNaviCover != null) {
			mfloNaviCover.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// The cover was added straight to the WindowManager, so it must be removed here, or it
		// would outlive the activity.
		if (mfloNaviCover != null) {
			final WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(mfloNaviCover);
		}
		super.onDestroy();
	}
	
	public boolean isValidFragment (String fragmentName) {
	     return true;
	}
	
	/**
	 * init UI
	 */
	private void initViewUI() {
		// Each design value is divided by DUI_RATIO and rounded; for example, at a ratio of 2 the
		// 124 key size becomes 62 and the 28 dot size becomes 14.
		int nSetPasswordIvWH = Math.round(28.0f / DUI_RATIO);
		int nSetPasswordIvMag = Math.round(89.0f / DUI_RATIO);
		int nInputBtnWH = Math.round(124.0f / DUI_RATIO);
		int nInputBtnMgn = Math.round(198.0f / DUI_RATIO);
		// The four frames below fill the screen and then pull one edge in with a margin, so
		// together they surround the central panel and a tap anywhere outside it closes this
		// screen.
		FrameLayout fLayout = (FrameLayout)findViewById(R.id.lo_finish_left_bg);
		FrameLayout.LayoutParams floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrms.height = FrameLayout.LayoutParams.MATCH_PARENT;
		floPrms.width = FrameLayout.LayoutParams.MATCH_PARENT;
		// For example, at ratio 1 on a 1920 wide layout this frame ends at 1920 − 1491 = 429,
		// where the panel's left margin begins.
		floPrms.rightMargin = Math.round(1491.0f / DUI_RATIO);
		fLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fLayout = (FrameLayout)findViewById(R.id.lo_finish_right_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrms.height = FrameLayout.LayoutParams.MATCH_PARENT;
		floPrms.width = FrameLayout.LayoutParams.MATCH_PARENT;
		// Starts at 1489, which equals the panel's left margin 429 plus its width 1060.
		floPrms.leftMargin = Math.round(1489.0f / DUI_RATIO);
		fLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fLayout = (FrameLayout)findViewById(R.id.lo_finish_top_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrms.height = FrameLayout.LayoutParams.MATCH_PARENT;
		floPrms.width = FrameLayout.LayoutParams.MATCH_PARENT;
		// At ratio 1 on a 1080 high layout this frame ends at 1080 − 878 = 202, the panel's top
		// margin.
		floPrms.bottomMargin = Math.round(878.0f / DUI_RATIO);
		fLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fLayout = (FrameLayout)findViewById(R.id.lo_finish_bottom_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrms.height = FrameLayout.LayoutParams.MATCH_PARENT;
		floPrms.width = FrameLayout.LayoutParams.MATCH_PARENT;
		// Starts at 959, which equals the panel's top margin 202 plus its height 757.
		floPrms.topMargin = Math.round(959.0f / DUI_RATIO);
		fLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mfLPasswordBg = (FrameLayout)findViewById(R.id.lo_password_bg);
		floPrms = (FrameLayout.LayoutParams)mfLPasswordBg.getLayoutParams();
		floPrms.width = Math.round(1060.0f / DUI_RATIO);
		floPrms.height = Math.round(757.0f / DUI_RATIO);
		floPrms.setMargins(Math.round(429.0f / DUI_RATIO), Math.round(202.0f / DUI_RATIO), 0, 0);
		mfLPasswordBg.setLayoutParams(floPrms);
		mfLPasswordBg.setVisibility(View.VISIBLE);
		// top title
		fLayout = (FrameLayout)findViewById(R.id.lo_top_bar_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrms.width = Math.round(1060.0f / DUI_RATIO);
		floPrms.height = Math.round(50.0f / DUI_RATIO);
		fLayout.setLayoutParams(floPrms);
		TextView titleTextView = (TextView)findViewById(R.id.top_title);
		titleTextView.setText(getString(R.string.password_msg));
		// setTextSize takes scaled units, so the pixel value is also divided by density; for
		// example, ratio 1 and density 2 give a size of 20.
		titleTextView.setTextSize(Math.round(40.0f / DUI_RATIO / mfDensity));
		// set password icon
		fLayout = (FrameLayout)findViewById(R.id.lo_setpassword_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		// The dot row is 295 wide: three gaps of 89 put the last dot at 267, and its 28 width ends
		// it at 295.
		floPrms.width = Math.round(295.0f / DUI_RATIO);
		floPrms.height = nSetPasswordIvWH;
		floPrms.leftMargin = Math.round(382.0f / DUI_RATIO);
		floPrms.topMargin = Math.round(80.0f / DUI_RATIO);
		fLayout.setLayoutParams(floPrms);
		mivSetpassword01 = (ImageView)findViewById(R.id.iv_password_01);
		floPrms = (FrameLayout.LayoutParams)mivSetpassword01.getLayoutParams();
		floPrms.width = nSetPasswordIvWH;
		floPrms.height = nSetPasswordIvWH;
		mivSetpassword01.setBackgroundResource(R.drawable.set_password_n);
		mivSetpassword01.setLayoutParams(floPrms);
		mivSetpassword02 = (ImageView)findViewById(R.id.iv_password_02);
		floPrms = (FrameLayout.LayoutParams)mivSetpassword02.getLayoutParams();
		floPrms.width = nSetPasswordIvWH;
		floPrms.height = nSetPasswordIvWH;
		floPrms.leftMargin = nSetPasswordIvMag;
		mivSetpassword02.setBackgroundResource(R.drawable.set_password_n);
		mivSetpassword02.setLayoutParams(floPrms);
		mivSetpassword03 = (ImageView)findViewById(R.id.iv_password_03);
		floPrms = (FrameLayout.LayoutParams)mivSetpassword03.getLayoutParams();
		floPrms.width = nSetPasswordIvWH;
		floPrms.height = nSetPasswordIvWH;
		// Dots sit at left margins 0, 89, 178 and 267, each a multiple of nSetPasswordIvMag.
		floPrms.leftMargin = nSetPasswordIvMag * 2;
		mivSetpassword03.setBackgroundResource(R.drawable.set_password_n);
		mivSetpassword03.setLayoutParams(floPrms);
		mivSetpassword04 = (ImageView)findViewById(R.id.iv_password_04);
		floPrms = (FrameLayout.LayoutParams)mivSetpassword04.getLayoutParams();
		floPrms.width = nSetPasswordIvWH;
		floPrms.height = nSetPasswordIvWH;
		floPrms.leftMargin = nSetPasswordIvMag * 3;
		mivSetpassword04.setBackgroundResource(R.drawable.set_password_n);
		mivSetpassword04.setLayoutParams(floPrms);
		// input password
		fLayout = (FrameLayout)findViewById(R.id.lo_input_password_bg);
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		// The keypad is a three-column grid with columns at 0, 198 and 396 and rows at 0, 154, 308
		// and 462. Adding the 124 key size gives the 520 by 586 container.
		floPrms.width = Math.round(520.0f / DUI_RATIO);
		floPrms.height = Math.round(586.0f / DUI_RATIO);
		floPrms.leftMargin = Math.round(270.0f / DUI_RATIO);
		floPrms.topMargin = Math.round(171.0f / DUI_RATIO);
		fLayout.setLayoutParams(floPrms);
		Button btInputpassword01 = (Button)findViewById(R.id.bt_password_01);
		floPrms = (FrameLayout.LayoutParams)btInputpassword01.getLayoutParams();
		floPrms.width = nInputBtnWH;
		floPrms.height = nInputBtnWH;
		btInputpassword01.setBackgroundResource(R.drawable.password_number_1);
		btInputpassword01.setLayoutParams(floPrms);
		// Every key uses the same listener shape: the pressed image on ACTION_DOWN, the normal
		// image on ACTION_CANCEL, and on ACTION_UP the normal image plus the input. A cancelled
		// gesture therefore adds no digit.
		btInputpassword01.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btInputpassword01.setBackgroundResource(R.drawable.password_number_1_sel);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btInputpassword01.setBackgroundResource(R.drawable.password_number_1);
				}
				if (action == MotionEvent.ACTION_UP) {
					// Release
					btInputpassword01.setBackgroundResource(R.drawable.password_number_1);
					setPassword("1");
				}
				// Returning false lets the Button's own touch handling run; because a Button is
				// clickable it takes the gesture, so the later ACTION_UP still reaches this
				// listener.
				return false;
			}
		});
		Button btInputpassword02 = (Button)findViewById(R.id.bt_password_02);
		floPrms = (FrameLayout.LayoutParams)btInputpassword02.getLayoutParams();
		floPrms.width = nInputBtnWH;
		floPrms.height = nInputBtnWH;
		floPrms.leftMargin = nInputBtnMgn;
		btInputpassword02.setBackgroundResource(R.drawable.password_number_2);
		btInputpassword02.setLayoutParams(floPrms);
		btInputpassword02.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btInputpassword02.setBackgroundResource(R.drawable.password_number_2_sel);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btInputpassword02.setBackgroundResource(R.drawable.password_number_2);
				}
				if (action == MotionEvent.ACTION_UP) {
					// Release
					btInputpassword02.setBackgroundResource(R.drawable.password_number_2);
					setPassword("2");
				}
				return false;
			}
		});
		Button btInputpassword03 = (Button)findViewById(R.id.bt_password_03);
		floPrms = (FrameLayout.LayoutParams)btInputpassword03.getLayoutParams();
		floPrms.width = nInputBtnWH;
		floPrms.height = nInputBtnWH;
		floPrms.leftMargin = nInputBtnMgn * 2;
		btInputpassword03.setBackgroundResource(R.drawable.password_number_3);
		btInputpassword03.setLayoutParams(floPrms);
		btInputpassword03.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btInputpassword03.setBackgroundResource(R.drawable.password_number_3_sel);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btInputpassword03.setBackgroundResource(R.drawable.password_number_3);
				}
				if (action == MotionEvent.ACTION_UP) {
					// Release
					btInputpassword03.setBackgroundResource(R.drawable.password_number_3);
					setPassword("3");
				}
				return false;
			}
		});
		Button btInputpassword04 = (Button)findViewById(R.id.bt_password_04);
		floPrms = (FrameLayout.LayoutParams)btInputpassword04.getLayoutParams();
		floPrms.width = nInputBtnWH;
		floPrms.height = nInputBtnWH;
		floPrms.topMargin = Math.round(154.0f / DUI_RATIO);
		btInputpassword04.setBackgroundResource(R.drawable.password_number_4);
		btInputpassword04.setLayoutParams(floPrms);
		btInputpassword04.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btInputpassword04.setBackgroundResource(R.drawable.password_number_4_sel);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btInputpassword04.setBackgroundResource(R.drawable.password_number_4);
				}
				if (action == MotionEvent.ACTION_UP) {
					// Release
					btInputpassword04.setBackgroundResource(R.drawable.password_number_4);
					setPassword("4");
				}
				return false;
			}
		});
		Button btInputpassword05 = (Button)findViewById(R.id.bt_password_05);
		floPrms = (FrameLayout.LayoutParams)btInputpassword05.getLayoutParams();
		floPrms.width = nInputBtnWH;
		floPrms.height = nInputBtnWH;
		floPrms.leftMargin = nInputBtnMgn;
		floPrms.topMargin = Math.round(154.0f / DUI_RATIO);
		btInputpassword05.setBackgroundResource(R.drawable.password_number_5);
		btInputpassword05.setLayoutParams(floPrms);
		btInputpassword05.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btInputpassword05.setBackgroundResource(R.drawable.password_number_5_sel);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btInputpassword05.setBackgroundResource(R.drawable.password_number_5);
				}
				if (action == MotionEvent.ACTION_UP) {
					// Release
					btInputpassword05.setBackgroundResource(R.drawable.password_number_5);
					setPassword("5");
				}
				return false;
			}
		});
		Button btInputpassword06 = (Button)findViewById(R.id.bt_password_06);
		floPrms = (FrameLayout.LayoutParams)btInputpassword06.getLayoutParams();
		floPrms.width = nInputBtnWH;
		floPrms.height = nInputBtnWH;
		floPrms.leftMargin = nInputBtnMgn * 2;
		floPrms.topMargin = Math.round(154.0f / DUI_RATIO);
		btInputpassword06.setBackgroundResource(R.drawable.password_number_6);
		btInputpassword06.setLayoutParams(floPrms);
		btInputpassword06.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btInputpassword06.setBackgroundResource(R.drawable.password_number_6_sel);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btInputpassword06.setBackgroundResource(R.drawable.password_number_6);
				}
				if (action == MotionEvent.ACTION_UP) {
					// Release
					btInputpassword06.setBackgroundResource(R.drawable.password_number_6);
					setPassword("6");
				}
				return false;
			}
		});
		Button btInputpassword07 = (Button)findViewById(R.id.bt_password_07);
		floPrms = (FrameLayout.LayoutParams)btInputpassword07.getLayoutParams();
		floPrms.width = nInputBtnWH;
		floPrms.height = nInputBtnWH;
		floPrms.topMargin = Math.round(308.0f / DUI_RATIO);
		btInputpassword07.setBackgroundResource(R.drawable.password_number_7);
		btInputpassword07.setLayoutParams(floPrms);
		btInputpassword07.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btInputpassword07.setBackgroundResource(R.drawable.password_number_7_sel);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btInputpassword07.setBackgroundResource(R.drawable.password_number_7);
				}
				if (action == MotionEvent.ACTION_UP) {
					// Release
					btInputpassword07.setBackgroundResource(R.drawable.password_number_7);
					setPassword("7");
				}
				return false;
			}
		});
		Button btInputpassword08 = (Button)findViewById(R.id.bt_password_08);
		floPrms = (FrameLayout.LayoutParams)btInputpassword08.getLayoutParams();
		floPrms.width = nInputBtnWH;
		floPrms.height = nInputBtnWH;
		floPrms.leftMargin = nInputBtnMgn;
		floPrms.topMargin = Math.round(308.0f / DUI_RATIO);
		btInputpassword08.setBackgroundResource(R.drawable.password_number_8);
		btInputpassword08.setLayoutParams(floPrms);
		btInputpassword08.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btInputpassword08.setBackgroundResource(R.drawable.password_number_8_sel);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btInputpassword08.setBackgroundResource(R.drawable.password_number_8);
				}
				if (action == MotionEvent.ACTION_UP) {
					// Release
					btInputpassword08.setBackgroundResource(R.drawable.password_number_8);
					setPassword("8");
				}
				return false;
			}
		});
		Button btInputpassword09 = (Button)findViewById(R.id.bt_password_09);
		floPrms = (FrameLayout.LayoutParams)btInputpassword09.getLayoutParams();
		floPrms.width = nInputBtnWH;
		floPrms.height = nInputBtnWH;
		floPrms.leftMargin = nInputBtnMgn * 2;
		floPrms.topMargin = Math.round(308.0f / DUI_RATIO);
		btInputpassword09.setBackgroundResource(R.drawable.password_number_9);
		btInputpassword09.setLayoutParams(floPrms);
		btInputpassword09.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btInputpassword09.setBackgroundResource(R.drawable.password_number_9_sel);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btInputpassword09.setBackgroundResource(R.drawable.password_number_9);
				}
				if (action == MotionEvent.ACTION_UP) {
					// Release
					btInputpassword09.setBackgroundResource(R.drawable.password_number_9);
					setPassword("9");
				}
				return false;
			}
		});
		// Zero sits alone in the middle column of the fourth row, and the delete key takes the
		// third column of that row.
		Button btInputpassword00 = (Button)findViewById(R.id.bt_password_00);
		floPrms = (FrameLayout.LayoutParams)btInputpassword00.getLayoutParams();
		floPrms.width = nInputBtnWH;
		floPrms.height = nInputBtnWH;
		floPrms.leftMargin = nInputBtnMgn;
		floPrms.topMargin = Math.round(462.0f / DUI_RATIO);
		btInputpassword00.setBackgroundResource(R.drawable.password_number_0);
		btInputpassword00.setLayoutParams(floPrms);
		btInputpassword00.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btInputpassword00.setBackgroundResource(R.drawable.password_number_0_sel);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btInputpassword00.setBackgroundResource(R.drawable.password_number_0);
				}
				if (action == MotionEvent.ACTION_UP) {
					// Release
					btInputpassword00.setBackgroundResource(R.drawable.password_number_0);
					setPassword("0");
				}
				return false;
			}
		});
		Button btInputpasswordBack = (Button)findViewById(R.id.bt_password_back);
		floPrms = (FrameLayout.LayoutParams)btInputpasswordBack.getLayoutParams();
		floPrms.width = nInputBtnWH;
		floPrms.height = nInputBtnWH;
		floPrms.leftMargin = nInputBtnMgn * 2;
		floPrms.topMargin = Math.round(462.0f / DUI_RATIO);
		btInputpasswordBack.setBackgroundResource(R.drawable.ic_del_daf);
		btInputpasswordBack.setLayoutParams(floPrms);
		btInputpasswordBack.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					btInputpasswordBack.setBackgroundResource(R.drawable.ic_del_sel);
				} else if (action == MotionEvent.ACTION_CANCEL) {
					btInputpasswordBack.setBackgroundResource(R.drawable.ic_del_daf);
				}
				if (action == MotionEvent.ACTION_UP) {
					// Release
					btInputpasswordBack.setBackgroundResource(R.drawable.ic_del_daf);
					// The delete key removes one digit instead of adding one.
					setPasswordBack();
				}
				return false;
			}
		});
		// password error
		mfLpasswordErrorBg = (FrameLayout)findViewById(R.id.lo_password_error_bg);
		floPrms = (FrameLayout.LayoutParams)mfLpasswordErrorBg.getLayoutParams();
		floPrms.width = FrameLayout.LayoutParams.MATCH_PARENT;
		floPrms.height = FrameLayout.LayoutParams.MATCH_PARENT;
		// Hidden at start; setPassword shows it in place of the panel after a wrong four-digit
		// code.
		mfLpasswordErrorBg.setVisibility(View.GONE);
		// A tap anywhere on the error layer returns to the panel, and the dots are redrawn from
		// mPassword, which setPassword has already reset to empty.
		mfLpasswordErrorBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mfLpasswordErrorBg.setVisibility(View.GONE);
				mfLPasswordBg.setVisibility(View.VISIBLE);
				setPasswordIcon();
			}
		});
		ImageView ivPasswordErrorIcon = (ImageView)findViewById(R.id.iv_password_error_icon);
		floPrms = (FrameLayout.LayoutParams)ivPasswordErrorIcon.getLayoutParams();
		floPrms.width = Math.round(104.0f / DUI_RATIO);
		floPrms.height = Math.round(104.0f / DUI_RATIO);
		floPrms.leftMargin = Math.round(545.0f / DUI_RATIO);
		floPrms.topMargin = Math.round(487.0f / DUI_RATIO);
		ivPasswordErrorIcon.setLayoutParams(floPrms);
		ivPasswordErrorIcon.setBackgroundResource(R.drawable.ic_error);
		TextView errorTextView = (TextView)findViewById(R.id.tv_password_error_msg);
		floPrms = (FrameLayout.LayoutParams)errorTextView.getLayoutParams();
		floPrms.width = Math.round(920.0f / DUI_RATIO);
		floPrms.height = Math.round(60.0f / DUI_RATIO);
		// The message starts 123 to the right of the icon's left edge and 24 below its top, each
		// part scaled and rounded separately.
		floPrms.leftMargin = Math.round(545.0f / DUI_RATIO) + Math.round(123.0f / DUI_RATIO);
		floPrms.topMargin = Math.round(487.0f / DUI_RATIO) + Math.round(24.0f / DUI_RATIO);
		errorTextView.setLayoutParams(floPrms);
		errorTextView.setText(getString(R.string.password_error_msg));
		errorTextView.setTextSize(Math.round(48.0f / DUI_RATIO / mfDensity));
		errorTextView.setTextColor(0xFF03A9F4);
	}

	// set password
	private void setPassword(String password) {
		// At most four digits are kept; for example, "12" plus "3" becomes "123", and the first
		// three dots then show as filled.
		if ((mPassword != null) && (mPassword.length() < 4)) {
			mPassword = mPassword + password;
		}
		if (mPassword != null) {
			setPasswordIcon();
		}
		// The stored password is read from the singleton only while the cached copy is empty.
		// After that, the same value is reused until the settings open.
		if (YouFrameUtils.isEmpty(mPasswordOld)) {
			mPasswordOld = sington.getPassword();
		}
		// The check runs only once the fourth digit arrives; shorter entries just wait for more
		// keys.
		if ((mPassword != null) && (mPassword.length() == 4)) {
			if (mPassword.equals(mPasswordOld)) {
				// This screen stays open under the settings, so that their result reaches
				// onActivityResult. The entry is cleared, so coming back asks for the code again.
				mPassword = "";
				mPasswordOld = "";
				setPasswordIcon();
				Intent intent = new Intent(this, SocialPrinterSettingActivity.class);
				// The request code is not checked in onActivityResult. Any OK result that carries
				// data is handled the same way.
				startActivityForResult(intent, YouFrameDefine.ACT_FOR_SETTING);
			} else {
				// A wrong code swaps the panel for the error layer and clears the entry, so the
				// next try starts from the first digit.
				mfLpasswordErrorBg.setVisibility(View.VISIBLE);
				mfLPasswordBg.setVisibility(View.GONE);
				mPassword = "";
				setPasswordIcon();
			}
		}
	}

	// password back
	private void setPasswordBack() {
		// Drops the last digit, so "123" becomes "12"; on an empty entry nothing changes and the
		// dots are not redrawn.
		if ((mPassword != null) && (mPassword.length() > 0)) {
			mPassword = mPassword.substring(0, mPassword.length() - 1);
			setPasswordIcon();
		}
	}

	// set password icon
	private void setPasswordIcon() {
		// Dot n is filled when more than n − 1 digits are entered; for example, a length of 2
		// fills dots one and two and leaves three and four empty.
		mivSetpassword01
				.setBackgroundResource((mPassword.length() > 0) ? R.drawable.set_password_s : R.drawable.set_password_n);
		mivSetpassword02
				.setBackgroundResource((mPassword.length() > 1) ? R.drawable.set_password_s : R.drawable.set_password_n);
		mivSetpassword03
				.setBackgroundResource((mPassword.length() > 2) ? R.drawable.set_password_s : R.drawable.set_password_n);
		mivSetpassword04
				.setBackgroundResource((mPassword.length() > 3) ? R.drawable.set_password_s : R.drawable.set_password_n);
	}

	/**
	 * Closes without setting a result, so the calling screen gets Activity's default
	 * RESULT_CANCELED and no AllFinish flag.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result, or one with no data, leaves this screen open with the entry already
		// cleared by setPassword.
		if (resultCode == RESULT_OK && null != data) {
			// The AllFinish extra from the settings screen is passed on to this screen's caller
			// through doFinish.
			boolean bFinishAll = data.getBooleanExtra("AllFinish", false);
			if (bFinishAll) {
				doFinish();
			}
			// The shared singleton flag is checked as well, so this screen also closes when it is
			// set, even if the result carried no AllFinish extra.
			if (sington.mbFinishAll) {
				finish();
			}
		}
	}

	/**
	 * Sets RESULT_OK with AllFinish true before finishing, so the activity that opened this screen
	 * can close itself in the same way, step by step up the chain.
	 */
	protected void doFinish() {
		Intent intent = new Intent();
		intent.putExtra("AllFinish", true);
		setResult(RESULT_OK, intent);
		finish();
	}
}
