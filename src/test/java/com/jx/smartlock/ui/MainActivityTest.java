/*
 * Robolectric tests of the main screen. The first test checks that each of the five tabs has its
 * title, its icon and the page fragment at the same pager index, and that the tab host and the
 * pager follow each other in both directions. It also checks that the back key closes the main
 * screen and another open screen. The second test reads the store and community pages and checks
 * that the device page's banner holds two images and advances after 1.5 s of looper time. The
 * public page() helper turns the pager and returns the shown fragment's view, so other tests can
 * reuse it.
 */
package com.jx.smartlock.ui;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.jx.smartlock.R;
import com.jx.smartlock.adapter.FragmentAdapter;
import com.jx.smartlock.fragment.*;
import com.jx.smartlock.standin.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static com.jx.smartlock.StartApp.visibleTexts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs once before any test in this class, so each test can rely on what StandIns.start() sets
     * up.
     */
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void fiveTabsAndPagerTurnTogetherAndBackClosesEveryScreen() {
        // setup() drives the activity through create, start and resume, so the tab host, the pager
        // and the adapter exist before they are looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost host = main.findViewById(android.R.id.tabhost);
        ViewPager pager = main.findViewById(R.id.view_pager);
        String[] titles = {"商店", "消息", "设备", "社区", "我的"};
        int[] icons = {R.drawable.tab_shangdian, R.drawable.tab_xiaoxi, R.drawable.tab_shebei, R.drawable.tab_shequ, R.drawable.tab_wode};
        Class<?>[] pages = {StoreFragment.class, MessageFragment.class, DeviceFragment.class, CommunityFragment.class, MyFragment.class};
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            // Each tab spec is found by a tag equal to its title, so titles[i] must match the tag
            // the activity gives that tab.
            View tab = shadowOf(shadowOf(host).getSpecByTag(titles[i])).getIndicatorAsView();
            assertEquals(List.of(titles[i]), visibleTexts(tab));
            // getCreatedFromResId gives the resource the indicator's drawable was loaded from,
            // which is compared against the expected icon at the same index.
            assertEquals(icons[i], shadowOf(((ImageView) tab.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
            assertTrue(pages[i].isInstance(((FragmentAdapter) pager.getAdapter()).getItem(i)));
        }
        // Both directions are checked: choosing tab 3 must move the pager to page 3, and moving
        // the pager to page 1 must select tab 1.
        host.setCurrentTab(3);
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, host.getCurrentTab());

        // AboutActivity is started on its own, not from the main screen, yet it is expected to
        // finish too when back is pressed on the main screen.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing() && about.isFinishing());
    }

    @Test
    public void storeAndCommunityShowTheirPagesAndDeviceBannerTurnsByItself() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(visibleTexts(page(main, 0)).contains("商店即将开放, 敬请期待"));
        assertTrue(visibleTexts(page(main, 3)).contains("社区即将开放, 敬请期待"));

        // The banner widget's first child is taken to be its ViewPager.
        ViewPager banner = (ViewPager) ((ViewGroup) page(main, 2).findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, banner.getChildCount());
        for (int i = 0; i < 2; i++) {
            // A Glide Request left in each image view's tag shows that an image load was started
            // for both banner views.
            assertTrue(((ImageView) banner.getChildAt(i)).getTag() instanceof Request);
        }
        assertEquals(0, banner.getCurrentItem());
        // idleFor moves the main looper's clock 1500 ms ahead and runs the delayed posts that fall
        // due, so the banner must move from item 0 to item 1 within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, banner.getCurrentItem());
    }

    /** Turns the main screen to a tab and gives that tab's page. */
    public static View page(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Passing false skips the smooth scroll, and idle() then runs pending work, so the
        // fragment has created its view before getView() is read.
        pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentAdapter) pager.getAdapter()).getItem(tab).getView();
    }
}
