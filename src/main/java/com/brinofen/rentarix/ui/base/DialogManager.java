/*
 * Static helpers that build alerts with CCPAlertBuilder (message, custom view, text input and
 * single choice) or progress dialogs, show them, and register each with the host through
 * putDialog. Every alert overload first checks whether the context is an Activity that is
 * finishing and, if so, builds nothing and returns null, so callers must allow for a null result.
 * Overloads that take resource ids or fewer arguments resolve strings and fill defaults, then
 * delegate to a fuller overload. The nested interfaces are the callbacks used by the input and
 * choice dialogs.
 */
package com.brinofen.rentarix.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.List;

public class DialogManager {
	
	/**
	 * Only a CASActivity keeps track of the dialog; for any other context, such as an application
	 * context, the dialog is shown but not registered.
	 */
	public static void putDialog(Context ctx , Dialog dialog){
		if(ctx instanceof CASActivity) {
			CASActivity activity = (CASActivity) ctx;
			activity.addDialog(dialog);
		}
	}
	
	public static CCPAlertDialog showDialog(Context ctx , CharSequence title , CharSequence msg , CharSequence possTip , 
			DialogInterface.OnClickListener l){
		// Delegates to the two-button overload with no negative label and no negative listener.
		return showDialog(ctx, title, msg, possTip, (CharSequence) null, l, null);
	}
	
	public static CCPAlertDialog showDialog(Context ctx , int titleResId , int msgResId , boolean isShowCancleBt){
		return showDialog(ctx, ctx.getString(titleResId), ctx.getString(msgResId), isShowCancleBt);
	}
	public static CCPAlertDialog showDialog(Context ctx , CharSequence title , CharSequence msg , boolean isShowCancleBt){
		CCPAlertDialog ccpDialog = null;
		// True when the context is not an Activity at all, or is an Activity still alive, so no
		// window is opened for an activity being torn down.
		if(!(ctx instanceof Activity) || !((Activity) ctx).isFinishing()){
			CCPAlertBuilder builder = new CCPAlertBuilder(ctx);
			builder.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(R.string.app_ok, null).setCancleble(true);
			if(isShowCancleBt){
				builder.setNegativeButton(R.string.app_cancel, null);
			}
			ccpDialog = builder.create();
			ccpDialog.show();
			putDialog(ctx, ccpDialog);
		}
		return ccpDialog;
	}
	
	public static CCPAlertDialog showDialog(Context ctx , CharSequence title , CharSequence msg , 
			DialogInterface.OnClickListener l){
		// Defaults to a cancelable dialog.
		return showDialog(ctx, title, msg, true, l);
	}
	
	public static CCPAlertDialog showDialog(Context ctx , CharSequence title , CharSequence msg , 
			boolean cancle ,DialogInterface.OnClickListener l){
		CCPAlertDialog ccpDialog = null;
		if(!(ctx instanceof Activity) || !((Activity) ctx).isFinishing()){
			CCPAlertBuilder builder = new CCPAlertBuilder(ctx);
			builder.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(R.string.app_ok, l).setCancleble(cancle);
			ccpDialog = builder.create();
			ccpDialog.show();
			putDialog(ctx, ccpDialog);
		}
		return ccpDialog;
	}
	
	public static CCPAlertDialog showDialog(Context ctx , CharSequence title , CharSequence msg , 
			boolean cancle , CharSequence possTip , DialogInterface.OnClickListener l ){
		CCPAlertDialog ccpDialog = null;
		if(!(ctx instanceof Activity) || !((Activity) ctx).isFinishing()){
			CCPAlertBuilder builder = new CCPAlertBuilder(ctx);
			builder.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(possTip, l).setCancleble(cancle);
			ccpDialog = builder.create();
			ccpDialog.show();
			putDialog(ctx, ccpDialog);
		}
		return ccpDialog;
	}
	
	public static CCPAlertDialog showDialog(Context ctx , CharSequence title , View contentView , 
			CharSequence posButton , CharSequence negButton , final DialogInterface.OnClickListener postLis , final DialogInterface.OnClickListener negLis  ){
		return showDialog(ctx, true, title, contentView, posButton, negButton, postLis, negLis);
	}
	
