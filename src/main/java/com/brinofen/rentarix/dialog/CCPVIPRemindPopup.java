/*
 * Shows a list of Vip records in a popup placed just below an anchor view and reports which row
 * the user picked. The window that actually appears is the inner mPopupWindow, while this
 * PopupWindow only receives the inflated root as its content view. show() builds a
 * VIPRemindAdapter over the stored records, and preShow() configures the inner window with the
 * current background. The position comes from the anchor's screen location and the background
 * bitmap. A row click first dismisses the inner window and then passes the row position to the
 * registered OnPopClickListener, if there is one.
 */
package com.brinofen.rentarix.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.adapter.VIPRemindAdapter;
import com.brinofen.rentarix.consult.bean.Vip;

import java.util.List;

public class CCPVIPRemindPopup extends PopupWindow{

	public static final String TAG = "CCPVIPRemindPopup";

	private Drawable background;
	private Context mContext;
	private WindowManager mWindowManager;
	private VIPRemindAdapter mAdapter;
	
	private ListView mListView;
	private View root;
	private List<Vip> records;
	private View anchor;
	private OnPopClickListener onPopClickListener;
	/**
	 * Separate window that show(), preShow() and dismissPop() act on; it is created from the
	 * anchor's context, and all showing and dismissing goes through it rather than through this
	 * PopupWindow.
	 */
	private PopupWindow mPopupWindow;
	
	public CCPVIPRemindPopup(View anchor) {
		super(anchor);
		this.anchor = anchor;
		mPopupWindow = new PopupWindow(anchor.getContext());
		/**
		 * 当popuwindow显示时候，触摸popupwindow区域，不让它隐藏
		 * */
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			// Only ACTION_OUTSIDE is consumed, after the inner window is dismissed; every other
			// event returns false, so it still reaches the popup's views as usual.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				if(event.getAction()==MotionEvent.ACTION_OUTSIDE){
					mPopupWindow.dismiss();
					flag = true;
				}
				return flag;
			}
		});
		mContext = anchor.getContext();

		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		root = (ViewGroup) inflate.inflate(R.layout.listview_vip, null);
		
		mListView = (ListView) root.findViewById(R.id.listview_vip);

		setContentView(root);
	}
	
	public ListView getListView(){
		return mListView;
	}
	
	/**
	 * A null argument is ignored, so an earlier background stays in place; the stored drawable is
	 * applied by preShow() and also scanned for alignment in show().
	 */
	@Override
	public void setBackgroundDrawable(Drawable background) {
		if(background != null){
			this.background = background;
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dismissPop();
			if (onPopClickListener != null) {
				onPopClickListener.onPopClick(position);
			}
		}
	};

	public void show(List<Vip> vips) {
		// A null or empty list leaves the previously stored records unchanged, so the popup
		// reopens with the last non-empty list.
		if( null != vips && vips.size() > 0){
			records = vips;
		}
		show();
	}
	
	public void show() {
		// A new adapter is built on every show, so records changed through setArrays() appear the
		// next time the popup opens.
		mAdapter = new VIPRemindAdapter(mContext, records);
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setAdapter(mAdapter);
		preShow();
		int xPos, yPos;
		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		root.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		root.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		root.getMeasuredWidth();

		mWindowManager.getDefaultDisplay().getWidth();
		// diff is half the anchor width, so the popup's reference x sits at the anchor's
		// horizontal centre.
		int diff = (anchor.getWidth()) / 2;
		yPos = anchorRect.bottom ;
		
		// column of the first non-transparent background pixel, used to align the popup
		int tmp = 0;
		BitmapDrawable bd = (BitmapDrawable) background;
		Bitmap bm = bd != null ? bd.getBitmap() : null;
		// Without a bitmap, height and width are 0, the scan below does not run and tmp stays 0.
		int height = bm != null ? bm.getHeight() : 0;
		int width = bm != null ? bm.getWidth() : 0;
		// Rows are scanned top to bottom and, within each row, columns left to right; the first
		// non-zero pixel sets tmp. A hit in column 0 leaves tmp at 0, so the scan carries on to
		// the next row.
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int color = bm.getPixel(j, i);
				if(color != 0){
					tmp = j;
					break;
				}
			}
			if(tmp != 0){
				break;
			}
		}
		// Example: an anchor with its left edge at x=100 and a width of 60 gives diff 30 and xPos
		// 130. With tmp 12 the popup is placed at x=118, with its y at the anchor's bottom edge.
		xPos = location[0] + diff;
		mPopupWindow.setAnimationStyle(R.style.animationPopup);
		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, (xPos - tmp), yPos);
	}
	
	protected void preShow() {
		if (root == null)
			throw new IllegalStateException(mContext.getResources().getString(R.string.stringexecption));

		// With no background set, an empty BitmapDrawable is used so that the window still has
		// one.
		if (background == null)
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		else
			mPopupWindow.setBackgroundDrawable(background);
		
		mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(true);
		// Being focusable and outside-touchable lets the window receive touches outside its area,
		// which the interceptor turns into a dismiss.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setContentView(root);
	}

	public void dismissPop(){
		// Does nothing when the inner window is not showing, so it can be called repeatedly, as
		// the item click listener does before notifying.
		if(null != mPopupWindow && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
	
	public List<Vip> getArrays() {
		return records;
	}

	public void setArrays(List<Vip> arrays) {
		this.records = arrays;
	}

	public OnPopClickListener getOnPopClickListener() {
		return onPopClickListener;
	}

	public void setOnPopClickListener(OnPopClickListener onPopClickListener) {
		this.onPopClickListener = onPopClickListener;
	}

	public interface OnPopClickListener {
		void onPopClick(int position);
	}
}
