/*
 * Keeps the soft keyboard height in static state and shared preferences. getKeybordHeight reads
 * the saved height once, falls back to 230dp in pixels, or to 690 when no context is available,
 * and caches it in mDefaultHeight. saveKeybordHeight clamps a new height to the 230dp–320dp pixel
 * range, caches it and saves it. mTop and mBottom track the largest top and bottom values
 * reported. checkKeybord tests a raw number against 230–320 without any dp conversion.
 */
package com.brinofen.rentarix.ui.plugin.tools;

import android.content.Context;

import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.plugin.ResourceHelper;

import java.io.InvalidClassException;

public class KeybordHeight {
    
    private static int mDefaultHeight = -1;
    
    private static int mTop = -1;
    private static int mBottom = -1;
    
    /**
     * Each bound only ever rises; smaller values are ignored.
     */
    public static void setAbailable(int top , int bottom){
        if(top > mTop){
            mTop = top;
        }
        if(bottom > mBottom){
            mBottom = bottom;
        }
    }
    /**
     * Returns true only on the first report, while either bound is still negative. Later reports
     * can only raise a bound. Example: with mTop 100 and mBottom 800, a call with (50, 900) leaves
     * mTop 100, sets mBottom 900 and returns false.
     */
    public static boolean modifyAbailable(int top , int bottom){
        boolean flag = false;
        if(mTop<0 || mBottom<0){
            setAbailable(top, bottom);
            flag = true;
        }else {
            if(top !=mTop || bottom !=mBottom){
                setAbailable(top, bottom);
            }
        }
        return flag;
    }
    
    /**  获取默认的键盘高度
     * @param context
     * @return
     */
    public static  int getKeybordHeight(Context context){
        int height = mDefaultHeight;
        // Once a positive height is cached, preferences are no longer read.
        if(mDefaultHeight>0){
            height = mDefaultHeight;
        }else if(!checkContext(context)){
            height = CCPPreferences.getSharedPreferences().getInt(
                    CCPPreferenceSettings.SETTINGS_KEYBORD_HEIGHT.getId(), 690);
        }else {
            height = CCPPreferences.getSharedPreferences().getInt(
                    CCPPreferenceSettings.SETTINGS_KEYBORD_HEIGHT.getId(),
                    ResourceHelper.fromDPToPix(context, 230));
            mDefaultHeight = height;
        }
        return height;
    }
    /**  键盘最大储存高度  
     *
     * <p>应该与  getKeybordHeight(Context)  函数同步存在
     * @param context
     * @return
     */
    public static  int get320(Context context){
        int height = 0;
        if(!checkContext(context)){
            return height;
        }else {
            height = ResourceHelper.fromDPToPix(context, 320);
        }
        return height;
    }
    /**  键盘最小存储高度 
     *
     * <p>应该与  getKeybordHeight(Context)  函数同步存在
     * @param context
     * @return
     */
    public static  int get230(Context context){
        int height = 0;
        if(!checkContext(context)){
            return height;
        }else {
            height = ResourceHelper.fromDPToPix(context, 230);
        }
        return height;
    }
    
    
    
    
    /** 保存键盘高度
     * @param context
     * @param h  键盘高度，会被限制在 230dp 到 320dp 之间
     * @return 保存成功
     */
    public static boolean saveKeybordHeight(Context context ,int h){
        // An unchanged height returns true at once, even without a context, and nothing is
        // written.
        if(mDefaultHeight == h){
            return true;
        }
        if(!checkContext(context)){
            return false;
        }
        int height = h;
        // Clamp example: if get320 returns 640 and get230 returns 460, then h=700 saves 640 and
        // h=400 saves 460.
        if(h > get320(context)){  // 键盘高度不要大于 320dp
            height = get320(context);
        }if(height < get230(context)){ // 键盘高度不要小于 230dp
            height = get230(context);
        }
        // The cache is updated before the write, so after an InvalidClassException it still holds
        // the new height while the method returns false.
        mDefaultHeight = height;
        try {
            CCPPreferences.savePreference(
                    CCPPreferenceSettings.SETTINGS_KEYBORD_HEIGHT,
                    mDefaultHeight,
                    true);
            return true;
        } catch (InvalidClassException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    
    private static final boolean checkContext(Context context){
        // A null argument falls back to the application context from CCPAppManager; false only
        // when both are null.
        Context ctx = context==null?CCPAppManager.getContext():context;
        if(ctx == null){
            return false;
        }
        return true;
    }
    
    
    /** 检查键盘高度 
     *
     * <p>
     * &gt; 320 或 &lt; 230 返回<b>true</b>
     * <p>
     * 230 &le; height &le; 320 返回<b>false</b>
     * @param h
     * @return
     */
    public static final boolean checkKeybord(int h){
        // Compares plain numbers with no dp conversion: 300 gives false, while 690 and 100 give
        // true.
        return h>320 || h<230;
    }
}
