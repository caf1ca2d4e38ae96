/*
 * Implements a swipe-to-reveal row. The first child fills the row and the second is laid out just
 * past its right edge; a drag scrolls the whole container left by up to the second child's width
 * to show it. onInterceptTouchEvent takes mostly-horizontal moves away from the children, and
 * onTouchEvent scrolls during the drag. On release, OverScroller snaps the row open or closed
 * based on fling velocity or position. The scroll offset and isMenuOpened are the shared state,
 * and computeScroll moves each animation frame.
 */
package com.pribenor.star.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * 侧滑菜单控件
 */

public class SwipeMenuLayout extends ViewGroup {

    private VelocityTracker mVelocityTracker;
    private OverScroller mScroller;
    /**
     * Position of the last handled event; drag steps are measured from here, not from the down
     * point.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Down position, used on release to tell a tap from a swipe.
     */
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;
    private int mMaxVelocity;//系统识别的最大的Fling动作所对应的速度
    private int mMinVelocity;//系统识别的最小的Fling动作所对应的速度
    /**
     * Set in onLayout from the second child's measured width. With only one child it stays 0,
     * which keeps the scroll at 0 in both directions.
     */
    private int mSwipeWidth; // 侧滑菜单的总距离
    /**
     * Records the target state and is set as soon as an animation starts, so it can be ahead of
     * the visible offset.
     */
    private boolean isMenuOpened;
    /**
     * True from the first move past the touch slop until up or cancel.
     */
    private boolean isBeingDrag; // 判断是否是滑动状态
    private boolean mSwipeEnable = true; // 是否可以滑动,默认可以
    public static final int MAX_SCROLLER_DURATION = 300;// 使用OverScroller滑动的最长时间(毫秒)

