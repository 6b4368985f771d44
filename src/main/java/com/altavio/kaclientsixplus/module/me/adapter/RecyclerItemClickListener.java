/*
 * Turns taps on RecyclerView rows into callbacks carrying the tapped child view and its adapter
 * position. The RecyclerView offers each touch event to onInterceptTouchEvent first. A
 * GestureDetector decides whether that event completes a single tap, and only then is the listener
 * called and the event consumed.
 */
package com.altavio.kaclientsixplus.module.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView的点击：轻触一项时报告它的位置
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // Returning true from onSingleTapUp makes the detector report true for the up event that
        // ends a tap; scrolls and long presses report false and pass through.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // findChildViewUnder gives null over empty space, so the detector never sees those events
        // and no tap there is reported.
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mGestureDetector.onTouchEvent(e)) {
            // For a child being removed or not yet bound, getChildAdapterPosition is
            // RecyclerView.NO_POSITION (-1), and the listener receives that value as it is.
            mListener.onItemClick(child, view.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
