package app.internal;

import androidx.viewpager2.widget.ViewPager2;

/** VodFragment case 4: moves the featured pager to the next of count pages every 6 s and redraws the dots. */
public final class AutoScrollTask implements Runnable {
    private final VodFragment fragment;
    private final int count;
    private final int kind;

    public AutoScrollTask(VodFragment fragment, int count, int kind) {
        this.fragment = fragment;
        this.count = count;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 4) return;
        ViewPager2 pager = fragment.getFeaturedPager();
        if (pager == null) return;
        int next = (pager.getCurrentItem() + 1) % count;
        pager.setCurrentItem(next, true);
        fragment.updateDots(count, next);
        fragment.getMainHandler().postDelayed(this, 6000L);
    }
}
