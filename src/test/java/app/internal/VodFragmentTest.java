/*
 * Robolectric tests of the phone home screen. A logged-in user with a prefetched catalogue and one
 * history entry opens MobileMainActivity, and the tests read the continue shelf, the featured
 * pager, the platform row titles and the VodFragment page dots. Setup must run in this order:
 * login, then prefetch, then the history entry, then the activity. The main looper is then idled
 * for two seconds so posted view work finishes before any assertion reads the views.
 */
package app.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lanvefen.HistoryItem;
import com.lanvefen.MobileMainActivity;
import com.talvotra.series.apiteste.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class VodFragmentTest extends AppTest {
    /**
     * Rebuilt by openHome before each test, so no view state carries over from one test to the
     * next.
     */
    private MobileMainActivity activity;

    @Before
    public void openHome() {
        loginAs("teste", "1234");
        assertTrue(ServiceLocator.get().repository().prefetch(context()));
        // This single history entry is why the continue shelf is expected to hold exactly one
        // item.
        HistoryStore.add(context(), new HistoryItem(2001, "Força Tática", null, ContentType.SERIES, 0L, null, "20", 48, null));
        activity = Robolectric.buildActivity(MobileMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void homeShowsTheShelvesTheFeaturedPagerAndThePlatformRows() {
        RecyclerView continueShelf = activity.findViewById(R.id.mobile_vod_continue_recycler);
        assertEquals(1, continueShelf.getAdapter().getItemCount());
        // Banner items: one series of each " › " parent (Ação, Drama) of the stub catalogue.
        ViewPager2 pager = activity.findViewById(R.id.featured_viewpager);
        assertEquals(2, pager.getAdapter().getItemCount());
        // The platform rows container has no id lookup here; it is found by its view tag, searched
        // from the window's decor view down.
        ViewGroup rows = activity.getWindow().getDecorView().findViewWithTag("talvotra_platform_rows");
        assertNotNull(rows);
        List<String> titles = new ArrayList<>();
        // Only LinearLayout children count as rows, and each row's first child is read as its
        // title TextView; children of any other type are skipped.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof LinearLayout)
                titles.add(((TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(0)).getText().toString());
        // Root categories first, then the parents made from " › " names (TopicHierarchy.roots).
        assertEquals(List.of("Anime", "Kids", "Comédia", "Ação", "Drama"), titles);
    }

    @Test
    public void dotsMarkOnlyTheSelectedPage() {
        VodFragment home = (VodFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mobile_main_container);
        LinearLayout dots = activity.findViewById(R.id.layout_dots);
        // updateDots(count, selected): with 3 pages and page 1 selected, dot 0 shows
        // bg_dot_inactive and dot 1 shows bg_dot_active, checked through the resource id each
        // drawable was created from.
        home.updateDots(3, 1);
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.bg_dot_inactive, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bg_dot_active, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // A single page shows no dots at all: count 1 empties the container, removing the three
        // dots built just before.
        home.updateDots(1, 0);
        assertEquals(0, dots.getChildCount());
    }
}
