/*
 * Stand-in for the support library's ViewPager, the partner of the FragmentPagerAdapter stand-in: a plain
 * pager that holds every page of its adapter, shows the current one and hides the others. As in the
 * real pager, the pages are made at the first measure and the current page is kept across
 * recreation; setCurrentItem stands for the swipe.
 */
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private FragmentPagerAdapter adapter;
    private int current;
    private boolean populated;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
        populated = false;
        requestLayout();
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        current = item;
        if (populated) {
            // No clamping here; the support pager clamps the item to the adapter's range.
            adapter.setPrimaryItem(this, current);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter != null && !populated) {
            populated = true;
            // Every page is made and kept; the support pager keeps only those within its offscreen
            // limit.
            adapter.setPrimaryItem(this, current);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putInt("current", current);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("superState"));
        setCurrentItem(bundle.getInt("current"));
    }
}
