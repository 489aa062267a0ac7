/*
 * Gives one scrolling API over two platform scrollers. create picks OverScroller on API level 9
 * and above and falls back to Scroller on older levels. Callers start motion with fling, then call
 * computeScrollOffset on each frame and read getCurrX and getCurrY until it returns false, or stop
 * it early with forceFinished.
 */
package com.syvevel.im;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;
import android.widget.Scroller;

public abstract class ScrollerCompat
{
    
    public static ScrollerCompat create(Context context)
    {
        // OverScroller exists only from API level 9, so older devices get the Scroller-backed
        // version.
        if (android.os.Build.VERSION.SDK_INT < 9)
        {
            return new ScrollerCompatBase(context);
        }
        else
        {
            return new ScrollerCompatApi9(context);
        }
    }
    
    public abstract boolean computeScrollOffset();
    
    public abstract void forceFinished(boolean finished);
    
    public abstract int getCurrX();
    
    public abstract int getCurrY();
    
    public abstract void fling(int startX, int startY, int velocityX,
            int velocityY, int minX, int maxX, int minY, int maxY, int overX,
            int overY);
    
    private static class ScrollerCompatBase extends ScrollerCompat
    {
        private Scroller scroller;
        
        public ScrollerCompatBase(Context context)
        {
            scroller = new Scroller(context);
        }
        
        @Override
        public boolean computeScrollOffset()
        {
            return scroller.computeScrollOffset();
        }
        
        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY,
                int minX, int maxX, int minY, int maxY, int overX, int overY)
        {
            // Scroller.fling takes no overscroll distances, so overX and overY are ignored here.
            // On this path the motion stops hard at the min and max bounds.
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX,
                    minY, maxY);
            
        }
        
        @Override
        public void forceFinished(boolean finished)
        {
            scroller.forceFinished(finished);
        }
        
        @Override
        public int getCurrX()
        {
            return scroller.getCurrX();
        }
        
        @Override
        public int getCurrY()
        {
            return scroller.getCurrY();
        }
    }
    
    /**
     * The annotation tells lint that this class is used only on API level 9 and above. create
     * enforces that at runtime.
     */
    @TargetApi(9)
    private static class ScrollerCompatApi9 extends ScrollerCompat
    {
        private OverScroller overScroller;
        
        public ScrollerCompatApi9(Context context)
        {
            overScroller = new OverScroller(context);
        }
        
        @Override
        public boolean computeScrollOffset()
        {
            return overScroller.computeScrollOffset();
        }
        
        @Override
        public void fling(int startX, int startY, int velocityX, int velocityY,
                int minX, int maxX, int minY, int maxY, int overX, int overY)
        {
            // Here overX and overY are passed through, so the fling may travel past the bounds by
            // up to that many pixels before it settles back.
            overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX,
                    minY, maxY, overX, overY);
            
        }
        
        @Override
        public void forceFinished(boolean finished)
        {
            overScroller.forceFinished(finished);
            
        }
        
        @Override
        public int getCurrX()
        {
            return overScroller.getCurrX();
        }
        
        @Override
        public int getCurrY()
        {
            return overScroller.getCurrY();
        }
        
    }
    
}
