/*
 * Contract for a chat list row: build or recycle its item view, bind a message at a list position
 * into its holder, and report an integer view type.
 */
package com.brinofen.rentarix.model.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.brinofen.rentarix.model.BaseHolder;

public interface IChattingRow {

    public View buildChatView(LayoutInflater inflater, View convertView);

    public void buildChattingBaseData(Context context, BaseHolder tag, IMessageDetail message,
            int position);

    public int getChatViewType();
}
