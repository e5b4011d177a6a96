/*
 * Drives the help screen the way a user reaches it: setup launches the clock from its launcher
 * intent, clicks the info icon and builds HelpFlipper from the intent that click started, so every
 * test begins on the first page. The arrays TABS, ON, OFF, PAGES and CAPTIONS run in parallel and
 * are indexed by tab position. The helpers read the caption text and each tab's background
 * resource to check which tab is marked.
 */
package com.ZenmeLor.DAClock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ZenmeLor.DAClock.Activities.DigitalClock;
import com.ZenmeLor.DAClock.Activities.HelpFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: the help screen, opened from the clock's info icon. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest
{
	static final int[] TABS = { R.id.id_bt_Font, R.id.id_bt_Music, R.id.id_bt_Themes, R.id.id_bt_Backgrounds };
	static final int[] ON = { R.drawable.helpfont_on, R.drawable.helpmusic_on, R.drawable.helpthemes_on, R.drawable.helpbackground_on };
	static final int[] OFF = { R.drawable.helpfont_off, R.drawable.helpmusic_off, R.drawable.helpthemes_off, R.drawable.helpbackground_off };
	/**
	 * PAGES[i] is the flipper child the i-th tab shows, so tab order and child order differ; for
	 * example, the Music tab at index 1 expects child 2.
	 */
	static final int[] PAGES = { 4, 2, 3, 1 };
	static final String[] CAPTIONS = { "A variety of new fonts is avaiable", "Set your favourite music as Alarm tone",
		"Set your favourite Clock font color", "Set the background of your choice" };

	Activity help;

	@Before
	public void openFromInfoIcon()
	{
		// Host.install() runs before the clock is built, so the media provider and database exist
		// for this test's application.
		Host.install();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ZenmeLor.DAClock");
		Activity clock = Robolectric.buildActivity(DigitalClock.class, launch).setup().get();
		clock.findViewById(R.id.id_iv_InfoIcon).performClick();
		Intent started = shadowOf(clock).getNextStartedActivity();
		assertEquals(HelpFlipper.class.getName(), started.getComponent().getClassName());
		help = Robolectric.buildActivity(HelpFlipper.class, started).setup().get();
	}

	@Test
	public void eachTabShowsItsPageCaptionAndMarksItselfOn()
	{
		assertEquals(CAPTIONS[0], caption());
		assertMarked(0);
		ViewFlipper flipper = (ViewFlipper) help.findViewById(R.id.flipper);
		// The order 1, 2, 3, 0 ends back on the first tab, so it checks that a tab can be chosen
		// again after another was shown, not just that it starts marked.
		for (int tab : new int[] { 1, 2, 3, 0 })
		{
			help.findViewById(TABS[tab]).performClick();
			assertEquals(PAGES[tab], flipper.getDisplayedChild());
			assertEquals(CAPTIONS[tab], caption());
			assertMarked(tab);
		}
	}

	@Test
	public void downloadOpensTheStorePageOfThisPackage()
	{
		help.findViewById(R.id.id_bt_Download).performClick();
		Intent store = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		Uri page = store.getData();
		// Comparing the id query parameter with getPackageName ties the store page to the running
		// package, apart from the literal string checked next.
		assertEquals(help.getPackageName(), page.getQueryParameter("id"));
		assertEquals("https://play.google.com/store/apps/details?id=com.ZenmeLor.DAClock", page.toString());
	}

	private String caption()
	{
		return ((TextView) help.findViewById(R.id.id_tv_FlipperText)).getText().toString();
	}

	private void assertMarked(int on)
	{
		for (int tab = 0; tab < TABS.length; tab++)
		{
			// getCreatedFromResId gives the drawable resource the background was loaded from,
			// which is how the on and off images are told apart.
			int shown = shadowOf(help.findViewById(TABS[tab]).getBackground()).getCreatedFromResId();
			assertEquals("tab " + tab + " with " + on + " on", tab == on ? ON[tab] : OFF[tab], shown);
		}
	}
}
