/*
 * Drives several library helpers directly under Robolectric and asserts what a user would see.
 * Each test builds a bare FragmentActivity or a single view and checks one helper: the tutorial
 * pager and its page transformer, the shared-element enter transition and callback, the week
 * check, the icon helper, the non-scrolling list, or the contrast colour. Tests share no state.
 * Those that need fragments, layout or animation idle the main looper before asserting, because
 * pending transactions, layout passes and animation frames run there.
 */
package com.melvabex.orderalert.woocommerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvabex.orderalert.library.adapters.TutorialSlidePagerAdapter;
import com.melvabex.orderalert.library.model.tutorial.TutorialPage;
import com.melvabex.orderalert.library.utils.BaseDateHelper;
import com.melvabex.orderalert.library.utils.IconHelper;
import com.melvabex.orderalert.library.utils.transformers.TutorialPageTransformer;
import com.melvabex.orderalert.library.utils.transitions.EnterSharedElementCallback;
import com.melvabex.orderalert.library.utils.transitions.TransitionUtils;
import com.melvabex.orderalert.library.views.NonScrollListView;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import app.util.ContrastHelper;

/** The library parts that have no screen in the app, used the way a caller uses them. */
public class LibraryPartsTest extends AppTestCase {

    @Test
    public void tutorialPagerShowsEachPageAndTransformerResetsOffScreenPages() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit the pager's pages right away.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A fragment pager adapter places and tags its page fragments by the pager's view id, so
        // the pager needs an id before the adapter is set.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new TutorialSlidePagerAdapter(activity.getSupportFragmentManager(), new ArrayList<>(Arrays.asList(
                new TutorialPage(R.drawable.ic_no_orders, "Never miss an order", "New orders arrive as alerts."),
                new TutorialPage(R.drawable.ic_mailbox, "Every detail", "Tap an order to see it all.")))));
        // Runs the queued fragment transaction so both page fragments exist with views. With two
        // pages and the pager's default of one page kept on each side, neither page is skipped.
        shadowOf(Looper.getMainLooper()).idle();

        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(2, pages.size());
        View second = pages.get(1).getView();
        assertEquals("Never miss an order", ((TextView) pages.get(0).getView().findViewById(R.id.tutorial_page_title)).getText().toString());
        assertEquals("Every detail", ((TextView) second.findViewById(R.id.tutorial_page_title)).getText().toString());
        assertEquals("Tap an order to see it all.", ((TextView) second.findViewById(R.id.tutorial_page_text)).getText().toString());
        ImageView image = second.findViewById(R.id.tutorial_page_image);
        // Compares the drawable by the resource it was created from rather than by its pixels.
        assertEquals(R.drawable.ic_mailbox, shadowOf(image.getDrawable()).getCreatedFromResId());

        TutorialPageTransformer transformer = new TutorialPageTransformer();
        // At position 0.5 the page is half on screen, and the transformer leaves this alpha
        // untouched. At 1.5 and at -2 the page is fully off screen and its alpha is reset to 1.
        second.setAlpha(0.4f);
        transformer.transformPage(second, 0.5f);
        assertEquals(0.4f, second.getAlpha(), 0f);
        transformer.transformPage(second, 1.5f);
        assertEquals(1f, second.getAlpha(), 0f);
        // Alpha is lowered again so the -2 case proves a reset on the left side, not a value left
        // over from the 1.5 case.
        second.setAlpha(0.4f);
        transformer.transformPage(second, -2f);
        assertEquals(1f, second.getAlpha(), 0f);
    }

    @Test
    public void sharedElementEnterTransitionAnimatesBoundsAndTextSize() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Records the text size after every setTextSize call, including the calls the running
        // transition makes, so the animation's steps can be checked in order.
        final List<Float> sizes = new ArrayList<>();
        TextView title = new TextView(activity);
        title.setId(R.id.tutorial_page_title);
        TextView price = new TextView(activity) {
            @Override
            public void setTextSize(int unit, float size) {
                super.setTextSize(unit, size);
                sizes.add(getTextSize());
            }
        };
        price.setId(R.id.tutorial_page_text);
        // Pixel units keep the values exact, 10 px before and 30 px after, with no density
        // scaling.
        price.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
        FrameLayout root = new FrameLayout(activity);
        root.addView(title);
        root.addView(price);
        activity.setContentView(root);
        // Lays the views out so the transition has start values to capture.
        shadowOf(Looper.getMainLooper()).idle();

        // The first transition in the set must be a ChangeBounds aimed at exactly the two given
        // ids, in the order they were passed.
        TransitionSet set = (TransitionSet) TransitionUtils.makeSharedElementEnterTransition(R.id.tutorial_page_title, R.id.tutorial_page_text);
        assertTrue(set.getTransitionAt(0) instanceof ChangeBounds);
        assertEquals(Arrays.asList(R.id.tutorial_page_title, R.id.tutorial_page_text), set.getTransitionAt(0).getTargetIds());
        // beginDelayedTransition records the current state of the root's children, so the size
        // change that follows is animated from 10 to 30 instead of applied at once.
        TransitionManager.beginDelayedTransition(root, set);
        price.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        // Drops the 30 recorded by the direct call above, leaving only the values the animation
        // sets.
        sizes.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Starts again from the old size, passes through sizes in between, ends at the new one.
        assertEquals(10f, sizes.get(0), 0f);
        // A frame strictly between 12 and 28 shows a real in-between step rather than a jump from
        // 10 straight to 30.
        assertTrue(sizes.toString(), sizes.stream().anyMatch(s -> s > 12 && s < 28));
        assertEquals(30f, sizes.get(sizes.size() - 1), 0f);

        // The arguments are the start text size, end text size, start colour and end colour
        // resources. onSharedElementStart applies the first size and colour to the shared views,
        // and onSharedElementEnd applies the second pair.
        EnterSharedElementCallback callback = new EnterSharedElementCallback(activity, R.dimen.nav_drawer_default_text_size,
                R.dimen.nav_drawer_default_icon_size, R.color.text_primary, R.color.dialog_list_cancel);
        List<View> shared = Collections.singletonList(price);
        // Only the shared-element list is used here; the name and snapshot lists are passed as
        // null.
        callback.onSharedElementStart(null, shared, null);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.nav_drawer_default_text_size), price.getTextSize(), 0f);
        assertEquals(activity.getResources().getColor(R.color.text_primary), price.getCurrentTextColor());
        callback.onSharedElementEnd(null, shared, null);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.nav_drawer_default_icon_size), price.getTextSize(), 0f);
        assertEquals(activity.getResources().getColor(R.color.dialog_list_cancel), price.getCurrentTextColor());
    }

    @Test
    public void weekCheckCountsYearEndDaysInTheWeekTheyBelongTo() {
        // Tue 31 Dec 2024 is in week 1 of 2025 (Sunday or Monday weeks alike), as is 2 Jan 2025.
        Calendar today = new GregorianCalendar(2024, Calendar.DECEMBER, 31, 12, 0);
        // CALLS_REAL_METHODS keeps every other static Calendar method real, so only getInstance is
        // stubbed. Closing the try block removes the stub before other tests run.
        try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            // Each call gets its own clone of noon on 31 Dec 2024, so code that moves the returned
            // calendar cannot shift "today" for the next call.
            clock.when(Calendar::getInstance).thenAnswer(call -> today.clone());
            assertTrue(BaseDateHelper.dateIsInThisWeek(new GregorianCalendar(2025, Calendar.JANUARY, 2, 12, 0).getTime()));
            // 3 Jan 2024 is also in week 1, but a year earlier, and must not count as this week.
            assertFalse(BaseDateHelper.dateIsInThisWeek(new GregorianCalendar(2024, Calendar.JANUARY, 3, 12, 0).getTime()));
        }
    }

    @Test
    public void clearedIconIsNotSet() {
        TextView icon = IconHelper.setIcon(new TextView(context()), IconHelper.Icon.BELL);
        assertTrue(IconHelper.isIconSet(icon, IconHelper.Icon.BELL));
        // An empty string clears the glyph, after which the bell no longer counts as set.
        IconHelper.setIcon(icon, "");
        assertFalse(IconHelper.isIconSet(icon, IconHelper.Icon.BELL));
    }

    @Test
    public void nonScrollListTakesItsParentsWidthAndAnEmptyOneCollapses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NonScrollListView list = new NonScrollListView(activity);
        // Scrolling is off while the two rows are laid out under WRAP_CONTENT. The asserts then
        // need a width equal to the parent's and a height above zero.
        list.setScrollEnabled(false);
        list.setDividerHeight(1);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("Shirt", "Cap")));
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // Rules out a zero-width root, which would make the width equality below pass trivially.
        assertTrue(root.getWidth() > 0);
        assertEquals(root.getWidth(), list.getWidth());
        assertTrue(list.getHeight() > 0);

        list.setScrollEnabled(true);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
        // With no items the height computed from them is zero, so after the next layout pass the
        // list collapses.
        list.setListViewHeightBasedOnItems(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getHeight());
    }

    @Test
    public void contrastColourIsBlackOnLightAndWhiteOnDark() {
        // White and yellow get black text; black and #1565C0 get white, so #1565C0 is treated as a
        // dark colour.
        assertEquals(Color.BLACK, ContrastHelper.instance.getContrastColor(Color.WHITE));
        assertEquals(Color.BLACK, ContrastHelper.instance.getContrastColor(Color.YELLOW));
        assertEquals(Color.WHITE, ContrastHelper.instance.getContrastColor(Color.BLACK));
        assertEquals(Color.WHITE, ContrastHelper.instance.getContrastColor(Color.parseColor("#1565C0")));
    }
}
