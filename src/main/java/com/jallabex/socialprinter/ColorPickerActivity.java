/*
 * Lets the user choose an opaque color and returns it to the calling activity. Four inputs share
 * the one field mnCurColor: a hue bar (ColorPicker), a saturation/brightness square
 * (BrightnessPicker), a 5x4 grid of preset cells (ColorCell) and a hex EditText. onCreate sizes
 * and places every view from the display metrics and DUI_RATIO, then seeds them from the color
 * passed in the Intent. Each input writes mnCurColor and calls one of the three on...Changed
 * methods, which redraw the other views. The save button puts mnCurColor into the result, and
 * onDestroy releases each view's bitmaps before the window is torn down.
 */
package com.jallabex.socialprinter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallabex.youframe.utils.DebugLog;
import com.jallabex.youframe.utils.YouFrameUtils;

import java.util.ArrayList;

/**
 * The inner view classes are non-static, so they read and write mnCurColor and mbLandscape on this
 * activity directly rather than through callbacks.
 */
public class ColorPickerActivity extends Activity
{
	// GUI
	private BrightnessPicker mBrightnessPicker;
	/**
	 * Hue bar; its bitmap is built once in its constructor and never changes.
	 */
	private ColorPicker mColorPicker;
	/**
	 * The 20 preset cells in row-major order; kept only so onDestroy can release their bitmaps.
	 */
	private ArrayList<ColorCell> marColorCell;
	/**
	 * The cell created with index -1; it paints mnCurColor and hosts the hex box background.
	 */
	private ColorCell mColorCurrent;
	// attribute
	private float mfDensity = 1.0f;
	/**
	 * Copied from the singleton in onCreate; sizes given in design units are divided by it to get
	 * pixels.
	 */
	private float DUI_RATIO;	
  	/**
  	 * Opaque ARGB color shared by all pickers; starts white unless the Intent supplies
  	 * "SelectedColor".
  	 */
  	private int mnCurColor = 0xffffffff;
  	/**
  	 * Set from the rotation in onCreate; a rotation value outside 1 to 4 leaves it false, so the
  	 * portrait layout is used.
  	 */
  	private boolean mbLandscape;
  	/**
  	 * Screen size in pixels; the inner views declare their own mnWidth and mnHeight, which hide
  	 * these two inside those classes.
  	 */
  	private int mnWidth;
  	private int mnHeight;
  		
	/**
	 * Preset colors indexed by a ColorCell's mnRgbIdx, which is y * 4 + x for row y and column x;
	 * its 20 entries match the 5-row by 4-column grid built in onCreate.
	 */
	private static final int rgbColorTable[] =
	{
	    0xffe12436,
	    0xffdf2e64,
	    0xfff65463,
	    0xfff79ca4,
	    0xff4dba2c,
	    0xff7fbb37,
	    0xffacb78d,
	    0xffd5deba,
	    0xff2861ae,
	    0xff4d69b2,
	    0xff39c0c4,
	    0xff88c7c9,
	    0xffffc600,
	    0xffcabf49,
	    0xffe8ee41,
	    0xfff7eabe,
	    0xff000000,
	    0xff424242,
	    0xff8e8e8e,
	    0xFFFFFFFF    		    	    	  	       	      
	};
	
