/*
 * Binds one row of a grid of contacts. Each child view of the row is filled by the adapter at an
 * index derived from the row number and the cells per row, and its click and long-click listeners
 * report that index. setRow and resetEachRowChildCount must come before binding, because the
 * adapter starts null and the cell count starts at zero.
 */
package com.brinofen.rentarix.ui.plugin.applet;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinofen.rentarix.ui.group.ContactsListArchAdapter;

public class ExpandViewBuilder
{
    private ContactsListArchAdapter mArchAdapter;
    private int mRowIndex;
    /**
     * Zero until resetEachRowChildCount is called, so before that onBindView fills no cells.
     */
    private int mRowChildCount;
    private int mBackground;

    public void setOnExpandItemClickListener(OnExpandItemClickListener expandItemClickListener)
    {
        this.mExpandItemClickListener = expandItemClickListener;
    }

    public void setOnExpandItemLongClickListener(OnExpandItemLongClickListener longClickListener)
    {
        this.mExpandItemLongClickListener= longClickListener;
    }

    private OnExpandItemClickListener mExpandItemClickListener;
    private OnExpandItemLongClickListener mExpandItemLongClickListener;

    public void resetEachRowChildCount()
    {
        mRowChildCount = 4;
    }

    public void setRow(ContactsListArchAdapter expandAdapter, int row)
    {
        mArchAdapter = expandAdapter;
        mRowIndex = row;
    }

    public void onBindView(View view)
    {
        ViewGroup telescopicView = (ViewGroup)view;
        if(mArchAdapter != null)
        {
            // Returns true for every touch, so the row consumes the touches that its cells do not
            // take.
            telescopicView.setOnTouchListener(mOnTouchListener);
            for (int i = 0; i < mRowChildCount; ++i)
            {
                View convertView = telescopicView.getChildAt(i);
                // Row-major index: with 4 cells per row, row 2 covers positions 8 to 11.
                final int position = mRowIndex * mRowChildCount + i;
                // The existing child is passed as the view to reuse and the return value is
                // ignored, so the adapter has to fill that view in place.
                mArchAdapter.getView(position, convertView, telescopicView);

                if(mExpandItemClickListener != null)
                {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is final for each loop pass, so each cell reports its own
                            // index.
                            mExpandItemClickListener.OnExpandItemClick(position);
                        }
                    });
                }

                if(mExpandItemLongClickListener != null)
                {
                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return mExpandItemLongClickListener.OnExpandItemLongClick(position);
                        }
                    });
                }
            }
        }
        if(mBackground >= 0)
        {
            view.setBackgroundResource(mBackground);
        }
    }

    private final View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    public interface OnExpandItemClickListener
    {
        public void OnExpandItemClick(int index);
    }

    public interface OnExpandItemLongClickListener
    {
        public boolean OnExpandItemLongClick(int index);
    }
}
