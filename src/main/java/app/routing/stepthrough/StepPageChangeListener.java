/*
 * Watches ViewPager paging for the step-by-step cards. Each selected page is shown through
 * RouteStepPagerFragment, and selections made by swiping are logged as Next or Previous by
 * comparing them with the last selected page.
 */
package app.routing.stepthrough;

import androidx.viewpager.widget.ViewPager;

import com.melvovio.analytics.AnalyticsManager;

import app.util.Log2;

public class StepPageChangeListener implements ViewPager.OnPageChangeListener {
    public final RouteStepPagerFragment pager;
    public boolean isDragging;
    public int lastPage;

    public StepPageChangeListener(RouteStepPagerFragment pager) {
        this.pager = pager;
        this.isDragging = false;
        lastPage = 0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log2.log(RouteStepPagerFragment.TAG, "onPageScrollStateChanged [" + state + "]");
        // isDragging stays true through settling and clears only at idle, so the page selected at
        // the end of a swipe still counts as a swipe.
        if (state == ViewPager.SCROLL_STATE_IDLE && isDragging) {
            isDragging = false;
        }

        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isDragging = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log2.log(RouteStepPagerFragment.TAG, "onPageScrolled [" + position + "]");
    }

    @Override
    public void onPageSelected(int position) {
        Log2.log(RouteStepPagerFragment.TAG, "onPageSelected [" + position + "]");
        pager.showStep(position);
        if (isDragging) {
            if (lastPage < position) {
                AnalyticsManager.getInstance().logEventToFirebase("CardView_StepByStep_Next", "interaction", "swipe");
            } else {
                AnalyticsManager.getInstance().logEventToFirebase("CardView_StepByStep_Previous", "interaction", "swipe");
            }
        }
        // Updated on every selection, swiped or not, so the next comparison is made against the
        // page actually shown.
        lastPage = position;
    }

}