	/**
	 * Builds the whole screen in code: it reads the starting color, derives every size from
	 * nBtnWidth and the screen width, applies paddings and sizes to the layout's frames, and adds
	 * the custom views. It ends by syncing all views to mnCurColor.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// Must run first, because every findViewById below depends on this layout.
		setContentView( R.layout.color_picker );
		
 	 	//Detect the function of 'hide status bar and navigation bar' , depends on android sdk version
		if( YouFrameUtils.sdkVersion >= Build.VERSION_CODES.KITKAT )
		{
			// Final so that the anonymous listener below can use it.
			final View decorView = getWindow().getDecorView();
				decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
											   | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
											   | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
										       | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										       | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										       | View.SYSTEM_UI_FLAG_FULLSCREEN );
			  
				// Whenever the system clears the fullscreen flag, for example when the bars are
				// revealed, the same flag set is applied again so the screen goes back to
				// immersive mode.
				decorView.setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener()
				{
						  @Override
						  public void onSystemUiVisibilityChange( int visibility )
						  {
							  if(( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN ) == 0 )
									   decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
											    						  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
											    						  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
											    						  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
											    						  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
											   							  | View.SYSTEM_UI_FLAG_FULLSCREEN );
						  }
				});
		}
		
		// Disable auto lock of the device;
		SharedPreferences pref = getSharedPreferences( "YouFrameEditor", 0 );
		// Defaults to true, so the screen stays on unless the preference was explicitly stored as
		// false.
		boolean   bAutoLockDisable = pref.getBoolean( "DisableAutoLock", true );
  	
		if( bAutoLockDisable == true )
		   getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		Intent     intent = getIntent();
		
		// Falls back to the field's current value (white) when the caller passed no color.
		mnCurColor = intent.getIntExtra( "SelectedColor", mnCurColor );
			
		Display display = getWindowManager().getDefaultDisplay();
      	DisplayMetrics metrics = new DisplayMetrics();
      	display.getMetrics( metrics );
      	mfDensity = metrics.density;
      	
      	mnWidth = metrics.widthPixels;
      	mnHeight = metrics.heightPixels;
		
      	// YouFrameUtils.getRealRotation yields the value the switch below maps to an orientation.
      	int nRotation = YouFrameUtils.getRealRotation( display.getRotation(), getResources().getConfiguration() );		

      	// 1 and 3 select the landscape layout; 2 and 4 select portrait.
      	switch ( nRotation ) 
      	{
			 case 1: 
			 case 3: mbLandscape = true; break;
			 case 2: 
			 case 4: mbLandscape = false; break;			 
		}
		
		DUI_RATIO = SocialPrinterSingleton.getInstance().DUI_RATIO;

		int nRectWidth = metrics.widthPixels;
		// Base unit for most proportions below: a 112-unit design button converted to pixels; with
		// DUI_RATIO 1.5, 112 / 1.5 = 74.67 rounds to 75.
		int nBtnWidth = Math.round( 112.0f / DUI_RATIO );
		// Gap between blocks, 20/1280 of the screen width, rounded; on a 1920-pixel-wide screen
		// this gives 30.
		int nMgnX = (int)( 20.0f * nRectWidth / 1280.0f + 0.5f);

		// 1.5178572 is 170/112, the same height OutlineUI gives the top bar, so the picker area
		// starts just below it.
		int nColorPickerMgnT = (int)( nBtnWidth * 1.5178572f );
		int nBrtPickRectW = Math.round( ( mbLandscape ? 809.0f : 749.0f ) / DUI_RATIO );
		// Heights scale with nBtnWidth through the ratio of design units to 112, while widths
		// divide design units by DUI_RATIO directly.
		int nBrtPickRectH = (int)( ( mbLandscape ? 694.0f : 654.0f ) / 112.0f * nBtnWidth );

		int nFirstMgnT = (int)( ( mbLandscape ? 40.0f : 30.0f ) / 112.0f * nBtnWidth );
		int nFirstMgnL = Math.round( 40.0f / DUI_RATIO );
		int nClrSelRectW = Math.round( 1007.0f / DUI_RATIO );
		int nClrSelRectH = (int)( ( mbLandscape ? 606.0f : 580.0f ) / 112.0f * nBtnWidth );
		int nClrCurRectH = (int)( 221.0f / 112.0f * nBtnWidth );
		// Height left for the preset grid in portrait: the screen height minus the top margin, the
		// brightness square, the current-color row, the first margin and four gaps.
		int nRectHeight = metrics.heightPixels - nColorPickerMgnT - nBrtPickRectH - nClrCurRectH - nFirstMgnT - nMgnX * 4;
		int nClrPickRectH = (int)( 120.0f / 112.0f * nBtnWidth );
		int nClrPickRectW = (int)( 240.0f / 112.0f * nBtnWidth );
		 
		// Grid width minus three gaps, split over four columns; with nClrSelRectW 1007 and nMgnX
		// 20, (1007 - 60) / 4 = 236.75, which rounds to 237.
		int nClrSelUnitW = (int)( ( nClrSelRectW - nMgnX * 3 ) / 4.0f + 0.5f );
		// Landscape uses the fixed grid height and portrait uses the leftover nRectHeight; four
		// gaps come off before dividing among five rows.
		int nClrSelUnitH = (int)( ( ( mbLandscape ? nClrSelRectH : nRectHeight ) - nMgnX * 4 ) / 5.0f + 0.5f );
		// The current-color cell spans three columns plus two gaps, which leaves the fourth column
		// for the save button sized nClrSelUnitW further down.
		int nClrCurRectW = nClrSelUnitW * 3 + nMgnX * 2;
		// The hex box takes the proportions 166/540 of the current cell's width and 80/172 of its
		// height.
		int nClrCurHexRectW = (int)( nClrCurRectW * 166.0f / 540.0f + 0.5f );
		int nClrCurHexRectH = (int)( nClrCurRectH * 80.0f / 172.0f + 0.5f );
		// Slider line thickness is 18/80 of the bar thickness less 2 pixels.
		int nClrPickFocusW = (int)( ( nClrPickRectH - 2 ) * 18.0f / 80.0f + 0.5f );

		// Focus marker of the brightness square, 43/112 of nBtnWidth on each side.
		int nBrtPickFocusWH = (int)( nBtnWidth * 0.38392857f );

		FrameLayout fLayout;
		FrameLayout.LayoutParams floPrms;
		LinearLayout.LayoutParams loPrm;

		// All blocks are placed by the top-left padding of full-size frames rather than by layout
		// rules, so each padding below is a pixel offset from the screen corner area.
		fLayout = (FrameLayout)findViewById( R.id.color_picker_pd );
		fLayout.setPadding( 0, nColorPickerMgnT, 0, 0 );
					
		fLayout = (FrameLayout)findViewById( R.id.flo_bright_picker_pd );
		fLayout.setPadding( nFirstMgnL, nFirstMgnT, 0, 0 );

		fLayout = (FrameLayout)findViewById( R.id.flo_bright_picker_bg );
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		floPrms.width = nBrtPickRectW;
		floPrms.height = nBrtPickRectH;
		fLayout.setLayoutParams( floPrms );

		// The focus marker is square, so the same value is passed for its width and height.
		mBrightnessPicker = new BrightnessPicker( this, nBrtPickRectW, nBrtPickRectH, nBrtPickFocusWH, nBrtPickFocusWH );
		loPrm = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
											   LinearLayout.LayoutParams.MATCH_PARENT );
		fLayout.addView( mBrightnessPicker, loPrm );
		
		fLayout = (FrameLayout)findViewById( R.id.flo_color_picker_pd );
		// Landscape puts the hue bar under the brightness square, one first-margin apart; portrait
		// puts it to the square's right, one gap apart.
		fLayout.setPadding( mbLandscape ? nFirstMgnL : nFirstMgnL + nBrtPickRectW + nMgnX,
				            mbLandscape ? nFirstMgnT + nBrtPickRectH + nFirstMgnT : nFirstMgnT, 0, 0 );

		fLayout = (FrameLayout)findViewById( R.id.flo_color_picker_bg );
		floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
		// The bar is as long as the square on its matching side; its thickness is nClrPickRectH in
		// landscape and nClrPickRectW in portrait.
		floPrms.width  = mbLandscape ? nBrtPickRectW : nClrPickRectW;
		floPrms.height = mbLandscape ? nClrPickRectH : nBrtPickRectH;
		fLayout.setLayoutParams( floPrms );

		// Landscape gets a narrow vertical slider line of height thickness - 2, and portrait gets
		// a full-width horizontal line of height nClrPickFocusW; the ColorPicker constructor
		// offsets the line by 1 pixel to match.
		mColorPicker = new ColorPicker( this, mbLandscape ? nBrtPickRectW : nClrPickRectW,
											  mbLandscape ? nClrPickRectH : nBrtPickRectH,
											  mbLandscape ? nClrPickFocusW : nClrPickRectW,
											  mbLandscape ? nClrPickRectH - 2 : nClrPickFocusW );
		
		loPrm = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
											   LinearLayout.LayoutParams.MATCH_PARENT );
		fLayout.addView( mColorPicker, loPrm );
	
		fLayout = (FrameLayout)findViewById( R.id.flo_color_select_pd );	
		// The preset grid sits right of the square in landscape and below it in portrait.
		fLayout.setPadding( mbLandscape ? nFirstMgnL + nBrtPickRectW + nMgnX : nFirstMgnL,
				            mbLandscape ? nFirstMgnT : nFirstMgnT + nBrtPickRectH + nMgnX, 0, 0 );

		fLayout = (FrameLayout)findViewById( R.id.flo_color_select_bg );
	    floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
	    // The grid's frame is made 5 pixels larger than the computed area in both directions.
	    floPrms.width  = nClrSelRectW + 5;
	    floPrms.height = mbLandscape ? nClrSelRectH + 5 : nRectHeight + 5;
	    fLayout.setLayoutParams( floPrms );
	    
	    marColorCell = new ArrayList<ColorCell>();

	    // Each cell gets its own padded wrapper, so its offset is column * (unit + gap) across and
	    // row * (unit + gap) down; for column 2 with a unit of 237 and a gap of 20 the left offset
	    // is 514.
	    for( int y = 0; y < 5; ++ y )
	    	 for( int x = 0; x < 4; ++ x )
	    	 {
	    	 	 FrameLayout loCC = new FrameLayout( this );
	    	 	 fLayout.addView( loCC );
	    	 	 loCC.setPadding( ( x * nClrSelUnitW ) + x * nMgnX,(y * nClrSelUnitH ) + y * nMgnX, 0, 0 );
	    	 
	    	 	 FrameLayout loCell = new FrameLayout( this );
	    	 	 loPrm = new LinearLayout.LayoutParams( nClrSelUnitW, nClrSelUnitH );
	    	 	 loCC.addView( loCell, loPrm );

	    	 	 // Passing index y * 4 + x ties the cell to that entry of rgbColorTable; the hex
	    	 	 // sizes are 0 because only the -1 cell uses them.
	    	 	 ColorCell cellMgr = new ColorCell( this, nClrSelUnitW, nClrSelUnitH, y * 4 + x, 0, 0 );
	    	 	 loPrm = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
	    	 			 			 	 	 	     LinearLayout.LayoutParams.MATCH_PARENT );
	    	 	 loCell.addView( cellMgr, loPrm );
	    	 	 
	    	 	 marColorCell.add( cellMgr );
	    	 }			
		
	   	fLayout = (FrameLayout)findViewById( R.id.flo_color_cur_pd );	
		// The current-color row sits below the grid, whose position depends on the orientation in
		// the same way as above.
		fLayout.setPadding( mbLandscape ? nFirstMgnL + nBrtPickRectW + nMgnX : nFirstMgnL,
				            mbLandscape ? nFirstMgnT + nClrSelRectH + nMgnX : nFirstMgnT + nBrtPickRectH + nMgnX + nRectHeight + nMgnX, 0, 0 );

		fLayout = (FrameLayout)findViewById( R.id.flo_color_cur_bg );
	    floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
	    floPrms.width  = nClrCurRectW;
	    floPrms.height = nClrCurRectH;
	    fLayout.setLayoutParams( floPrms );
	    
	    // Index -1 makes this the current-color cell, which draws mnCurColor and the hex box
	    // background.
	    mColorCurrent = new ColorCell( this, nClrCurRectW, nClrCurRectH, -1,
	    							   nClrCurHexRectW, nClrCurHexRectH );
    	loPrm = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
						    	 			 	 LinearLayout.LayoutParams.MATCH_PARENT );
	    fLayout.addView( mColorCurrent, loPrm );
	    
	   	fLayout = (FrameLayout)findViewById( R.id.flo_color_cur_hex_pd );
	   	// Offsetting by the cell size minus the hex box size puts the text box at the cell's
	   	// bottom-right corner, the same place where ColorCell draws rcHexDst.
	   	fLayout.setPadding( mbLandscape ? nFirstMgnL + nBrtPickRectW + nMgnX + ( nClrCurRectW - nClrCurHexRectW ) : nClrCurRectW - nClrCurHexRectW + nFirstMgnL,
			            	mbLandscape ? nFirstMgnT + nClrSelRectH + nMgnX + ( nClrCurRectH - nClrCurHexRectH ) : nFirstMgnT + nBrtPickRectH + nMgnX + nRectHeight + nMgnX + ( nClrCurRectH - nClrCurHexRectH ), 0, 0 );

	    fLayout = (FrameLayout)findViewById( R.id.flo_color_cur_hex_bg );
	    floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
	    floPrms.width = nClrCurHexRectW;
	    floPrms.height  = nClrCurHexRectH;
	    fLayout.setLayoutParams( floPrms );

	    EditText etColorPick = (EditText) findViewById(R.id.txt_color_cur_hex);
	    if(etColorPick != null)
	    {  
	    	// 40 percent of the box height in pixels, divided by the density to turn the pixel
	    	// value into a scaled size.
	    	etColorPick.setTextSize( nClrCurHexRectH * 0.4f / metrics.density );
	    	// The watcher is attached before onColorSelectChanged runs below, so the first setText
	    	// reaches afterTextChanged, which skips it because the text equals the current color.
	    	etColorPick.addTextChangedListener(colorTextWatcher); // add EditText change listener
	    }
	    
	    fLayout = (FrameLayout)findViewById( R.id.flo_color_save_pd );
	    // The save button occupies the fourth column beside the current-color cell, one gap to its
	    // right.
	    fLayout.setPadding( mbLandscape ? nFirstMgnL + nBrtPickRectW + nMgnX + nClrCurRectW + nMgnX : nFirstMgnL + nClrCurRectW + nMgnX,
                           mbLandscape ? nFirstMgnT + nClrSelRectH + nMgnX   : nFirstMgnT + nBrtPickRectH + nMgnX + nRectHeight + nMgnX, 0, 0 );
	    fLayout = (FrameLayout)findViewById( R.id.flo_color_save_bg );
	    floPrms = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
	    floPrms.width  = nClrSelUnitW;
	    floPrms.height = nClrCurRectH;
	    fLayout.setLayoutParams( floPrms );
		  		   
		// Must come after every view exists: it fills the hex text, resets both focus markers and
		// builds the brightness gradient, which is not drawn before this call.
		onColorSelectChanged();

		// Outline on UI
		OutlineUI();
  		  		
		// Only swaps the button's pressed and normal images; the result itself is returned through
		// mOnClick.
		onSaveBtnTouchEvent();
	}

	/**
	 * Reapplies fullscreen each time the window gains or loses focus, for example when a dialog
	 * closes.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );
		fullScreenCall();
	}

	public void fullScreenCall()
	{	
		// Versions strictly between HONEYCOMB and KITKAT get a single flag value; KITKAT and later
		// get the same immersive flag set that onCreate applies.
		if(   Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
		    && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) // lower api
		{
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility( 8 );
		}
		else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			//for new api versions.
	  		View decorView = getWindow().getDecorView();
	  		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
	  					  					  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	  					  					  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	  					  					  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	  					  					  | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	  					  					  | View.SYSTEM_UI_FLAG_FULLSCREEN;

	  		decorView.setSystemUiVisibility( uiOptions );
		}	
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Fullscreen is applied again on every resume, since the system may restore the bars while
		// the activity is in the background.
		fullScreenCall();
	}

	/**
	 * Installs a touch listener that shows save_btn_s while the button is pressed and save_btn_n
	 * again on release.
	 */
	public void onSaveBtnTouchEvent()
	{
		// Save button
		final Button button = ( Button )findViewById( R.id.btn_color_save ); 

		button.setBackgroundResource( R.drawable.save_btn_n );
		button.setOnTouchListener( new View.OnTouchListener()
		{
			public boolean onTouch( View v, MotionEvent event )
			{
				switch( event.getAction() )
				{
					case MotionEvent.ACTION_DOWN:
						button.setBackgroundResource( R.drawable.save_btn_s );							
						break;
						
					case MotionEvent.ACTION_UP:
						button.setBackgroundResource( R.drawable.save_btn_n );
						break;
				}

				// Returning false leaves the event unconsumed, so the button's normal click
				// handling still runs.
				return( false );
			}	
		});
	}
	
