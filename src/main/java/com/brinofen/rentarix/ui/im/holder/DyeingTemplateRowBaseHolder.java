/*
 * Caches the child views of one chat row so binding code can reach them without repeated lookups.
 * The row type goes to the base holder, and initSimpleBaseHolder fills the base fields and the
 * nested DyeingTemplate group from a root view.
 */
package com.brinofen.rentarix.ui.im.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.BaseHolder;
import com.brinofen.rentarix.ui.base.chatting.ChattingItemDyeingTemplateTopView;

public class DyeingTemplateRowBaseHolder extends BaseHolder{
	
	public DyeingTemplateRowBaseHolder(int ROWTYPE) {
		super(ROWTYPE);
		
	}
	
	/**
	 * Groups the views inside the row's top slot and content area; one instance is created per
	 * holder, and its fields stay null until initSimpleBaseHolder runs.
	 */
	public class DyeingTemplate {
		public LinearLayout more;
		public TextView title;
		public TextView time;
		public LinearLayout digestLy;
		public View topSlot;
		public TextView detail;
	}
	
	public ChattingItemDyeingTemplateTopView mDyeingTemplateTopView;

	public LinearLayout	chattingContentLy;
	public ImageView    dyedinTemplateRefuse;
	public DyeingTemplate dyeingTemplate = new DyeingTemplate();

	public BaseHolder initSimpleBaseHolder(View convertView) {
		super.initBaseHolder(convertView);
		mDyeingTemplateTopView = (ChattingItemDyeingTemplateTopView) convertView.findViewById(R.id.top_view);
		checkBox = (CheckBox) convertView.findViewById(R.id.chatting_checkbox);
		chattingMaskView = convertView.findViewById(R.id.chatting_maskview);
		chattingTime = (TextView) convertView.findViewById(R.id.chatting_time_tv);

		chattingContentLy = (LinearLayout) convertView.findViewById(R.id.chatting_content_ll);
		dyeingTemplate.more = (LinearLayout) convertView.findViewById(R.id.more);
		dyeingTemplate.topSlot = convertView.findViewById(R.id.topSlot);
		// Title, time and digest are searched under the top slot, not the whole row, so the layout
		// must contain topSlot or the next lookup runs on a null view.
		View dyeingTopSlotView = dyeingTemplate.topSlot;
		dyeingTemplate.title = (TextView) dyeingTopSlotView.findViewById(R.id.title);
		dyeingTemplate.time = (TextView) dyeingTopSlotView.findViewById(R.id.time);
		dyeingTemplate.digestLy = (LinearLayout) dyeingTopSlotView.findViewById(R.id.digest_ll);
		// Relies on chattingContentLy being assigned above; moving this lookup earlier would
		// search a null view.
		dyeingTemplate.detail = (TextView) chattingContentLy.findViewById(R.id.detail);
		dyedinTemplateRefuse = (ImageView) convertView.findViewById(R.id.chatting_item_dyeding_template_refuse_iv);
		return this;
	}
}
