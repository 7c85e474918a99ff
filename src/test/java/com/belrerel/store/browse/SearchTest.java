/*
 * Drives the search screen against the backend each test starts with Host.backend(). Each search
 * opens a results list from SearchActivity. The kept history is read back two ways: from the chips
 * in the flow layout, and from the "search" preference. The history carries from one search screen
 * to the next, so the steps in searchKeepsAndClearsTheHistory must run in the order written.
 */
package com.belrerel.store.browse;

import static com.belrerel.store.Host.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belrerel.store.Host;
import com.belrerel.store.common.util.PreferenceHelper;
import com.belrerel.store.ui.activity.CommonGoodsListActivity;
import com.belrerel.store.ui.activity.SearchActivity;
import com.belrerel.store1318.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** SHOP-3: searching goods from the home screen, with the search history the app keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h2000dp")
public class SearchTest {

    /**
     * Runs after each test and closes the backend that the test opened.
     */
    @After
    public void stop() {
        Host.stopBackend();
    }

    /**
     * Opens the search screen from home and fails the test unless the activity started next is
     * SearchActivity.
     */
    private static Activity openSearch(Activity home) {
        Host.click(home, "搜索");
        Activity search = Host.next(home);
        assertEquals(SearchActivity.class, search.getClass());
        return search;
    }

    /** Types a word, taps 搜索; the search screen closes and the results open. */
    private static Activity search(Activity home, String word) {
        Activity search = openSearch(home);
        Host.type(search, "请输入搜索内容", word);
        Host.click(search, R.id.search_btn);
        // The search screen must finish itself before the results appear; Browse.opened(search)
        // then takes the screen it started.
        assertTrue(search.isFinishing());
        return Browse.opened(search);
    }

    /**
     * Chips are read only while the flow layout is visible. A hidden layout reads as an empty
     * list, so both hidden and empty history print as "[]".
     */
    private static List<String> history(Activity search) {
        ViewGroup chips = (ViewGroup) search.findViewById(R.id.historical_search_flowlayout);
        return chips.getVisibility() == View.VISIBLE ? Host.texts(chips) : new ArrayList<String>();
    }

    /** Results of typed words; the words kept newest first (a repeated one keeps its place); a kept word searches again; clearing empties it. */
    @Test
    public void searchKeepsAndClearsTheHistory() throws Exception {
        Host.backend();
        Activity home = Browse.home();
        Activity results = search(home, "坚果");
        assertEquals(CommonGoodsListActivity.class, results.getClass());
        assertShows(results, "搜索", "每日坚果 750g");
        assertFalse(Host.texts(results).contains("黄油曲奇 400g"));

        assertShows(search(home, "乌龙"), "冷泡乌龙茶 12瓶");

        Activity again = openSearch(home);
        // 乌龙 comes first because it was searched after 坚果.
        assertEquals("[乌龙, 坚果]", history(again).toString());
        Host.type(again, "请输入搜索内容", "坚果");
        Host.click(again, R.id.search_btn);
        Host.next(again);
        again = openSearch(home);
        assertEquals("[乌龙, 坚果]", history(again).toString());
        // Tapping a kept word searches at once: the screen finishes without the search button
        // being tapped.
        Host.click(again.findViewById(R.id.historical_search_flowlayout), "乌龙");
        assertTrue(again.isFinishing());
        assertShows(Browse.opened(again), "冷泡乌龙茶 12瓶");

        again = openSearch(home);
        Host.click(again, R.id.the_empty);
        assertEquals("[]", history(again).toString());
        // The default "x" makes this fail if the key is missing, so the check proves the value was
        // set to the empty string.
        assertEquals("", PreferenceHelper.getMyPreference().getSetting().getString("search", "x"));
        again = openSearch(home);
        assertEquals("[]", history(again).toString());
        // With nothing kept, the clear control is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.the_empty).getVisibility());
    }

    /** Nothing typed: a hint and no search; a word no goods has: the empty result. */
    @Test
    public void emptyInputAndUnknownWord() throws Exception {
        Host.backend();
        Activity search = Host.open(SearchActivity.class);
        // Input made only of spaces counts as empty: a hint toast appears, the screen stays, and
        // nothing is started.
        Host.type(search, "请输入搜索内容", "  ");
        Host.click(search, R.id.search_btn);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        assertEquals(null, Host.next(search));

        Host.type(search, "请输入搜索内容", "榴莲");
        Host.click(search, R.id.search_btn);
        Activity results = Browse.opened(search);
        assertShows(results, "暂无数据");
        // Host.screen supplies the screen's texts as the failure message.
        assertFalse(Host.screen(results), Host.texts(results).contains("每日坚果 750g"));
    }
}
