package com.privenix.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privenix.utils.AppResources;

/**
 * A scrolling row of tabs, one per page of a ViewPager and titled with the adapter's page titles.
 * A tap on a tab opens its page; an indicator under the tabs follows the pager as it moves.
 * Styled by the psts* attributes (colours and heights of the indicator, underline and dividers,
 * tab padding and background, tabs stretched to fill, capitals, and how far from the left the
 * selected tab is kept).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;

    private final Paint paint = new Paint();

    private final int indicatorColor, underlineColor, dividerColor;

    private final int indicatorHeight, underlineHeight, dividerPadding, tabPadding, tabBackground, scrollOffset;

    private final boolean shouldExpand, textAllCaps;

    private int currentPosition;

    private float currentOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        float dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(AppResources.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xFF666666);
        underlineColor = a.getColor(AppResources.styleable.PagerSlidingTabStrip_pstsUnderlineColor, 0x1A000000);
        dividerColor = a.getColor(AppResources.styleable.PagerSlidingTabStrip_pstsDividerColor, 0x1A000000);
        indicatorHeight = a.getDimensionPixelSize(AppResources.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, Math.round(8 * dp));
        underlineHeight = a.getDimensionPixelSize(AppResources.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, Math.round(2 * dp));
        dividerPadding = a.getDimensionPixelSize(AppResources.styleable.PagerSlidingTabStrip_pstsDividerPadding, Math.round(12 * dp));
        tabPadding = a.getDimensionPixelSize(AppResources.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, Math.round(24 * dp));
        scrollOffset = a.getDimensionPixelSize(AppResources.styleable.PagerSlidingTabStrip_pstsScrollOffset, Math.round(52 * dp));
        tabBackground = a.getResourceId(AppResources.styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
        shouldExpand = a.getBoolean(AppResources.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
        textAllCaps = a.getBoolean(AppResources.styleable.PagerSlidingTabStrip_pstsTextAllCaps, true);
        a.recycle();
    }

    /**
     * Makes one tab for each page of the pager's adapter, which must be set first.
     */
    public void setViewPager(final ViewPager pager) {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            String title = String.valueOf(adapter.getPageTitle(i));
            tab.setText(textAllCaps ? title.toUpperCase() : title);
            tab.setGravity(Gravity.CENTER);
            tab.setMaxLines(1);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            tab.setOnClickListener(v -> pager.setCurrentItem(page));
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        currentPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    scrollTo(tab.getLeft() + Math.round(positionOffset * tab.getWidth()) - scrollOffset, 0);
                }
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        int height = getHeight();
        float left = tab.getLeft(), right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (next != null) {
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        paint.setColor(dividerColor);
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            float x = tabsContainer.getChildAt(i).getRight();
            canvas.drawRect(x, dividerPadding, x + 1, height - dividerPadding, paint);
        }
    }
}
