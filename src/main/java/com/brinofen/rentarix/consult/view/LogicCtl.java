/*
 * Base class for the view controllers: it keeps the model in m for subclasses and provides
 * helpers. find casts findViewById to the caller's type, and setTxt shows "" for null or empty
 * text.
 */
package com.brinofen.rentarix.consult.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public abstract class LogicCtl<T>{
    
    protected T m;

    public LogicCtl(T t) {
	this.m=t;
    }
    
    protected void inflate(){
    }
    
    @SuppressWarnings("unchecked")
    protected <W>W find(int id,View v){
	return (W) v.findViewById(id);
    }
    
    
    protected void setTxt(TextView tv,String s){
	if(isNull(s))tv.setText("");
	else tv.setText(s);
    }
    
    protected boolean isNull(String s){
	return TextUtils.isEmpty(s);
    }

}