    public SwipeMenuLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mScroller = new OverScroller(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The first child's measured height is written into every later child's layout params, so
        // the menu is measured at exactly the content height. The container's width also comes
        // from the first child.
        if (heightMode == MeasureSpec.UNSPECIFIED) {// 高度未指定时，以第一个子View的高度为准
            int width = getMeasuredWidth();
            if (getChildCount() <= 0) {
                setMeasuredDimension(width, 0);
            } else {
                View child = getChildAt(0);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                int height = child.getMeasuredHeight();
                for (int i = 1; i < getChildCount(); i++) {
                    View childAt = getChildAt(i);
                    LayoutParams layoutParams = childAt.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = height;
                    }
                    measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
                }
                setMeasuredDimension(child.getMeasuredWidth(), height);
            }
        } else {
            // Otherwise the container keeps the standard size, and each child is measured against
            // the same specs.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measureChildren(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Example: with left padding 0, content width 300 and menu width 120, the menu spans 300
        // to 420, which is off-screen until scrollX reaches 120, the fully open offset.
        if (getChildCount() > 0) {
            View contentView = getChildAt(0);
            int cl = getPaddingLeft();
            int ct = getPaddingTop();
            int cr = cl + contentView.getMeasuredWidth();
            int cb = ct + contentView.getMeasuredHeight();
            contentView.layout(cl, ct, cr, cb);

            if (getChildCount() > 1) {
                View buttonView = getChildAt(1);
                mSwipeWidth = buttonView.getMeasuredWidth();
                int bl = cr;
                int bt = ct;
                int br = bl + buttonView.getMeasuredWidth();
                int bb = bt + buttonView.getMeasuredHeight();
                buttonView.layout(bl, bt, br, bb);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = super.onInterceptTouchEvent(ev);
        if (!isSwipeEnable()) {
            return ret;
        }
        boolean intercept = ret;
        int action = ev.getAction();
        switch (action) {
            // Down is never intercepted, so children still get the gesture; it only records the
            // start point for the slop test.
            case MotionEvent.ACTION_DOWN:
                intercept = false;
                mDownX = mLastMotionX = ev.getX();
                mDownY = mLastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the down point, so a slow drift adds up until it
                // crosses the slop.
                float xDiffDownToCurrent = Math.abs(ev.getX() - mDownX);
                float yDiffDownToCurrent = Math.abs(ev.getY() - mDownY);
                // 滑动距离大于mTouchSlop并且x轴滑动的距离大于y轴滑动的距离时，拦截Touch事件，以免影响上下滑动
                if (xDiffDownToCurrent > mTouchSlop && xDiffDownToCurrent > yDiffDownToCurrent) {
                    intercept = true;
                } else {
                    intercept = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                intercept = false;
                // Touching the content area of an open row closes the row and consumes the touch.
                // With width 300 and menu width 120, any up at x below 180 closes it.
                if (isMenuOpened() && ev.getX() < getWidth() - mSwipeWidth){
                    smoothCloseMenu();
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                intercept = false;
                // Cancel stops a running snap animation wherever it is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSwipeEnable()) {
            return super.onTouchEvent(event);
        }
        boolean ret = true;
        // Every event that reaches this handler is added to the tracker, so the release velocity
        // covers the whole handled gesture.
        obtainVelocityTracker(event);
        float currentX = event.getX();
        float currentY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = currentX;
                mLastMotionY = currentY;
                // On an open row, down is consumed without showing the pressed state.
                if (isMenuOpened) {
                    setPressed(false);
                    return ret;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwipeEnable) {
                    float xDiff = currentX - mLastMotionX;
                    float yDiff = currentY - mLastMotionY;
                    // A drag starts only when the horizontal move beats both the slop and the
                    // vertical move. Until then mLastMotionX isn't updated, so the distance keeps
                    // adding up.
                    if (!isBeingDrag) {
                        float absDiffX = Math.abs(xDiff);
                        if (absDiffX > mTouchSlop && absDiffX > Math.abs(yDiff)) {
                            isBeingDrag = true;
                        }
                    }
                    if (isBeingDrag) {
                        // The step is truncated to int while mLastMotionX moves to the exact float
                        // position, so sub-pixel fractions are dropped on each move.
                        int diffX = (int) xDiff;
                        if (isChildNeedScroll(diffX)) {
                            // The scroll is opposite to the finger: moving left gives a negative
                            // diffX, which raises scrollX and reveals the menu.
                            scrollBy(-diffX, 0);
                        }
                        mLastMotionX = currentX;
                        mLastMotionY = currentY;
                    }
                    if (isBeingDrag) {
                        setPressed(false);
                        return ret;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isBeingDrag = false;
                // Velocity in pixels per second, capped at the system's maximum fling velocity; a
                // positive value means the finger moved right.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                scrollByVelocityX(mVelocityTracker.getXVelocity());
                releaseVelocityTracker();
                // 展开状态的时候不让事件继续传递
                if(Math.abs(mDownX-currentX)>mTouchSlop||Math.abs(mDownY-currentY)>mTouchSlop||isMenuOpened()){
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(event);
                    return ret;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isBeingDrag = false;
                mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                scrollByVelocityX(mVelocityTracker.getXVelocity());
                releaseVelocityTracker();
                break;
        }
        // A row that is not clickable still returns true, so it keeps getting the rest of the
        // gesture.
        if (isClickable()) {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        // On each frame while OverScroller is running, copy its position and ask for another
        // frame; this stops once computeScrollOffset reports the animation is done.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 判断子view是否需要scroll
     *
     * @param diffX 大于0表示手指向右滑动，小于0表示手指向左滑动
     * @return true表示子view在x轴方向需要滑动
     */
    private boolean isChildNeedScroll(int diffX) {
        // Returns false when the step would cross an edge, after clamping to that edge itself and
        // setting isMenuOpened. With menu width 120 and scrollX 100, a diffX of -30 would reach
        // 130, so the row is set to 120 and marked open; a diffX of -10 returns true and the
        // caller scrolls to 110.
        boolean ret = false;
        int scrollX = getScrollX();
        if (diffX > 0) {// 手指向右边滑动
            if (scrollX <= 0) {// 不允许子view继续向右滑动
                return ret;
            } else {
                // A rightward step larger than the current offset would go past 0, so the row
                // snaps closed instead.
                if ((diffX - scrollX) > 0) {
                    scrollTo(0, 0);
                    isMenuOpened = false;
                    return ret;
                }
            }
        } else {// 手指向左边滑动
            if (scrollX >= mSwipeWidth) {// 不允许子view继续向左滑动
                return ret;
            } else {
                if ((scrollX - diffX) > mSwipeWidth) {
                    scrollTo(mSwipeWidth, 0);
                    isMenuOpened = true;
                    return ret;
                }
            }
        }
        ret = true;
        return ret;
    }

    /**
     * 根据x轴手指滑动的速度进行处理
     *
     * @param xVelocity Absolute value determines the force of the fling action
     */
    private void scrollByVelocityX(float xVelocity) {
        int scrollX = getScrollX();
        // A fling only counts when it is fast enough and the row is at least a third open. With
        // menu width 120, a left fling at scrollX 50 opens (50 is at least 40), while at scrollX
        // 30 the nearest-edge rule closes the row, even for a right fling.
        if ((Math.abs(xVelocity) > mMinVelocity) && (scrollX >= mSwipeWidth / 3)) {
            int swipeDistance = (xVelocity > 0) ? (0) : (mSwipeWidth);
            int dx = 0;
            if (xVelocity > 0) {
                // 手指向右滑动，dx为负数，即scrollX变小
                dx = -scrollX;
                if (dx < 0) {
                    mScroller.startScroll(scrollX, 0, dx, 0, computeScrollDuration(scrollX, xVelocity));
                    isMenuOpened = false;
                    invalidate();
                }
            } else {
                // 手指向左滑动，dx为正数，即scrollX变大
                dx = swipeDistance - scrollX;
                // When the row is already fully open, dx is not positive, so nothing animates and
                // the flag is left as it is.
                if (dx > 0) {
                    mScroller.startScroll(scrollX, 0, dx, 0, computeScrollDuration(dx, xVelocity));
                    isMenuOpened = true;
                    invalidate();
                }
            }
        } else {
            scrollToEdage(scrollX);
        }
    }

    /**
     * 将scrollX移动到容器边缘
     * @param scrollX 当前x轴滚动距离
     */
    private void scrollToEdage(int scrollX){
        // At an exact edge only the flag is updated, and no animation starts.
        if (scrollX == 0) {// 左边界
            isMenuOpened = false;
        } else if (scrollX == mSwipeWidth) {// 右边界
            isMenuOpened = true;
        } else {
            // 中间状态
            int dx = 0;
            // Half-way rule: with a menu width of 120, an offset of 60 or more snaps open and
            // anything less snaps closed.
            if (scrollX >= mSwipeWidth / 2) {
                dx = mSwipeWidth - scrollX;
                mScroller.startScroll(scrollX, 0, dx, 0, computeScrollDuration(dx,0));
                isMenuOpened = true;
            } else {
                dx = -scrollX;
                mScroller.startScroll(scrollX, 0, dx, 0, computeScrollDuration(scrollX,0));
                isMenuOpened = false;
            }
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching stops any animation and puts the row closed at once, so it starts closed if it
        // is attached again.
        closeMenu();
    }

    private void obtainVelocityTracker(MotionEvent event) {
        // One tracker per gesture: it is obtained on the first handled event and recycled on up or
        // cancel.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * 计算使用OverScroller的滑动时间<br/>
     * 1.velocityX!=0,由于velocityX是像素每秒,所以要使用多少秒 = dx/velocityX<br/>
     * 2.velocityX==0,就是模拟一个差值,表示UI上滑动一页滑动的时间为0.2s,就是(pageDelta+1)*100<br/>
     *
     * @return OverScroller动画滑动的时间
     */
    private int computeScrollDuration(int dx, float velocityX) {
        // With content width 300, dx 120 and velocity 0, pageDelta is 0.4, giving 140 ms. At 2000
        // px/s the ratio is 0.4, the influence is about -0.047 and the distance about 143, giving
        // 4 * round(71.5) = 284 ms. Slower flings reach the 300 ms cap.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int halfWidth = width / 2;
        float distanceRatio = Math.min(1.0f, 1.0f * Math.abs(dx) / width);
        float distance = halfWidth + halfWidth * distanceInfluenceForSnapDuration(distanceRatio);
        float absVelocityX = Math.abs(velocityX);
        int duration = 0;
        if (absVelocityX > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / absVelocityX));
        } else {
            float pageDelta = (float) Math.abs(dx) / width;
            duration = (int) ((pageDelta + 1) * 100);
        }
        return Math.min(duration, MAX_SCROLLER_DURATION);
    }

    /**
     * 相关常数
     */
    private float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f; // center the values about 0.
        f *= 0.3f * Math.PI / 2.0f;
        // For f from 0 to 1 the result runs from about -0.23 to 0.23, so short moves get a
        // slightly shorter distance and long ones a longer one.
        return (float) Math.sin(f);
    }

    /**
     * 获取是否开启
     */
    public boolean isMenuOpened(){
        // Also reports open when a drag reached the menu width exactly without clamping. For
        // example, scrollX 100 with a diffX of -20 scrolls to 120 but leaves the flag false.
        return isMenuOpened || (getScrollX()>0 && getScrollX()==mSwipeWidth);
    }

    public void smoothCloseMenu(){
        int scrollX = getScrollX();
        int dx = -scrollX;
        // Starts from wherever the row is, even mid-animation, and the flag changes at once,
        // before the animation finishes.
        mScroller.startScroll(scrollX, 0, dx, 0, computeScrollDuration(scrollX,0));
        invalidate();
        isMenuOpened = false;
    }

    public void closeMenu(){
        // A smooth open or close still running would scroll the row again afterwards.
        mScroller.abortAnimation();
        scrollTo(0, 0);
        isMenuOpened = false;
    }

    public void openMenu(){
        // Before the first layout mSwipeWidth is 0, so this leaves the row at 0 but still marks it
        // open.
        scrollTo(mSwipeWidth, 0);
        isMenuOpened = true;
    }

    public void smoothOpenMenu(){
        int scrollX = getScrollX();
        int dx = mSwipeWidth - scrollX;
        mScroller.startScroll(scrollX, 0, dx, 0, computeScrollDuration(dx,0));
        invalidate();
        isMenuOpened = true;
    }

    /**
     * 获取是否可以滑动
     */
    public boolean isSwipeEnable() {
        return mSwipeEnable;
    }

    /**
     * 设置是否可以滑动
     */
    public void setSwipeEnable(boolean mSwipeEnable) {
        // Both touch handlers check this first. Turning it off during a drag skips the release
        // snap, so the row stays at its current offset.
        this.mSwipeEnable = mSwipeEnable;
    }
}
