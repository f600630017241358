/*
 * Binds a notice-template message into a chat row. The title comes from the message's user data,
 * the time line shows the date and the sender's display name, the digest holds an optional image
 * above the body text, and a "more" footer appears when a url is present. The sender name is read
 * from the local contact-state store. When that entry is missing or stale, an asynchronous
 * user-info request fills it in and saves it. Back on the UI thread, the time line is rewritten
 * only if the row still shows the same message. The nested holder class offers cached lazy lookups
 * of the item's child views.
 */
package com.brinofen.rentarix.model.im;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.model.BaseHolder;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.base.chatting.ChattingItemDyeingTemplateTopView;
import com.brinofen.rentarix.ui.im.ChattingItemContainer;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.im.ViewHolderTag;
import com.brinofen.rentarix.ui.im.holder.DyeingTemplateRowBaseHolder;
import com.brinofen.rentarix.utils.DateUtil;
import com.rentarix.common.CallBack;
import com.rentarix.enterprise.EnterpriseApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DyeingTemplateRow extends BaseChattingRow {
	
	/**
	 * Overwritten on every bind from the bind's context. The network callback reads it later to
	 * post work to the UI thread, so it always refers to the activity of the most recent bind.
	 */
	private ChattingUI mActivity;

	public DyeingTemplateRow(int id) {
		super(id);
	}

	@Override
	public View buildChatView(LayoutInflater li, View convertView) {
		// A recycled view with no tag is rebuilt before any cast is attempted. So is one whose
		// holder type differs from this row's type.
		if (convertView == null || convertView.getTag() == null
		        || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
			convertView = new ChattingItemContainer(li, R.layout.chatting_item_dyeing_template);
			DyeingTemplateRowBaseHolder viewHolder = new DyeingTemplateRowBaseHolder(
			        mRowType);
			convertView.setTag(viewHolder.initSimpleBaseHolder(convertView));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder tag, IMessageDetail message,
			int position) {
		// The context must be a ChattingUI, otherwise this cast throws ClassCastException.
		mActivity = (ChattingUI) context;
		final DyeingTemplateRowBaseHolder dyeingTemplateRowBaseHolder = (DyeingTemplateRowBaseHolder) tag;
		final ViewHolderTag viewTag = ViewHolderTag.createTag(message,
		        9, position);
		// Each bind stores the tag returned by createTag on the content layout. The async callback
		// below compares against this exact object to detect that the view has since been rebound.
		dyeingTemplateRowBaseHolder.chattingContentLy.setTag(viewTag);
		dyeingTemplateRowBaseHolder.chattingContentLy
		        .setOnClickListener(mActivity.getAdapterForce(false)
		                .getOnClickListener());
		final IMessageDetail iMessage = message;
		if (iMessage != null) {
			// Falls back to the localized notice-detail string when the user data has no "title".
			// The stored value is cast to String, so a non-string title throws ClassCastException.
			String template_titles = context.getResources().getString(R.string.enteprise_notice_detail);
			if(iMessage.getUserDataMap().containsKey("title")){
				template_titles = (String) iMessage.getUserDataMap().get("title");
			}
			dyeingTemplateRowBaseHolder.dyeingTemplate.title.setText(template_titles);
			// The contact id is used as the SIP account key for the local lookup; a null entry
			// means nothing is cached for this sender yet.
			final String contactId = iMessage.getContactId();
			ContactState.Entry tempEntry = UserSipInfoStorage.getInstance()
                    .queryContactStateBySipaccount(contactId);
			if (tempEntry != null) {
			    // Time line format: the trimmed date text, two spaces, then the cached display
			    // name. Without an entry, only the date text is shown.
			    dyeingTemplateRowBaseHolder.dyeingTemplate.time.setText(new StringBuilder(
                        DateUtil.getDateString(iMessage
                                .getCreateDate(), 3).trim()).append("  ")
                        .append(tempEntry.getDisplayName()));
		    }else {
		        dyeingTemplateRowBaseHolder.dyeingTemplate.time.setText(DateUtil.getDateString(iMessage
                        .getCreateDate(), 3).trim());
		    }
			// refresh the sender's info when unknown or older than 30 minutes
			if (tempEntry == null
            || System.currentTimeMillis()
                    - tempEntry.getUpdateTimeValue() > 1000 * 60 * 30) {
		        // The staleness threshold is 1000 * 60 * 30 = 1,800,000 ms. An entry updated 31
		        // minutes ago (1,860,000 ms) is refetched; one updated 29 minutes ago is not. A
		        // missing entry is created with the contact id as user id, mobile and SIP account.
		        if (tempEntry == null) {
		            tempEntry = new ContactState.Entry();
		            tempEntry.setUserId(contactId);
		            tempEntry.setMobile(contactId);
		            tempEntry.setSipaccount(contactId);
		        }
		        // A final copy is captured so the anonymous callback can update and save this
		        // entry.
		        final ContactState.Entry updateEntry = tempEntry;
		        // The request path is "user/info/" plus the contact id, with no parameters. The
		        // bind does not wait, so the row keeps the text set above until a response
		        // arrives.
		        EnterpriseApiClient.asynGet("user/info/" + contactId, null, new CallBack<JSONObject>() {

                    @Override
                    public void onComplete(JSONObject result) {
                        // The timestamp is set before any parsing. The entry is then saved below
                        // on every onComplete path, so even a null or non-200 response counts as
                        // fresh for the next 30 minutes.
                        updateEntry.setUpdateTimeValue(System.currentTimeMillis());
                        if (result != null) {
                            try {
                                // Only a response with code 200 is applied. If that response lacks
                                // "data", getJSONObject throws JSONException, which is caught, and
                                // the entry is still saved.
                                if (result.has("code")
                                        && result.getInt("code") == 200) {
                                    JSONObject data = result
                                            .getJSONObject("data");
                                    if (data.has("nickname")) {
                                        updateEntry.setDisplayName(data
                                                .getString("nickname"));
                                        // The text change is posted through the activity held in
                                        // mActivity, so it runs on the UI thread whichever thread
                                        // delivers onComplete.
                                        mActivity.runOnUiThread(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                // If the view has been rebound to another message,
                                                // its content tag is no longer the captured viewTag.
                                                // Returning here keeps this sender's name off the
                                                // wrong row.
                                                if (dyeingTemplateRowBaseHolder.chattingContentLy.getTag() != viewTag) {
                                                    return;
                                                }
                                                dyeingTemplateRowBaseHolder.dyeingTemplate.time.setText(new StringBuilder(
                                                        DateUtil.getDateString(iMessage
                                                                .getCreateDate(), 3).trim()).append("  ")
                                                        .append(updateEntry.getDisplayName()));
                                            }
                                        });
                                    }
                                    // The photo URL and "urlmd5" are read together. If "urlmd5" is
                                    // absent, getString throws and the catch skips the rest, but
                                    // the display name already set is kept.
                                    if (data.has("photo")) {
                                        updateEntry.setPhotoUrl(data
                                                .getString("photo"));
                                        updateEntry.setPhotoMD5(data
                                                .getString("urlmd5"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs whether or not the response was usable, so the new update time is
                        // always stored along with whatever fields were filled.
                        UserSipInfoStorage.getInstance()
                                .insertOrUpdateContactState(updateEntry, false);
                    }

                    // A failure neither stamps nor saves the entry, so it stays stale and the next
                    // bind of this sender retries the request.
                    @Override
                    public void onFail() {
                    }
                });
		        
		    }
			
			TextView ruler = new TextView(context);
			ruler.setText(iMessage.getMessageBody());
			// Recycled views keep the children added by an earlier bind. Clearing the digest first
			// stops images and text from piling up.
			dyeingTemplateRowBaseHolder.dyeingTemplate.digestLy.removeAllViews();
			if (iMessage.getUserDataMap().containsKey("img")) {
			    ImageView img = new ImageView(context);
			    dyeingTemplateRowBaseHolder.dyeingTemplate.digestLy.addView(img);
			    // Layout params are read after addView because the parent assigns default
			    // LinearLayout.LayoutParams on add. Before that, getLayoutParams returns null.
			    LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) img.getLayoutParams();
			    lllp.height = context.getResources().getDimensionPixelSize(R.dimen.height_100);
			    img.setLayoutParams(lllp);
                // The "img" value is cast to String and handed to CacheManager to load into the
                // new view.
                CacheManager.inflateImage((String) iMessage.getUserDataMap()
                        .get("img"), img, 0);
            }
            // Adding the body text after the optional image puts it later in the digest's child
            // order.
            dyeingTemplateRowBaseHolder.dyeingTemplate.digestLy.addView(ruler);
            // Any "url" entry shows the footer with the check-detail label. Otherwise it is
            // hidden, which also resets a recycled view that had shown it.
            if (iMessage.getUserDataMap().containsKey("url")) {
                dyeingTemplateRowBaseHolder.dyeingTemplate.more.setVisibility(View.VISIBLE);
                dyeingTemplateRowBaseHolder.dyeingTemplate.detail.setText(R.string.check_detail);
            } else {
                dyeingTemplateRowBaseHolder.dyeingTemplate.more.setVisibility(View.GONE);
            }
		}

	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v, IMessageDetail msgInfo) {
		// No menu items are added for this row.
		return false;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getChatViewType() {
		return ChattingRowType.CHATTING_DYEING_TEMPLATE.ordinal();
	}

	/**
	 * Each getter looks up its child in the base view on first call and caches it. A setter
	 * replaces the cached view, and setting null makes the next getter look it up again. The
	 * more-layout is the only view without a setter.
	 */
	public static class DyeingTemplateRowHolder extends BaseHolder {
		private ChattingItemDyeingTemplateTopView mDyeingTemplateTopView;
		private ImageView mDyedingTemplateRefuse;
		private TextView mTemplateTitle;
		private TextView mTemplateTime;
		private TextView mTemplateDetail;
		private LinearLayout mDigstLayout;
		private LinearLayout mTopSlotLayout;
		private LinearLayout mMoreLayout;

		public DyeingTemplateRowHolder(View baseView) {
			super(baseView);
		}

		public LinearLayout getMoreLayout() {
			if (mMoreLayout == null) {
				mMoreLayout = (LinearLayout) getBaseView().findViewById(
						R.id.more);
			}
			return mMoreLayout;
		}

		public LinearLayout getTopSlotLayout() {
			if (mTopSlotLayout == null) {
				mTopSlotLayout = (LinearLayout) getBaseView().findViewById(
						R.id.topSlot);
			}
			return mTopSlotLayout;
		}

		public void setTopSlotLayout(LinearLayout topSlotLayout) {
			this.mTopSlotLayout = topSlotLayout;
		}

		public LinearLayout getDigstLayout() {
			if (mDigstLayout == null) {
				mDigstLayout = (LinearLayout) getBaseView().findViewById(
						R.id.digest_ll);
			}
			return mDigstLayout;
		}

		public void setDigstLayout(LinearLayout digstLayout) {
			this.mDigstLayout = digstLayout;
		}

		public TextView getTemplateTitle() {
			if (mTemplateTitle == null) {
				mTemplateTitle = (TextView) getBaseView().findViewById(
						R.id.title);
			}
			return mTemplateTitle;
		}

		public void setTemplateTitle(TextView templateTitle) {
			this.mTemplateTitle = templateTitle;
		}

		public TextView getTemplateTime() {
			if (mTemplateTime == null) {
				mTemplateTime = (TextView) getBaseView().findViewById(R.id.time);
			}
			return mTemplateTime;
		}

		public void setTemplateTime(TextView templateTime) {
			this.mTemplateTime = templateTime;
		}

		public TextView getTemplateDetail() {
			if (mTemplateDetail == null) {
				mTemplateDetail = (TextView) getBaseView().findViewById(
						R.id.detail);
			}
			return mTemplateDetail;
		}

		public void setTemplateDetail(TextView templateDetail) {
			this.mTemplateDetail = templateDetail;
		}

		public ChattingItemDyeingTemplateTopView getDyeingTemplateTopView() {
			if (mDyeingTemplateTopView == null) {
				mDyeingTemplateTopView = (ChattingItemDyeingTemplateTopView) getBaseView()
						.findViewById(R.id.top_view);
			}
			return mDyeingTemplateTopView;
		}

		public void setDyeingTemplateTopView(
				ChattingItemDyeingTemplateTopView dyeingTemplateTopView) {
			this.mDyeingTemplateTopView = dyeingTemplateTopView;
		}

		public ImageView getDyedingTemplateRefuse() {
			if (mDyedingTemplateRefuse == null) {
				mDyedingTemplateRefuse = (ImageView) getBaseView().findViewById(
						R.id.chatting_item_dyeding_template_refuse_iv);
			}
			return mDyedingTemplateRefuse;
		}

		public void setDyedingTemplateRefuse(ImageView dyedingTemplateRefuse) {
			this.mDyedingTemplateRefuse = dyedingTemplateRefuse;
		}

	}

}
