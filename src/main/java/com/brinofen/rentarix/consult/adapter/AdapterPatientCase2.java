/*
 * Shows case attachments, up to nine, as image tiles, followed by one "+" tile for adding more
 * while there is room. setData and removeData replace or prune the backing list and then redraw.
 * getCount and getView add an extra slot at the index equal to the list size. Each attachment tile
 * is drawn by setImageView, which picks audio, image or video rendering from the media type of its
 * URLs.
 */
package com.brinofen.rentarix.consult.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.AttachMent;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.plugin.RoundAngleImageView;
import com.brinofen.rentarix.consult.plugin.record_clamp.MediaType;
import com.brinofen.rentarix.consult.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AdapterPatientCase2 extends BaseAdapter {
	
	/**
	 * Cap on attachments; once it is reached, the add tile is dropped.
	 */
	public static final int MAX_ITEM=9;
	private Context mContext;
	private List<AttachMent> mList=new ArrayList<AttachMent>();
	
	public AdapterPatientCase2(Context context){
		this.mContext=context;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it appear on the next
	 * redraw; a null list becomes an empty one.
	 */
	public void setData(List<AttachMent> datas){
		this.mList=datas;
		if(mList==null)
		mList=new ArrayList<AttachMent>();
		notifyDataSetChanged();
	}
	
	public void removeData(String id){
		if(TextUtils.isEmpty(id)||mList==null||mList.size()==0){
			return;
		}else{
			// Matches are gathered first and removed in a second loop, because removing from mList
			// while iterating it would throw ConcurrentModificationException; every attachment
			// with that file ID is removed.
			List<AttachMent> tmp=new ArrayList<AttachMent>();
			for(AttachMent o:mList){
				if(id.equals(o.getFileID())){
					tmp.add(o);
				}
			}
			for(AttachMent o:tmp){
				mList.remove(o);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Adds one slot for the add tile unless the list is full: no items gives 1, three items
		// give 4, and nine items give 9.
		return mList==null||mList.size()==0?1:(isFull()?mList.size():mList.size()+1);
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(null==convertView){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.patient_case_item, null);
			holder=new ViewHolder();
			holder.imageView=(RoundAngleImageView)convertView.findViewById(R.id.patient_case);
			holder.scaleType=holder.imageView.getScaleType();
			
			convertView.setTag(R.id.patient_case, holder);
		}else{
			holder=(ViewHolder)convertView.getTag(R.id.patient_case);
		}
		
		// Views are recycled and the video path sets CENTER scaling, so the drawable and the
		// original scale type are restored before each bind.
		holder.imageView.setImageDrawable(null);
		holder.imageView.setScaleType(holder.scaleType);
		// The slot just past the last attachment is the add tile; when the list is full, getCount
		// never reaches this index.
		if(position==mList.size()){
			if(!isFull()){
				holder.imageView.setBackgroundResource(R.drawable.consult_case_add);
				holder.imageView.setContentDescription("+");
			}
		}else{
			AttachMent at=mList.get(position);
			setImageView(at,holder.imageView);
			// The content description holds the attachment index here and "+" on the add tile.
			holder.imageView.setContentDescription(String.valueOf(position));
		}
		
		return convertView;
	}
	
	private void setImageView(AttachMent at,ImageView iv){
		String localUrl=at.getLocal_url();
		String downUrl=at.getDownload_url();
		// The download and local URLs are joined before classification; a result matching none of
		// the three strings leaves the tile blank.
		String tmp=MediaType.getMediaType(downUrl+localUrl);
		
		Log.e("mediatype", tmp);
		
		if("MediaType.audio".equals(tmp)){
			inflateAudio(iv);
		}else if("MediaType.img".equals(tmp)){
			inflateImg(at,iv);
		}else if("MediaType.vedio".equals(tmp)){
			inflateVedio(at,iv);
		}
	}
	
	private void inflateAudio(ImageView iv){
		iv.setBackgroundResource(R.drawable.consult_add_audio);
	}
	
	private void inflateImg(AttachMent at,ImageView iv){
		String downUrl=at.getDownload_url();
		// Without a download URL, a 66 by 66 thumbnail is decoded from the local path; otherwise
		// CacheManager loads the remote image with a grey placeholder.
		if(isEmpty(downUrl)){
			Bitmap bm=ImageUtil.getImageThumbnail(at.getLocal_url(), 66, 66);
			if(bm!=null)
				iv.setBackground(new BitmapDrawable(bm));
		}else{
			CacheManager.inflateHead(downUrl, iv, R.drawable.grey);
		}
	}
	
	private void inflateVedio(AttachMent at,ImageView iv){
		// The video icon is centred in the foreground, while the frame thumbnail, local or from
		// the thumbnail URL, goes in the background.
		Bitmap bmp=BitmapFactory.decodeResource(iv.getResources(),
	            R.drawable.consult_vedio); 
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setImageBitmap(bmp);
		
		String downUrl=at.getDownload_url();
		if(isEmpty(downUrl)){
			Bitmap bm=ImageUtil.getVideoThumbnail(at.getLocal_url());
			iv.setBackground(new BitmapDrawable(bm));
		}else{
			CacheManager.inflateHead(at.getThumbnail_url(), iv, R.drawable.grey);
		}
	}
	
	private boolean isFull(){
		return mList!=null&&mList.size()==MAX_ITEM;
	}
	
	private boolean isEmpty(String str){
		return TextUtils.isEmpty(str);
	}
	
	private static class ViewHolder{
		RoundAngleImageView imageView;
		ImageView.ScaleType scaleType;
	}

}
