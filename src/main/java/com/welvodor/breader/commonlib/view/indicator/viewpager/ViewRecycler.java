/*
 * Keeps pools of detached page Views, one SparseArray per view type, keyed by position, so a pager
 * adapter can reuse them. setViewTypeCount must run first to build the piles. addScrapView fills a
 * pile, and obtainView prefers a view scrapped at the same position before falling back to any
 * other. scrapActiveViews moves views from the active array into the piles, then trims each pile
 * to the active array's length.
 */
package com.welvodor.breader.commonlib.view.indicator.viewpager;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {

    /**
     * These are parallel arrays: activePositions[i] is read as the view type of activeViews[i],
     * and -1 marks a cleared slot.
     */
    private View[] activeViews = new View[0];
    private int[] activePositions= new int[0];
    private int viewTypeCount;
    private SparseArray<View>[] scrapViews;
    private SparseArray<View> defaultScrapViews;

    public void setViewTypeCount(int viewTypeCount) {
        if(viewTypeCount<1){
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }

        @SuppressWarnings("unchecked")
        SparseArray<View>[] scrapViews=new SparseArray[viewTypeCount];
        for(int i=0;i<viewTypeCount;++i){
            scrapViews[i]=new SparseArray<View>();
        }
        this.viewTypeCount=viewTypeCount;
        defaultScrapViews=scrapViews[0];
        this.scrapViews=scrapViews;
    }

    View obtainView(int position,int viewType){
        View result = null;

        // With one type, the requested viewType is ignored; with several, an out-of-range type
        // yields null rather than throwing.
        if(viewTypeCount==1){
            result=retrieveFromScrap(defaultScrapViews, position);
        }else if(viewType>=0 && viewType<scrapViews.length){
            result=retrieveFromScrap(scrapViews[viewType], position);
        }
        return result;
    }

    @SuppressLint("NewApi")
    void addScrapView(View v,int position,int viewType){
        // With several types, viewType must lie in 0..count-1 or the array access throws. Putting
        // a view at a key already in use replaces the older view.
        if(viewTypeCount==1){
            defaultScrapViews.put(position, v);
        }else{
            scrapViews[viewType].put(position, v);
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            v.setAccessibilityDelegate(null);
        }
    }

    @SuppressLint("NewApi")
    void scrapActiveViews(){
        final View[] activeViews = this.activeViews;
        final int[] activePositions = this.activePositions;
        final boolean multipleScraps = viewTypeCount>1;

        SparseArray<View> scrapViews;
        if(viewTypeCount==1){
            scrapViews=defaultScrapViews;
        }else{
            scrapViews=null;
        }

        // Views are keyed by their array index i. Each slot is nulled and its type set to -1, so a
        // second call does not scrap the same view twice, and negative types are dropped rather
        // than pooled.
        for(int i= activeViews.length-1;i>=0;--i){
            final View victim=activeViews[i];
            if(null!=victim){
                int whichScrap=activePositions[i];
                activeViews[i]=null;
                activePositions[i]=-1;

                if(isRecyclable(whichScrap)){
                    if(multipleScraps){
                        scrapViews=this.scrapViews[whichScrap];
                    }
                    scrapViews.put(i,victim);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                        victim.setAccessibilityDelegate(null);
                    }
                }
            }
        }
        trimScrapViews();
    }

    private void trimScrapViews(){
        final int popularSize = activeViews.length;
        SparseArray<View> scrapPile;
        int extras;
        final int viewTypeCount  = this.viewTypeCount;
        final SparseArray<View>[] scrapViews = this.scrapViews;

        for (int i=0;i<viewTypeCount;++i){
            scrapPile=scrapViews[i];
            // Entries are removed from the highest key down until the pile is no larger than
            // activeViews; for example, keys {1,4,9} with length 1 lose 9 and then 4.
            extras=scrapPile.size()-popularSize;
            int index=scrapPile.size()-1;
            for(int j=0;j<extras;++j){
            	scrapPile.remove(scrapPile.keyAt(index--));
            }
        }
    }

    static View retrieveFromScrap(SparseArray<View> scrapViews,int position){
        int size=scrapViews.size();
        if(size>0){
            // A linear search looks for an exact position match, and failing that the entry with
            // the largest key is taken. With keys {2,5,7}, position 5 returns its own view and
            // position 3 returns the view at 7. Either way, the view returned is removed from the
            // pile.
            for (int i=0;i<size;++i){
                final int fromPosition=scrapViews.keyAt(i);
                final View view=scrapViews.get(fromPosition);
                if(fromPosition==position){
                    scrapViews.remove(fromPosition);
                    return view;
                }
            }
            final int index=size-1;
            final View last=scrapViews.valueAt(index);
            scrapViews.remove(scrapViews.keyAt(index));
            return last;
        }else{
            return null;
        }
    }

    protected boolean isRecyclable(int  viewType){
        return viewType>=0;
    }
}
