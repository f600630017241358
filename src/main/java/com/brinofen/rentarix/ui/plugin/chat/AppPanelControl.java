/*
 * Builds the list of Capability entries, each holding a label, an icon and an id, for a chat app
 * panel. The cap array sets which entries exist and their order, and getCapability() keeps each
 * entry that checkPlugEnabled allows. Four flags, all true by default and changed through the
 * setters, control the voice call, video, interphone and chatroom entries, and the rest are always
 * kept. Flags count only for lists built after they are set, since each call builds a new list.
 * Labels are read through a context that is resolved lazily.
 */
package com.brinofen.rentarix.ui.plugin.chat;

import android.content.Context;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.ccpability.Capability;
import com.brinofen.rentarix.ui.CCPAppManager;

import java.util.ArrayList;
import java.util.List;

public class AppPanelControl {

	/**
	 * 是否支持视频业务功能插件
	 */
	private boolean isVideoPluginEnable = true;
	/**
	 * 是否支持语音通话功能插件
	 */
	private boolean isVoIPCallPluginEnable = true;
	/**
	 * 是否支持对讲功能插件
	 */
	private boolean isTalkPluginEnable = true;
	/**
	 * 是否支持会议功能插件
	 */
	private boolean isMeetPluginEnable = true;
	
	// 动态添加业务能力 addequipment
    public int[] cap = {
            R.string.app_panel_pic,//图片
            R.string.app_panel_tackpic,//拍照
            R.string.app_panel_file,//文件
            R.string.app_panel_video,//拍摄
            R.string.app_panel_interphone,//对讲
            R.string.app_panel_chatroom,//会议
            R.string.voip_btn_voip_text,//语音
            R.string.app_panel_followup//随访
    };
    
    /**
     * With all flags at their default the result has all eight entries in array order; after
     * setMeetPluginEnable(false) the chatroom entry is skipped, leaving seven.
     */
    public List<Capability> getCapability() {
        List<Capability> list = new ArrayList<Capability>();
        for (int i = 0; i < cap.length; i++) {
            if (checkPlugEnabled(cap[i])) {
                Capability c = getCapability(cap[i]);
                // Adding at list.size() appends, so the panel order matches the cap array.
                list.add(list.size(), c);
            }
        }
        return list;
    }
    
    public boolean checkPlugEnabled(int resid) {
        // Starting at true keeps picture, take-picture, file and follow-up always enabled, since
        // their ids fall to the default case.
        boolean result = true;
        switch (resid) {
            case R.string.voip_btn_voip_text:
                result = isVoIPCallPluginEnable;
                break;
            case R.string.app_panel_video:
                result = isVideoPluginEnable;
                break;
            case R.string.app_panel_interphone:
                result = isTalkPluginEnable;
                break;
            case R.string.app_panel_chatroom:
                result = isMeetPluginEnable;
                break;
            default:
                break;
        }
        return result;
    }
    
    /**
     * Pairs each string id with its localized label and drawable, and sets the id to that same
     * string resource, so callers can tell entries apart by resource id instead of by the
     * translated text.
     */
    private Capability getCapability(int resid) {
        Capability cap = null;
        switch (resid) {
            case R.string.voip_btn_voip_text:
                cap = new Capability(getContext().getString(R.string.voip_btn_voip_text), R.drawable.voip_call);
                break;
            case R.string.app_panel_pic:
                cap = new Capability(getContext().getString(R.string.app_panel_pic), R.drawable.image_icon);
                break;
            case R.string.app_panel_tackpic:
                cap = new Capability(getContext().getString(R.string.app_panel_tackpic), R.drawable.photograph_icon);
                break;
            case R.string.app_panel_file:
                cap = new Capability(getContext().getString(R.string.app_panel_file), R.drawable.capability_file_icon);
                break;
            case R.string.app_panel_video:
                cap = new Capability(getContext().getString(R.string.app_panel_video), R.drawable.video_icon);
                break;
            case R.string.app_panel_interphone:
                cap = new Capability(getContext().getString(R.string.app_panel_interphone), R.drawable.talkback_icon);
                break;
            case R.string.app_panel_chatroom:
                cap = new Capability(getContext().getString(R.string.app_panel_chatroom), R.drawable.voice_conferencing_icon);
                break;
            case R.string.app_panel_followup:
                cap = new Capability(getContext().getString(R.string.app_panel_followup), R.drawable.follow_up_icon);
                break;
            default:
                break;
        }
        cap.setId(resid);
        return cap;
    }
	
    /**
     * Taken from CCPAppManager when the object is built; if that is null, getContext falls back to
     * the application context on first use and keeps it for later calls.
     */
    private Context mContext = CCPAppManager.getContext();
    private Context getContext() {
        if(mContext==null) {
            mContext = CASApplication.getInstance().getApplicationContext();
        }
        return mContext;
    }
	
	public void setVideoPluginEnable(boolean isVideoPluginEnable) {
		this.isVideoPluginEnable = isVideoPluginEnable;
	}
	
	public boolean isVideoPluginEnable() {
		return isVideoPluginEnable;
	}
	
	public void setVoIPCallPluginEnable(boolean isVoIPCallPluginEnable) {
		this.isVoIPCallPluginEnable = isVoIPCallPluginEnable;
	}
	
	public boolean isVoIPCallPluginEnable() {
		return isVoIPCallPluginEnable;
	}
	
	public void setTalkPluginEnable(boolean isTalkPluginEnable) {
		this.isTalkPluginEnable = isTalkPluginEnable;
	}
	
	public boolean isTalkPluginEnable() {
		return isTalkPluginEnable;
	}
	
	public void setMeetPluginEnable(boolean isMeetPluginEnable) {
		this.isMeetPluginEnable = isMeetPluginEnable;
	}
	
	public boolean isMeetPluginEnable() {
		return isMeetPluginEnable;
	}
}
