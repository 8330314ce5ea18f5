/*
 * Draws a horizontal slider from three bitmaps (a gray track, a blue fill clipped to the current
 * position and a round thumb) and turns horizontal touch positions into an integer step from 0 to
 * _nProgMax. Bitmap sizes and offsets derive from the width and height given to the constructor.
 * The bitmaps are freed when the view leaves the window and rebuilt on the next draw. Every move
 * and release reports the new step to the registered OnCustomEventListener, with a flag that is
 * set on release.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.jallabex.socialprinter.R;

/**
 * A simple custom View component.
 */
public class SFVolumeSlideBar extends View {
  
  Bitmap mBmpProgBg;
  Bitmap mBmpProg;
  Bitmap mBmpProgCircle;
  Rect rcSrc;
  Rect rcDst;
  
  int _nProgPos = 0;
  int _nProgMin = 0;
  int _nProgMax = 15;
  int mnBgBarW = 0;
  
  int mnBgMgnLeft = 0;
  int mnBgMgnTop = 0;
  int mnThumbMgnLeft = 0;
  int mnThumbMgnTop = 0;
  
  int mnWidth;
  int mnHeight;
  
  OnCustomEventListener mListener;

  public SFVolumeSlideBar(Context context, int width, int height, int nMax) {
    super(context);
    
    mnWidth = width;
    mnHeight = height;
    _nProgMax = nMax;
    
    loadSlidebarBitmap();
    rcSrc = new Rect();
    rcDst = new Rect();
  }
  
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if(mBmpProgCircle != null){
      mBmpProgCircle.recycle();
      mBmpProgCircle = null;
    }
    if(mBmpProgBg != null){
      mBmpProgBg.recycle();
      mBmpProgBg = null;
    }
    if(mBmpProg != null){
      mBmpProg.recycle();
      mBmpProg = null;
    }
  }
  
  /**
   * With height 40, the thumb is 20x20 at top 10 and the track is 8 px high at top 16, starting 10
   * px in. The track width is the view width minus the thumb width, so the thumb stays inside the
   * view at both ends. createScaledBitmap can return its source bitmap, which is why each recycle
   * is guarded by an identity check.
   */
  public void loadSlidebarBitmap(){
    Bitmap bmpProgCircle = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_circle);
    mBmpProgCircle = Bitmap.createScaledBitmap(bmpProgCircle, (int)(mnHeight*0.5f+0.5f), (int)(mnHeight*0.5f+0.5f), true);
    if(bmpProgCircle != mBmpProgCircle)
      bmpProgCircle.recycle();
    mnThumbMgnTop = (int)(mnHeight*0.25f+0.5f);
    mnThumbMgnLeft = 0;
    
    mnBgBarW = mnWidth - mBmpProgCircle.getWidth();
    int nBarBgH = (int)(mnHeight*0.2f+0.5f);
    Bitmap bmpProgBg = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_gray);
    mBmpProgBg = Bitmap.createScaledBitmap(bmpProgBg, mnBgBarW, nBarBgH, true);
    if(bmpProgBg != mBmpProgBg)
      bmpProgBg.recycle();
    
    Bitmap bmpProg = BitmapFactory.decodeResource(getResources(), R.drawable.sf_progressbar_blue);
    mBmpProg = Bitmap.createScaledBitmap(bmpProg, mnBgBarW, nBarBgH, true);
    if(bmpProg != mBmpProg)
      bmpProg.recycle();
    mnBgMgnTop = (int)(mnHeight*0.4f);
    mnBgMgnLeft = mBmpProgCircle.getWidth()/2;
  }

  public void setCustomEventListener(OnCustomEventListener eventListener){
    mListener = eventListener;
  }
  
  public void setPos(int nValue){
    // With _nProgMin at 0 the scale factor is 1, so this rounds nValue and clamps it to
    // 0.._nProgMax; for example, 7 with a max of 15 stays 7.
    _nProgPos = (int)((float)nValue * _nProgMax / (_nProgMax-_nProgMin) + 0.5f);
    if(_nProgPos < 0)
      _nProgPos = 0;
    if(_nProgPos > _nProgMax)
      _nProgPos = _nProgMax;
  }
  
  
  @Override
  public boolean onTouchEvent(MotionEvent event){
    
    int action = event.getAction();
    int nPosX = (int)event.getX();
    switch(action ){
      case MotionEvent.ACTION_DOWN:{
        break;
      }
      case MotionEvent.ACTION_MOVE:{
        doTouchEvent(nPosX, false);
        break;
      }
      case MotionEvent.ACTION_UP:{
        doTouchEvent(nPosX, true);
        break;
      }
    }
    // Returning true claims the gesture so that MOVE and UP keep arriving. DOWN alone changes
    // nothing, so a tap takes effect on release.
    return true;
  }
  
  private void doTouchEvent(int nPosX, boolean bUp){
    // Positions are measured from the track's left edge. Example: with a thumb 20 wide (margin 10)
    // and a track of 176, a touch at x 98 gives 88, and 88 * 15 / 176 + 0.5 = 8.0, so the step is
    // 8.
    int nTouchPos = nPosX - mnBgMgnLeft;
    if(nTouchPos <= 0)
      _nProgPos = 0;
    else if(nTouchPos >= mnBgBarW)
      _nProgPos = _nProgMax;
    else {
      _nProgPos = (int)((float)(nTouchPos) * _nProgMax/mnBgBarW + 0.5f);
    }
    // The step is redrawn and then reported; the listener runs synchronously inside this touch
    // handling.
    invalidate();
    if(mListener != null)
      mListener.onEvent(_nProgPos, bUp);
  }
  

  @Override
  public void onDraw(Canvas canvas) {
    // Bitmaps freed in onDetachedFromWindow are rebuilt here, so a reattached view still draws.
    if(mBmpProgBg == null || mBmpProg == null || mBmpProgCircle == null){
      loadSlidebarBitmap();
    }
    
    if(mBmpProgBg != null && mBmpProg != null && mBmpProgCircle != null){
      try{
        // Gives the fill width in track pixels; a 176 px track at step 5 of 15 gives 58.67 + 0.5,
        // truncated to 59.
        int nMidWidth = (int)((float)mBmpProg.getWidth() * _nProgPos / _nProgMax + 0.5f);
        // Draw BarBg..
        rcSrc.set(0, 0, mBmpProgBg.getWidth(), mBmpProgBg.getHeight());
        rcDst.set(mnBgMgnLeft, mnBgMgnTop, mnBgMgnLeft + mBmpProgBg.getWidth(), mnBgMgnTop + mBmpProgBg.getHeight());
        canvas.drawBitmap(mBmpProgBg, rcSrc, rcDst, null);
        // Draw Bar
        rcSrc.set(0, 0, mBmpProg.getWidth(), mBmpProg.getHeight());
        rcDst.set(mnBgMgnLeft, mnBgMgnTop, mnBgMgnLeft + mBmpProg.getWidth(), mnBgMgnTop + mBmpProg.getHeight());
        if(nMidWidth < mBmpProg.getWidth()){
          rcDst.right = rcDst.left + nMidWidth;
        }
        canvas.drawBitmap(mBmpProg, rcSrc, rcDst, null);
        
        // Draw Circle..
        rcSrc.set(0, 0, mBmpProgCircle.getWidth(), mBmpProgCircle.getHeight());
        rcDst.set(0, mnThumbMgnTop, mBmpProgCircle.getWidth(), mnThumbMgnTop + mBmpProgCircle.getHeight());
        // The thumb's left edge is set to the fill width, capped at the track width. Since the
        // track starts half a thumb in, this puts the thumb's centre at the end of the fill, while
        // at step 0 it stays at x 0.
        if(nMidWidth > 0){
          if(nMidWidth > mBmpProg.getWidth())
            rcDst.left = mBmpProg.getWidth();
          else
            rcDst.left = nMidWidth;
          rcDst.right = rcDst.left + mBmpProgCircle.getWidth();
        }
        canvas.drawBitmap(mBmpProgCircle, rcSrc, rcDst,  null);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Interface definition for a callback to be invoked when a value change event was fired.
   */
  public interface OnCustomEventListener {
    public void onEvent(int pos, boolean bUp);
  }
}