	public static CCPAlertDialog showDialog(Context ctx , boolean Cancel, CharSequence title , View contentView , 
			CharSequence posButton , CharSequence negButton , final DialogInterface.OnClickListener postLis , final DialogInterface.OnClickListener negLis  ){
		
		CCPAlertDialog ccpDialog = null;
		if(!(ctx instanceof Activity) || !((Activity) ctx).isFinishing()){
			CCPAlertBuilder builder = new CCPAlertBuilder(ctx);
			builder.setTitle(title).setCustomView(contentView).setPositiveButton(posButton, postLis)
			.setNegativeButton(negButton, negLis).setCancleble(Cancel);
			ccpDialog = builder.create();
			ccpDialog.show();
			putDialog(ctx, ccpDialog);
		}
		return ccpDialog;
		
	}
	
	public static CCPAlertDialog showDialog(Context ctx , int title , int msg , DialogInterface.OnClickListener postLis , DialogInterface.OnClickListener negLis){
		return showDialog(ctx, ctx.getString(title), ctx.getString(msg), postLis, negLis);
	}
	
	public static CCPAlertDialog showDialog(Context ctx , int title , int msg , DialogInterface.OnClickListener postLis , DialogInterface.OnDismissListener dismisslis){
		// This path is always not cancelable, leaving the positive button or the dismiss listener
		// as the way out.
		return showDialog(ctx, ctx.getString(title), ctx.getString(msg), postLis, false, dismisslis);
	}
	
	public static CCPAlertDialog showDialog(Context ctx , String title , String msg , 
			DialogInterface.OnClickListener postLis , boolean cancleble , DialogInterface.OnDismissListener dismisslis){
		
		CCPAlertDialog ccpDialog = null;
		if(!(ctx instanceof Activity) || !((Activity) ctx).isFinishing()){
			CCPAlertBuilder builder = new CCPAlertBuilder(ctx);
			builder.setTitle(title).setMessage(msg).setPositiveButton(R.string.app_ok, postLis)
			.setCancleble(cancleble).setOnDismissListener(dismisslis);
			ccpDialog = builder.create();
			ccpDialog.show();
			putDialog(ctx, ccpDialog);
		}
		
		return ccpDialog;
		
	}
	
	public static CCPAlertDialog showDialog(Context ctx , String title , String msg , 
			DialogInterface.OnClickListener postLis , DialogInterface.OnClickListener negLis ){
		CCPAlertDialog ccpDialog = null;
		if(!(ctx instanceof Activity) || !((Activity) ctx).isFinishing()){
			CCPAlertBuilder builder = new CCPAlertBuilder(ctx);
			builder.setTitle(title).setMessage(msg).setPositiveButton(R.string.app_ok, postLis)
			.setNegativeButton(R.string.app_cancel, negLis);
			ccpDialog = builder.create();
			ccpDialog.show();
			putDialog(ctx, ccpDialog);
		}		
		return ccpDialog;
	}
	
	public static CCPAlertDialog showDialog(Context ctx , String title , String msg , String posStr , String negStr ,
			DialogInterface.OnClickListener postLis , DialogInterface.OnClickListener negLis ){
		CCPAlertDialog ccpDialog = null;
		if(!(ctx instanceof Activity) || !((Activity) ctx).isFinishing()){
			CCPAlertBuilder builder = new CCPAlertBuilder(ctx);
			builder.setTitle(title).setMessage(msg).setPositiveButton(posStr, postLis)
			.setNegativeButton(negStr, negLis);
			ccpDialog = builder.create();
			ccpDialog.show();
			putDialog(ctx, ccpDialog);
		}		
		return ccpDialog;
	}
	
