/*
 * Supplies the rows of a list of search strings, each row a single-line label with a remove icon,
 * sized by the scale values copied from the shared singleton when the adapter is built. A parallel
 * list of integer check values stays index-aligned with the strings: one zero per string at
 * construction, shrunk together in removeList. Tapping a row's icon removes nothing by itself; it
 * broadcasts the row position under "RemoveIdx", and removeList is the method that deletes a row
 * and refreshes the list.
 */
package com.bravonix.socialprinter.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.socialprinter.R;
import com.jallabex.socialprinter.SocialPrinterSingleton;

import java.util.ArrayList;

public class SearchQueryAdapter extends BaseAdapter {
	private Context 			mContext = null;
	private int 				mType = 0;

	private Bitmap[]			mBmpCheck = null;
	
	
	/**
	 * Divisor for every design pixel size below, so a larger ratio gives smaller rows: at 2.0 the
	 * 68 px row height becomes 34 px.
	 */
	private float DUI_RATIO 				= 1.0f;
	private float DUI_RATIO_SCR			= 1.0f;
	private float DUI_RATIO_SCRDPI		= 1.0f;
	protected float	   mfDensity;



	/**
	 * Holds the caller's own list object, not a copy, so removeList changes the caller's list too.
	 */
	private ArrayList<String> marSearchString = null;


	protected SocialPrinterSingleton singleton = null;

	public SearchQueryAdapter(Context context, ArrayList<String> arString, int type) {

		mContext = context;
		marSearchString = arString;
		mType = type;

		// Sized once here, so strings added to the list later have no check slot: getCheckedAt
		// gives 0 for them and setCheckedAt ignores them.
		arChecked = new ArrayList<Integer>();
		for (int i = 0; i < marSearchString.size(); i++)
		{
			arChecked.add(0);
		}
		singleton = SocialPrinterSingleton.getInstance();
		DUI_RATIO 				= singleton.DUI_RATIO;
		DUI_RATIO_SCR 			= singleton.DUI_RATIO_SCR;
		DUI_RATIO_SCRDPI 		= singleton.DUI_RATIO_SCRDPI;
		mfDensity				= singleton.DUI_DENSITY;	

		
	}
	



	@Override
	public int getCount() {
		return marSearchString == null ? 0:  marSearchString.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or an out-of-range position instead of throwing.
		return marSearchString != null && position >= 0 && position <  marSearchString.size()? 
				marSearchString.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean setRemoveList()
	{
		return false;


	}
	private ArrayList<Integer> arChecked;
	
	/**
	 * An out-of-range index reads as 0, the same as an unchecked row.
	 */
	public int getCheckedAt(int idx)
	{
		return idx >= 0 && idx < arChecked.size() ? arChecked.get(idx) : 0;
		
	}
	public void setCheckedAt(int idx, int value)
	{
		if (idx >= 0 && idx < arChecked.size())
			arChecked.set(idx, value);
		
	}
	/**
	 * Overwritten on every getView call, so it holds only the last row returned.
	 */
	private View mView = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list supplies one, and inflates a new one only
		// otherwise.
		mView = convertView;
		
		if (mView == null)
		{
			mView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_search_query_list, parent, false);
		}