	/**
	 * Just closes the activity without setting a result.
	 */
	public void finishAnim()
	{
		finish();
	}

	// Back key is ignored; the color is returned through the save button
	public void onBackPressed()
	{
    }
	
	/**
	 * Installs a listener on the hex field that handles nothing and returns false, so the field
	 * keeps its normal touch and editing behaviour.
	 */
	public void onTouchEventColorEditText()
	{
		EditText etColorPick = (EditText) findViewById( R.id.txt_color_cur_hex ); 

		etColorPick.setOnTouchListener( new View.OnTouchListener()
		{
			public boolean onTouch( View v, MotionEvent event )
			{
				switch( event.getAction() )
				{
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
					
				return( false );
			}	
		});
	}
	
	/**
	 * Accepts only a 9-character "#ff" plus six hex digits string; for example "#ff12ab34" parses
	 * to 0xff12ab34 and becomes the current color. A null, a string of any other length or a parse
	 * failure shows the invalid-color dialog instead.
	 */
	public void onTouchEventColorChange( String strColor )
	{
		boolean bFormatOK = false;
		int     nColor = 0;
		
		if( strColor != null )
		{
			if( strColor.length() == 9 )
			{
				try
				{
					nColor = Color.parseColor( strColor );
					bFormatOK = true;
				}
				catch( Exception e )
				{
					// Color.parseColor throws for non-hex digits; the error is only logged, and
					// bFormatOK staying false routes the call to the dialog.
					DebugLog.elog( e.toString() );
				}
			}
		}
		
		if( bFormatOK == true )
		{
			mnCurColor =  nColor;					  				
			// This rewrites the hex field with the same six digits, so the watcher finds the text
			// equal to the saved color and does not call back here.
			onColorSelectChanged();
		}
		else
		{
			// The title and body come from two inflated layouts; the body's text view is looked up
			// under the id popup_title as well.
			LinearLayout loTitle = ( LinearLayout )View.inflate( this, R.layout.popup_title, null );
			TextView     tvTitle;
			
			tvTitle = ( TextView )loTitle.findViewById( R.id.popup_title );  
			if( tvTitle != null )  
				tvTitle.setText( R.string.color );
			
			LinearLayout loBody = ( LinearLayout )View.inflate( this, R.layout.popup_body_text, null );
			TextView     tvText;
			
			tvText = ( TextView )loBody.findViewById( R.id.popup_title );  
			if( tvText != null )  
				tvText.setText( R.string.invalid_color );

			new AlertDialog.Builder( this )
		    .setCustomTitle( loTitle )
		    .setView( loBody )
			.setPositiveButton( getResources().getString( R.string.print_setting_printstatus_dialog_ok ), 					
					new DialogInterface.OnClickListener()
		    		{
		    		 	// The OK handler is empty; the dialog simply closes and mnCurColor keeps
		    		 	// its previous value.
		    		 	public void onClick( DialogInterface dialog, int whichButton )
		    		 	{

		    			}
		    		}).show();	
			}
			
			return;
		}
	
	/**
	 * Sizes the top bar and its title from the same nBtnWidth unit as onCreate, so the bar height
	 * matches the margin placed above the pickers.
	 */
	public void OutlineUI()
	{	
		int nBtnWidth = Math.round( 112.0f / DUI_RATIO );

		int nTextMgnT = (int)( nBtnWidth * 0.5625f );
		int nTextMgnL = Math.round( 54.0f / DUI_RATIO );
		int nTopBar = (int)( nBtnWidth * 0.44642857f );
		// 1.5178572 is 170/112, the same factor onCreate uses for nColorPickerMgnT.
		int nTopBarMgnT = (int)( nBtnWidth * 1.5178572f );
		

		FrameLayout fLayout = (FrameLayout)findViewById( R.id.lo_top_bar_bg );
	    FrameLayout.LayoutParams floPrms_TopBar = (FrameLayout.LayoutParams)fLayout.getLayoutParams();
	    floPrms_TopBar.height = nTopBarMgnT;
		fLayout.setLayoutParams( floPrms_TopBar );
		
		fLayout = (FrameLayout)findViewById( R.id.lo_title_bar_pd );
    	fLayout.setPadding( nTextMgnL, nTextMgnT, 0, 0 );

		FrameLayout fLayout1 = (FrameLayout)findViewById( R.id.lo_title_bar_bg );
	    FrameLayout.LayoutParams floPrmsNumberBar = (FrameLayout.LayoutParams)fLayout1.getLayoutParams();
	    floPrmsNumberBar.height = nTopBar;
		fLayout1.setLayoutParams( floPrmsNumberBar );
		
		 TextView tv = (TextView)findViewById( R.id.lo_title );	
		 // Text is 0.235 of the bar height in pixels, divided by the density as in onCreate.
		 tv.setTextSize( (float)( nTopBarMgnT * 0.235 / mfDensity ) );
		 tv.setText( R.string.color );
		 		  		
		return;
	}

	/**
	 * Each custom view recycles its own bitmaps first, then the whole view tree goes to
	 * YouFrameUtils.recursiveRecycle, and super.onDestroy runs last.
	 */
	protected void onDestroy()
	{
		if( mBrightnessPicker != null )
		{
			mBrightnessPicker.releaseView();
			mBrightnessPicker = null;
		}
		     
		if( mColorPicker != null )
		{
			mColorPicker.releaseView();
			mColorPicker = null;
		}
        
		if( mColorCurrent != null )
		{
			mColorCurrent.releaseView();
			mColorCurrent = null;
		}

		// Null entries are skipped; the list itself is cleared afterwards.
		for( int i=0; i < marColorCell.size(); i++ )
		{
			ColorCell colorCell = marColorCell.get( i );

	     	if( colorCell != null )
	     	{
	     		colorCell.releaseView();
	     	}
		}
        
        marColorCell.clear();
        
		YouFrameUtils.recursiveRecycle( getWindow().getDecorView() );
		System.gc();
		
		super.onDestroy();
	}
	
	// Handles a manually entered RGB value
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
		// Only request code 1000 with RESULT_OK is handled; the extra "ReturnData" is expected to
		// hold six hex digits without a prefix.
		if( resultCode == RESULT_OK && requestCode == 1000 )
		{
			if( data != null )
			{
				boolean bFormatOK = false;
				int nColor = 0;
				
				String strColor = data.getStringExtra( "ReturnData" );
				
				// With a missing extra the concatenation gives "#ffnull", whose 7 characters fail
				// the length test below and lead to the invalid-color dialog.
				strColor = "#ff" + strColor;
				
				if( strColor != null )
				{
					// Same 9-character and parseColor checks as onTouchEventColorChange, with the
					// same dialog on failure.
					if( strColor.length() == 9 )
					{
						try
						{
							nColor = Color.parseColor( strColor );
							bFormatOK = true;
						}
						catch( Exception e )
						{
							DebugLog.elog( e.toString() );
						}
					}
				}
				
				if( bFormatOK == true )
				{
					mnCurColor =  nColor;					  				
					onColorSelectChanged();
				}
				else
				{
					LinearLayout loTitle = ( LinearLayout )View.inflate( this, R.layout.popup_title, null );
					TextView     tvTitle;
					
					tvTitle = ( TextView )loTitle.findViewById( R.id.popup_title );  
					if( tvTitle != null )  
						tvTitle.setText( R.string.color );
									
					LinearLayout loBody = ( LinearLayout )View.inflate( this, R.layout.popup_body_text, null );
					TextView     tvText;
					
					tvText = ( TextView )loBody.findViewById( R.id.popup_title );  
					if( tvText != null )  
						tvText.setText( R.string.invalid_color );
					
					new AlertDialog.Builder( this )
				    .setCustomTitle( loTitle )
				    .setView( loBody )
				    .setPositiveButton( getResources().getString( R.string.print_setting_printstatus_dialog_ok ), 					
				    				new DialogInterface.OnClickListener()
						    		{
						    		 	public void onClick( DialogInterface dialog, int whichButton )
						    		 	{
						    		 	}
						    		}).show();
					}		
				}
			
				return;
			}
		}