	public static CCPAlertDialog showDialog(Context ctx , String title , View contentView ,
       final DialogInterface.OnClickListener postLis , final DialogInterface.OnClickListener negLis ) {
		
		CCPAlertDialog dialog = null;
		// Inverted form of the same finishing check used by the other overloads: return null early
		// instead of wrapping the body.
		if(ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
			return dialog;
		}
		
		CCPAlertBuilder builder = new CCPAlertBuilder(ctx);
		builder.setTitle(title);
		// The message is cleared so the custom view is the only content.
		builder.setMessage(null);
		builder.setCustomView(contentView);
		builder.setPositiveButton(R.string.app_ok, postLis);
		builder.setNegativeButton(R.string.app_cancel, negLis);
		// Cancelling by back or outside touch is routed to negLis with which set to 0, so the
		// negative callback runs for cancel as well as for the button.
		builder.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(negLis != null) {
					negLis.onClick(dialog, 0);
				}
			}
		});
		dialog = builder.create();
		dialog.show();
		putDialog(ctx, dialog);
		return dialog;
	}
	
	public static CCPAlertDialog showDialog(Context ctx , CharSequence title , CharSequence msg , 
			CharSequence posButton , CharSequence negButton , final DialogInterface.OnClickListener postLis , final DialogInterface.OnClickListener negLis  ){
		CCPAlertDialog ccpDialog = null;
		if(!(ctx instanceof Activity) || !((Activity) ctx).isFinishing()){
			CCPAlertBuilder builder = new CCPAlertBuilder(ctx);
			builder.setTitle(title).setMessage(msg).setPositiveButton(posButton, postLis)
			.setNegativeButton(negButton, negLis);
			ccpDialog = builder.create();
			ccpDialog.show();
			putDialog(ctx, ccpDialog);
		}
		return ccpDialog;
	}
	
	/**
	 * 包含输入框的alert
	 * @param context
	 * @param title 弹出框标题
	 * @param content 输入框默认填写内容
	 * @param tips tips
	 * @param l 对话框事件监听
	 */
	public static CCPAlertDialog showDialog(final Context context, CharSequence title, CharSequence content,
			CharSequence tips, final OnEditDialogClickListener l){
		
		CCPAlertDialog ccpDialog = null;
		if(!(context instanceof Activity) || !((Activity) context).isFinishing()){
			CCPAlertBuilder builder = new CCPAlertBuilder(context);
			// The dialog cannot be cancelled by back or an outside touch, so only the buttons
			// close it.
			builder.setCancleble(false);
			builder.setSuperCancle();
			builder.setNegativeButton(R.string.app_cancel, null);
			
			builder.setTitle(title);
			View view = View.inflate(context, R.layout.ccp_alert_input, null);
			final EditText inputEdit = (EditText) view.findViewById(R.id.edittext);
			// Appending rather than setting text leaves the cursor at the end of the default
			// content.
			if(!TextUtils.isEmpty(content)){
				inputEdit.append(content);
			}
			TextView tipsView = (TextView) view.findViewById(R.id.tips_tv);
			if(TextUtils.isEmpty(tips)){
				tipsView.setVisibility(View.GONE);
			} else{
				tipsView.setText(tips);
			}
			
			builder.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With no listener the dialog always closes; a listener returning false keeps
					// it open, for example to reject input. The text is trimmed first, so "  ab "
					// arrives as "ab".
					boolean isDismiss = true;
					if(l != null){
						isDismiss = l.onEditClick(inputEdit.getText().toString().trim());
					}
					if(isDismiss){
						dialog.dismiss();
					}
				}
			});
			
			builder.setCustomView(view);
			ccpDialog = builder.create();
			ccpDialog.show();
			putDialog(context, ccpDialog);
			if(context instanceof CASActivity){
				// Posted so the keyboard is requested after the dialog's view has been attached.
				view.post(new Runnable() {
					
					@Override
					public void run() {
						((CASActivity) context).showSoftKeyboard();
					}
				});
			}
		}
		return ccpDialog;
	}

	/**
	 * 只包含切换按钮等popu
	 * 
	 */
	public static CCPAlertDialog showDialog(final Context context, CharSequence title, List<CharSequence> list, final int choicePosition,
			String tips, final OnSingleClickListener l){
		CCPAlertDialog ccpDialog = null;
		if(!(context instanceof Activity) || !((Activity) context).isFinishing()){
			// An empty or null list logs a warning and returns null before anything is built.
			if(list == null || list.isEmpty()){
				LogUtil.w(LogUtil.getLogUtilsTag(DialogManager.class), "show switch alert fail ");
				return null;
			}
			CCPAlertBuilder builder = new CCPAlertBuilder(context);
			builder.setCancleble(false).setNegativeButton(R.string.app_cancel, null)
				.setTitle(title);
			View switcherView = View.inflate(context, R.layout.ccp_alert_switch, null);
			TextView tipsView = (TextView) switcherView.findViewById(R.id.tips_tv);
			if(TextUtils.isEmpty(tips)){
				tipsView.setVisibility(View.GONE);
			}
			final LinearLayout switcherContainer = (LinearLayout) switcherView.findViewById(R.id.switcher_container);
			
 			for(int i = 0 ; i < list.size() ; i++){
 				TextView view = (TextView) View.inflate(context, R.layout.radio_btn_item, null);
 				view.setText(list.get(i));
 				// A choicePosition outside the list, such as -1, leaves every item unchecked.
 				if(i == choicePosition){
 					view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_checked, 0);
 				}
 				// The last item gets a background without a divider and NormalPadding on all four
 				// sides.
 				if(i == list.size() - 1){
	 				int padding = context.getResources().getDimensionPixelSize(R.dimen.NormalPadding);
	 				view.setBackgroundResource(R.drawable.submenu_item_selector_no_divider);
	 				view.setPadding(padding, padding, padding, padding);
	 			}
 				// The tag holds the item's index, read back as which when it is clicked.
 				view.setTag(i);
 				switcherContainer.addView(view);
 				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Resets every item's icon to unchecked, skipping any child with the tips
						// id, then marks only the clicked item.
						for(int i = 0 ; i < switcherContainer.getChildCount() ; i++){
							TextView view2 = (TextView) switcherContainer.getChildAt(i);
							if(view2.getId() == R.id.tips_tv ){
								continue;
							}
							 view2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_normal, 0);
						}
						((TextView)v).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_checked, 0);
						final int which = (Integer) v.getTag();
						// Posted so the checked icon is applied before the dialog closes; the
						// dialog is read from the container tag, which is set before show, then
						// dismissed before l gets the index.
						v.post(new Runnable() {
							@Override
							public void run() {
								Dialog dialog = (Dialog) switcherContainer.getTag();
								dialog.dismiss();
								if(l != null){
									l.onClick(dialog, which);
								}
							}
						});
					}
				});
			}
			// Text is set even when the tips view is hidden, which has no visible effect.
			tipsView.setText(tips);
			builder.setCustomView(switcherView);
			ccpDialog = builder.create();
			switcherContainer.setTag(ccpDialog);
			ccpDialog.show();
			putDialog(context, ccpDialog);
			return ccpDialog;
		}else{
			return ccpDialog;
		}
	}
	
	
	public static CCPProgressDialog showProgressDialog(Context context, String tips, OnCancelListener onCancelListener){
		return showProgressDialog(context, 2, tips, true, onCancelListener);
	}

	/**
	 * @param context 上下文
	 * @param tips 提示信息
	 * @param isCancel 是否可取消
	 * @param onCancelListener 取消监听
	 */
	public static CCPProgressDialog showProgressDialog(Context context, String tips, boolean isCancel, OnCancelListener onCancelListener){
		return showProgressDialog(context, 0, tips, isCancel, onCancelListener);
	}

	/**
	 * Unlike the alert overloads there is no finishing check here. The wrapper listener checks for
	 * null, so callers may pass no cancel listener.
	 */
	public static CCPProgressDialog showProgressDialog(Context context, int style, String tips, boolean isCancel, final OnCancelListener onCancelListener){
		CCPProgressDialog ccpProgressDialog = CCPProgressDialog.showCCPProgressDialog(context,
				tips, isCancel, style, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if(onCancelListener != null){
							onCancelListener.onCancel(dialog);
						}
					}
				});
		putDialog(context, ccpProgressDialog);
		
		return ccpProgressDialog;
	}
	
	/**
	 * Return true to close the input dialog or false to keep it open; the text passed in is
	 * already trimmed.
	 */
	public interface OnEditDialogClickListener{
		boolean onEditClick(CharSequence text);
	}
	
	/**
	 * which is the index in the list given to the single-choice dialog.
	 */
	public interface OnSingleClickListener{
		void onClick(DialogInterface dialog, int which);
	}
	
	public interface OnMultiChoiceClickListener{
		void onClick(DialogInterface dialog, int which, boolean isCheck);
	}

}