		if (mView != null)
		{
			// Sizes are design pixels divided by DUI_RATIO and rounded: at 1.25 the 68 px height
			// becomes round(54.4) = 54 and the 28 px offset becomes 22.
			int nlayoutHeight = Math.round(68  / DUI_RATIO);
			int nLeftOffset = Math.round(28  / DUI_RATIO);
			
			
			
			int nLeftMagin = Math.round(28  / DUI_RATIO);

			int nimgRemoveW = Math.round(29  / DUI_RATIO);
			int nimgRemoveH = Math.round(29  / DUI_RATIO);
			
			FrameLayout fLayout = (FrameLayout) mView.findViewById(R.id.layout_bg);
			FrameLayout.LayoutParams floPrm = (FrameLayout.LayoutParams) fLayout.getLayoutParams();
			floPrm.height= nlayoutHeight;
			fLayout.setLayoutParams(floPrm);
			

			

			FrameLayout fLayout1 = (FrameLayout) mView.findViewById(R.id.flo_top);
			FrameLayout.LayoutParams floPrm1 = (FrameLayout.LayoutParams) fLayout1.getLayoutParams();
			// A 3-unit opaque light-grey separator line along the top of each row.
			floPrm1.height= Math.round(3  / DUI_RATIO);
			floPrm1.gravity = Gravity.TOP;
			fLayout1.setLayoutParams(floPrm1);
			fLayout1.setBackgroundColor(0xffd8d8d8);

			

			FrameLayout fLayout2 = (FrameLayout) mView.findViewById(R.id.page_text_bg);
			FrameLayout.LayoutParams floPrm2 = (FrameLayout.LayoutParams) fLayout2.getLayoutParams();
			floPrm2.height= Math.round(68  / DUI_RATIO);
			floPrm2.leftMargin= nLeftOffset;
			// Keeps the text clear of the icon: at DUI_RATIO 1.0 the right margin is 14 + 29 + 28
			// = 71 px.
			floPrm2.rightMargin= nLeftOffset / 2 + nimgRemoveW + nLeftMagin;
			fLayout2.setLayoutParams(floPrm2);

			
			FrameLayout fLayout3 = (FrameLayout) mView.findViewById(R.id.img_remove_bg);
			FrameLayout.LayoutParams floPrm3 = (FrameLayout.LayoutParams) fLayout3.getLayoutParams();
			floPrm3.width= nimgRemoveW;
			floPrm3.height= nimgRemoveH;
			floPrm3.rightMargin= nLeftOffset / 2;
			// Both heights are already scaled by DUI_RATIO. At DUI_RATIO 1.0 this gives
			// (68 - 29) / 2 = 19 px.
			floPrm3.topMargin = (nlayoutHeight - nimgRemoveH) / 2;
			fLayout3.setLayoutParams(floPrm3);

			

			
			FrameLayout fLayout4 = (FrameLayout) mView.findViewById(R.id.flo_bottom);
			FrameLayout.LayoutParams floPrm4 = (FrameLayout.LayoutParams) fLayout4.getLayoutParams();
			floPrm4.height= Math.round(3  / DUI_RATIO);
			floPrm4.gravity = Gravity.BOTTOM;
			fLayout4.setLayoutParams(floPrm4);
			// Alpha is 0, so the bottom strip is laid out but draws nothing.
			fLayout4.setBackgroundColor(0x00ffffff);

			
			TextView tv = (TextView) mView.findViewById(R.id.search_text);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				tv.setTextColor(0xff646464);
			}
			else
			{
				tv.setTextColor(0xffffffff);
			}
			// setTextSize(float) takes scaled pixels, so dividing by density too gives about 20 px
			// at ratio 1.0: with density 2 the size is 10 sp.
			tv.setTextSize(20.0f / DUI_RATIO / mfDensity);
			tv.setText(marSearchString.get(position));
			tv.setSingleLine(true);
			
			ImageView imageViewRemove = (ImageView) mView.findViewById(R.id.img_remove);
			imageViewRemove.setClickable(true);
			
			// The tag is reset on every call because recycled rows may now show a different
			// position; the click handler reads the index from it.
			imageViewRemove.setTag(position);
			
			imageViewRemove.setImageResource(R.drawable.delete_n);
			
			// Swap the remove icon while it is pressed
			imageViewRemove.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					int action = event.getAction();
					
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						
						imageViewRemove.setImageResource(R.drawable.delete_s);
		              break;
  

					// A move also restores the normal icon, so dragging off the icon does not
					// leave it in the pressed state.
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_UP:
						
						imageViewRemove.setImageResource(R.drawable.delete_n);
		                break;
					}

					// Returning false leaves the event unconsumed, so the click listener below
					// still fires.
					return false;
				}

			 });
			imageViewRemove.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					int nId = (Integer)v.getTag();
					
					Intent intent = new Intent("bravonix.prefdevview.ACTION_REMOVE_SEARCH_FILTER");
					intent.putExtra("RemoveIdx", nId);
					mContext.sendBroadcast(intent);
				}
			});

		}
		return mView;
	}


	/**
	 * Removes from the same list object given to the constructor, with the row's check value, so
	 * later rows keep theirs. Out-of-range indexes are ignored.
	 */
	public void removeList(int nId)
	{
		if (nId >= 0 && nId < marSearchString.size())
		{
			marSearchString.remove(nId);
			if (nId < arChecked.size())
				arChecked.remove(nId);
			// Positions after the removed row shift down by one; redrawing resets each row's tag
			// to its new index.
			notifyDataSetChanged();
			
		}
		
	}
	
}