	/**
	 * Only the save button's id does anything; every other view is ignored.
	 */
	public void mOnClick( View v )
	{		
		switch( v.getId() )
		{
			case R.id.btn_color_save:
				returnData();
				break;			
			default:
				break;
		}
	}
	
	/**
	 * The result uses the same "SelectedColor" key that onCreate reads, and finish() follows
	 * setResult, so the caller receives the color.
	 */
	private void returnData()
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra( "SelectedColor", mnCurColor );
		setResult( RESULT_OK, returnIntent );
		finish();
	}
	
	/**
	 * Redraws the current-color cell and writes the low 24 bits as six lowercase hex digits;
	 * 0xff12AB34 becomes "12ab34", and alpha is not shown.
	 */
	private void updateCurrentColor()
	{
	    if( mColorCurrent != null )
	    	mColorCurrent.invalidate();
	    
	    EditText etColorPick = (EditText) findViewById(R.id.txt_color_cur_hex);
	    
	    if(etColorPick != null)  
	    etColorPick.setText( String.format( "%06x", mnCurColor & 0x00FFFFFF ) );
	}
	
	/**
	 * Used when the color comes from outside the two pickers: a preset cell, the hex field, an
	 * activity result or the start. The hue slider goes back to position 0, and the square's
	 * marker goes to the top-right corner, where the rebuilt gradient reaches mnCurColor.
	 */
	private void onColorSelectChanged()
	{
	    updateCurrentColor();
	    
	    if( mColorPicker != null )
	    {
	        mColorPicker.resetFocusPos();
	        mColorPicker.invalidate();
	    }
	       
	    if( mBrightnessPicker != null )
	    {
	    	mBrightnessPicker.resetFocusPos();
	    	mBrightnessPicker.updateGradientBitmap();	    	
	    }
	}
	
	/**
	 * After a hue pick, the hue slider keeps its touched position while the square is rebuilt from
	 * the new hue and its marker returns to the top-right corner.
	 */
	private void onColorPickChanged()
	{
	   updateCurrentColor();
	   
	   if( mColorPicker != null )
	       mColorPicker.invalidate();
	   
	   if( mBrightnessPicker != null )
	   {
	   	   mBrightnessPicker.resetFocusPos();
	   	   mBrightnessPicker.updateGradientBitmap();	   	
	   }
	}
	
	/**
	 * After a pick in the square, the gradient is not rebuilt, so the square keeps showing the
	 * shades of the color set before; mnCurColor now holds the picked pixel.
	 */
	private void onBrightnessPickChanged()
	{
	   updateCurrentColor();
	   
	   if( mColorPicker != null )
	       mColorPicker.invalidate();
	   
	   if( mBrightnessPicker != null )
	       mBrightnessPicker.invalidate();
	}
	
	/**
	 * Watches the hex field and applies the typed value once it has exactly six characters.
	 */
	private TextWatcher colorTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged( CharSequence s, int start, int before, int count )
		{
		}
		
		@Override
		public void beforeTextChanged( CharSequence s, int start, int count, int after )
		{
		}
		
		@Override
		public void afterTextChanged( Editable s )
		{	
			// Both strings get "#ff" so that they are compared and parsed as opaque colors.
			String strColorSaved  = "#ff" + String.format( "%06x", mnCurColor & 0x00FFFFFF );
			String strColorInputed = "#ff" + s.toString();
			
			// Typing "12AB34" while the saved text is "12ab34" differs, so it is parsed; the
			// resulting setText writes "12ab34" again, and the next check finds the strings equal
			// and stops.
			if( strColorInputed.length() == 9 && !strColorSaved.equals( strColorInputed ) )
			{
				onTouchEventColorChange( strColorInputed );
			}
		}
	};
	
	/**
	 * Hue bar: a fixed rainbow bitmap under a frame overlay, with a slider line at mnColorPos
	 * along the bar's long axis.
	 */
	class ColorPicker extends View
	{
	    private Bitmap mBmpColor = null;
	    private Bitmap mBmpCover = null;
	    private Bitmap mBmpFocus = null;
	    
	    private Rect rcSrcFocus = null;
	    private Rect rcDstFocus = null;
	       
	    private int mnWidth;
	    private int mnHeight;
	    private int mnFocusW;
	    private int mnFocusH;
	       
	    /**
	     * Pixel offset of the slider along the bar, x in landscape and y in portrait.
	     */
	    private int mnColorPos = 0;
	    		
	    public ColorPicker( Context context, int width, int height, int focusW, int focusH )
	    {
	    	super( context );
	    	   
	    	mnWidth = width;
	        mnHeight = height;
	        mnFocusW = focusW;
	        mnFocusH = focusH;	
			
			// Built once at the view's own size, so later touches can read colors straight from
			// its pixels.
			mBmpColor = Bitmap.createBitmap( mnWidth, mnHeight, Bitmap.Config.ARGB_8888 );
                
			Canvas canvasClr = new Canvas( mBmpColor );
			
			Paint shader_paint = new Paint();
		
			shader_paint.setAntiAlias( true );
			
			// Seven stops running red, yellow, green, cyan, blue, magenta and back to red, spaced
			// about 0.17 apart so that both ends match.
			int colors[] = { 0xffFF0000, 0xffFFFF00, 0xff00FF00, 0xff00FFFF, 0xff0000FF, 0xffFF00FF, 0xffFF0000 };
			float pos[]  = { 0.00f, 	 0.17f, 	 0.34f, 	 0.51f, 	 0.68f, 	 0.85f, 	 1.00f };

			// Hue gradient runs horizontally in landscape, vertically in portrait
			shader_paint.setShader( new LinearGradient( 0, 0, mbLandscape ? mnWidth : 0, mbLandscape ? 0 : mnHeight,
			                                            colors, pos, android.graphics.Shader.TileMode.CLAMP ) );
			
			canvasClr.drawRect( 0, 0, mnWidth, mnHeight, shader_paint );
			// The paint is only local here, but its shader is cleared once the rectangle is drawn.
			shader_paint.setShader( null );
				
			// createScaledBitmap can return its source when the size already matches; the identity
			// check keeps the bitmap in use from being recycled.
			Bitmap bmpCover = BitmapFactory.decodeResource( getResources(), R.drawable.side_slider_box );
				
			if( bmpCover != null )
			{	
				mBmpCover = Bitmap.createScaledBitmap( bmpCover, mnWidth, mnHeight, true );	
				
				if( bmpCover != mBmpCover )
					bmpCover.recycle();	
			}
			
			Bitmap bmpFocus = BitmapFactory.decodeResource( getResources(), mbLandscape ? R.drawable.slider_line : R.drawable.slider_line_port);
			
			if( bmpFocus != null )
			{
				mBmpFocus = Bitmap.createScaledBitmap( bmpFocus, mnFocusW, mnFocusH, true );
					
				if( bmpFocus != mBmpFocus )
					bmpFocus.recycle();		     		
			}
				
			rcSrcFocus = new Rect();			
			rcDstFocus = new Rect();
			
			rcSrcFocus.left = 0;
			// The source rectangle always covers the whole scaled slider bitmap; the moving edges
			// of the destination are set in onDraw.
			rcSrcFocus.right = mnFocusW;
			rcSrcFocus.top = 0;
			rcSrcFocus.bottom = mnFocusH;
			
			// Slider line is offset by one pixel across the bar
			if( mbLandscape )
			{
				rcDstFocus.top    = 1;
				rcDstFocus.bottom = rcDstFocus.top + rcSrcFocus.bottom;
			}
			else
			{
				rcDstFocus.left   = 1;
				rcDstFocus.right  = rcDstFocus.left + rcSrcFocus.right;
			}
		}
	       
	    public void releaseView()
	    {
	    	if( mBmpColor != null )
		    {
	    		mBmpColor.recycle();
	    		mBmpColor = null;
		    }
		     
		    if( mBmpCover != null )
		    {
		    	mBmpCover.recycle();
		    	mBmpCover = null;
		    }
		     
		    if( mBmpFocus != null )
		    {
		    	mBmpFocus.recycle();
		    	mBmpFocus = null;
		    }
	    }

	       
	    /**
	     * Moves the slider to the start of the bar without working out where the current color
	     * lies on the hue gradient.
	     */
	    public void resetFocusPos()
	    {
	        mnColorPos = 0;
	    }
	       
	    /**
	     * Down and move events inside the bar sample the hue bitmap and set mnCurColor; touches
	     * outside are ignored. Returning true for every event keeps this view receiving the rest
	     * of the gesture.
	     */
	    public boolean onTouchEvent( MotionEvent ev )
	    {
	        switch( ev.getAction() )
	    	{
	            case MotionEvent.ACTION_DOWN:
	            case MotionEvent.ACTION_MOVE: 
            	{
            		int posX = (int)ev.getX();
            		int posY = (int)ev.getY();
            		
            		if( posX >= 0 && posX < mnWidth && 
            		    posY >= 0 && posY < mnHeight )
            		{
            			if( mBmpColor != null )
            			{
            			  if( mbLandscape )
            			  {
						    // Samples the middle row; in a bar 120 pixels high a touch at x = 100
						    // reads pixel (100, 60).
						    mnCurColor = mBmpColor.getPixel( posX, mnHeight / 2 );
						    mnColorPos = posX;
            			  }
            			  else
            			  {
            				mnCurColor = mBmpColor.getPixel( mnWidth / 2, posY );
            				mnColorPos = posY;
            			  }
						   
						   onColorPickChanged();
		                }
            		}
            	}
            	break;
	        }

	        return( true );
	    }
	    
	    /**
	     * Drawing order is gradient, then frame overlay, then slider, so the slider stays on top.
	     */
	    public void onDraw( Canvas canvas )
	    {
	    	try
	    	{
	    		if( mBmpColor != null )
	    		{
	    			canvas.drawBitmap( mBmpColor, 0, 0, null );
	    		}
  
	    		if( mBmpCover != null )
	    		{
	    			canvas.drawBitmap( mBmpCover, 0, 0, null );
	    		}
	    		
	    		if( mBmpFocus != null )
	    		{
	    			if( mbLandscape )
	    			{
						  // Centres the line on the touch; with mnColorPos 100 and a slider 27
						  // wide the left edge is 100 - 13 = 87.
						  int nPos = mnColorPos - mnFocusW / 2;
						    
						  rcDstFocus.left = nPos;
						  rcDstFocus.right = rcDstFocus.left + rcSrcFocus.right;					    
						  canvas.drawBitmap( mBmpFocus, rcSrcFocus, rcDstFocus, null );
	    		     }
					else
					{
						  int nPos = mnColorPos - mnFocusH / 2;
						    
						  rcDstFocus.top = nPos;
						  rcDstFocus.bottom = rcDstFocus.top + rcSrcFocus.bottom;					    
						  canvas.drawBitmap( mBmpFocus, rcSrcFocus, rcDstFocus, null );
					}
	    		}
	    	}
    	
	    	catch( Exception e )
	    	{
	    		// Drawing errors are printed and not rethrown, so one failed frame does not crash
	    		// the activity.
	    		e.printStackTrace();
	    	}
		}
	} // class ColorPicker
	
   	/**
   	 * Saturation/brightness square for the current color: the gradient bitmap is rebuilt by
   	 * updateGradientBitmap, and touches read pixels from it.
   	 */
   	class BrightnessPicker extends View 
   	{
       	private Bitmap mBmpColor = null;
       	private Bitmap mBmpCover = null;
       	private Bitmap mBmpFocus = null;
       	
	    private Rect rcSrcFocus = null;
	    private Rect rcDstFocus = null;
	    
	    private int mnWidth;
	    private int mnHeight;
	    private int mnFocusW;
	    private int mnFocusH;
	    
	    /**
	     * Centre of the round focus marker in view pixels.
	     */
	    private int mnColorPosX = 0;
	    private int mnColorPosY = 0;
	    
	    /**
	     * Created together with mBmpColor on the first update and reused for each later redraw.
	     */
	    private Canvas mCanvas;
	    private Paint mShaderPaint;

   		/**
   		 * No gradient is drawn here; until updateGradientBitmap runs, mBmpColor is null, so
   		 * touches are ignored and only the overlay and marker are drawn.
   		 */
   		public BrightnessPicker( Context context, int width, int height, int focusW, int focusH )
   		{
       		super( context );

	    	mnWidth = width;
	        mnHeight = height;
	    	mnFocusW = focusW;
	    	mnFocusH = focusH;
	    	    	    	
       		Bitmap bmpCover = BitmapFactory.decodeResource(getResources(), R.drawable.main_color_box);
       		
       		if(bmpCover != null)
       		{
       			mBmpCover = Bitmap.createScaledBitmap(bmpCover, mnWidth, mnHeight, true);
       			if(bmpCover != mBmpCover)
       				bmpCover.recycle();
       		}
       		
       		Bitmap bmpFocus = BitmapFactory.decodeResource(getResources(), R.drawable.picker);
       		
       		if(bmpFocus != null)
       		{
       			mBmpFocus = Bitmap.createScaledBitmap(bmpFocus, mnFocusW, mnFocusH, true);
       			if(bmpFocus != mBmpFocus)
       				bmpFocus.recycle();
       		}
       		
	    	rcSrcFocus = new Rect();			
	    	rcDstFocus = new Rect();
	    	
	    	rcSrcFocus.left = 0;
	    	rcSrcFocus.right = mnFocusW;
	    	rcSrcFocus.top = 0;
	    	rcSrcFocus.bottom = mnFocusH;
   		}
		
	    public void releaseView()
	    {
	    	if(mBmpColor != null)
		    {   		
	    		mBmpColor.recycle();
	    		mBmpColor = null;
		    }
		     
		    if(mBmpCover != null)
		    { 
		    	mBmpCover.recycle();
		    	mBmpCover = null;
		    }
		     
		    if(mBmpFocus != null)
		    { 
		    	mBmpFocus.recycle();
		    	mBmpFocus = null;
		    }
    	}
	    
   		public void resetFocusPos()
   		{
	    	// Top-right corner: x equals the width, one past the last column, so the marker is
	    	// centred on the right edge.
	    	mnColorPosX = mnWidth;
	    	mnColorPosY = 0;
   		}
   		
   		/**
   		 * Redraws the square for the current mnCurColor and then requests a repaint.
   		 */
   		public void updateGradientBitmap()
   		{
       		if( mBmpColor == null )
           		mBmpColor = Bitmap.createBitmap( mnWidth, mnHeight, Bitmap.Config.ARGB_8888 );
       
		    if( mCanvas == null )
		    	mCanvas = new Canvas( mBmpColor );
		   
		    if( mShaderPaint == null )
		    	mShaderPaint = new Paint();
		   
		    mShaderPaint.setAntiAlias( true );
		   
		    // White-to-current-color horizontally, darkened towards black vertically
		    ComposeShader shader = new ComposeShader( new LinearGradient( 0, 0,			
		            												      mnWidth, 0, 
		            												      0xFFFFFFFF, mnCurColor, android.graphics.Shader.TileMode.CLAMP),
		            						 		      	 new LinearGradient( 0, 0,			
							            												    0, mnHeight, 
							            												    0x00000000, 0xFF000000, android.graphics.Shader.TileMode.CLAMP),
		            								 		     PorterDuff.Mode.DARKEN);
		   
		    mShaderPaint.setShader( shader );
		   	    
		   	mCanvas.drawRect( 0, 0, mnWidth, mnHeight, mShaderPaint );
		   	mShaderPaint.setShader( null );
		   	
		   	invalidate();
   		}
   	
   		/**
   		 * Like the hue bar, but it reads the exact touched pixel and stores both coordinates for
   		 * the marker.
   		 */
   		public boolean onTouchEvent( MotionEvent ev )
   		{
       		switch( ev.getAction() ) 
       		{
       			case MotionEvent.ACTION_DOWN:
       			case MotionEvent.ACTION_MOVE: 
       			{
       				int posX = (int)ev.getX();
               		int posY = (int)ev.getY();
               		
               		if( posX >= 0 && posX < mnWidth && 
               			posY >= 0 && posY < mnHeight )
               		{
               			if( mBmpColor != null )
               			{
                   			mnCurColor = mBmpColor.getPixel( posX, posY );
                   			mnColorPosX = posX;
                   			mnColorPosY = posY;
                   			
                   			onBrightnessPickChanged();
	            		}
       				}
       			} 
       			break;
       		}

       		return( true );
   		}
       
   		/**
   		 * Layers the gradient, then the overlay, then the marker centred on the picked point.
   		 */
   		public void onDraw( Canvas canvas )
   		{
       		try
       		{		
            	if( mBmpColor !=  null )
            	    canvas.drawBitmap( mBmpColor, 0, 0, null );
            	
            	if(mBmpCover !=  null)
            		canvas.drawBitmap( mBmpCover, 0, 0, null );
            	
            	if( mBmpFocus != null )
       			{
	       			// With a 43-pixel marker at (749, 0) the rectangle starts at (728, -21), so
	       			// part of it hangs outside the square.
	       			int nPosX = mnColorPosX - mnFocusW / 2;
	       			int nPosY = mnColorPosY - mnFocusH / 2;
	       			
				    rcDstFocus.left = nPosX;
				    rcDstFocus.right = rcDstFocus.left + mnFocusW;
				    rcDstFocus.top = nPosY;
				    rcDstFocus.bottom = rcDstFocus.top + mnFocusH;
				    
				   canvas.drawBitmap( mBmpFocus, rcSrcFocus, rcDstFocus, null );
       			}
       		}
    	
       		catch( Exception e )
       		{
       			e.printStackTrace();
       		}
		}
   	} // class BrightnessPicker 	

   	/**
   	 * One view class plays two roles: index 0 to 19 is a tappable preset from rgbColorTable, and
   	 * -1 is the display of mnCurColor with a hex box background.
   	 */
   	class ColorCell extends View 
   	{	
   		private int mnWidth;
   		private int mnHeight;
   		private int mnRgbIdx = 0;
   		private Bitmap mBmpCover = null;
   		private Bitmap mBmpHexBg = null;	     

   		private Rect rcHexSrc = null;
   		private Rect rcHexDst = null;
   		
   		public ColorCell( Context context, int width, int height, int nRgbIdx, int nHexBgW, int nHexBgH  )
   		{
   			super( context );

   			mnWidth = width;
   			mnHeight = height;
   			mnRgbIdx = nRgbIdx;
   			
   			// The current cell uses picked_box as its frame; the presets use color_box.
   			Bitmap bmpCover = BitmapFactory.decodeResource( getResources(), mnRgbIdx == -1 ? R.drawable.picked_box : R.drawable.color_box );
         	    	
   			if( bmpCover != null )
   			{	
   				mBmpCover = Bitmap.createScaledBitmap( bmpCover, width, height, true );	
   						
   				if( bmpCover != mBmpCover )
   					bmpCover.recycle();	
   			}
 
   			// Only the current cell loads the hex background, scaled to the size of the EditText
   			// box placed over it in onCreate.
   			if( mnRgbIdx == -1 )
   			{
	   			Bitmap bmpHexBg = BitmapFactory.decodeResource( getResources(), R.drawable.hex_box );
	   			
	   			if( bmpHexBg != null )
	   			{
	   				mBmpHexBg = Bitmap.createScaledBitmap( bmpHexBg, nHexBgW, nHexBgH, true );
	   				
	   				if( mBmpHexBg != bmpHexBg )
	   					bmpHexBg.recycle();
	   			}

	        	rcHexSrc = new Rect();
	        	
	        	rcHexSrc.left = 0;
	        	rcHexSrc.right = nHexBgW;
	        	rcHexSrc.top = 0;
	        	rcHexSrc.bottom = nHexBgH;
	        	
	   			rcHexDst = new Rect();
	   			// The bottom-right corner, matching where onCreate positions the hex text field.
	   			rcHexDst.left = mnWidth - nHexBgW;
	   			rcHexDst.right = mnWidth;
	   			rcHexDst.top = mnHeight - nHexBgH;
	   			rcHexDst.bottom = mnHeight;
   			}
   		}

   	    public void releaseView()
   	    {
    	     if( mBmpCover != null )
    	     {
    		    mBmpCover.recycle();
    		    mBmpCover = null;
    	     }
       
    	     if( mBmpHexBg != null )
    	     {
    	    	mBmpHexBg.recycle();
    	    	mBmpHexBg = null;
    	     }
   	    }
   	    
   	    @Override
   	    public boolean onTouchEvent( MotionEvent ev )
		{
   	    	// The current cell falls back to default View handling; presets react only to a
   	    	// release inside their bounds, so lifting a finger outside cancels the pick.
   	    	if( mnRgbIdx == -1 )
   	    		return( super.onTouchEvent( ev ) );
   			else
   			{
		    	switch( ev.getAction() )
		    	{            
		            case MotionEvent.ACTION_UP: 
		            {
		            	int posX = (int)ev.getX();
		            	int posY = (int)ev.getY();
		            	 
		            	if( posX >= 0 && posX < mnWidth && 
		            		posY >= 0 && posY < mnHeight )
		            	{	
		                   	 // The cell's index selects its preset color, which then goes through
		                   	 // the same refresh as any color from outside the pickers.
		                   	 mnCurColor = rgbColorTable[mnRgbIdx];
		                   	 onColorSelectChanged();
		            	}
		            } 
		            break;
		    	}
		
		    	// Returning true, including for ACTION_DOWN, is what lets the cell receive the
		    	// later ACTION_UP.
		    	return( true );
   			}
   	    }
		
	        public void onDraw( Canvas canvas )
	        {
	        	try
	        	{  
	        	   // The fill is drawn first, then the hex box, then the frame, so the frame
	        	   // overlay covers both.
	        	   canvas.drawColor( mnRgbIdx == -1 ? mnCurColor : rgbColorTable[mnRgbIdx] );
	        	
	        	   if( mnRgbIdx == -1 && mBmpHexBg != null )
	        		  canvas.drawBitmap( mBmpHexBg, rcHexSrc, rcHexDst, null );
		       		 
		    	   if( mBmpCover != null )
		    	       canvas.drawBitmap( mBmpCover, 0, 0, null );
		    	}
	        	catch( Exception e )
	        	{
	        		e.printStackTrace();
	        	}
	        }      		
   	}
 } // class ColorPickerActivity
