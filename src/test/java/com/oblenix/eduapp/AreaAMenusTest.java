/*
 * Covers the search-filter popup of the sent-messages screen and the More menu for the teacher and
 * parent roles. The popup test fills in the filter and checks the broadcast it sends. The menu
 * tests tap entries and check, through opens, which activity each entry starts.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.oblenix.eduapp.activity.*;
import com.oblenix.eduapp.db.SchoolCalendarDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** The search-filter popup; the "More" menu. */
@RunWith(AppTestRunner.class)
public class AreaAMenusTest {

	/** Taps a view and returns the intent of the activity it started. */
	static Intent opens(View v) {
		// Drains intents already queued, so the one read after the click is the one this tap
		// started. assertNotNull fails if the tap started nothing.
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		while (app.getNextStartedActivity() != null) {
		}
		click(v);
		Intent i = app.getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	@Test
	public void searchPopupBroadcastsItsFilter() {
		loginAs("teacher");
		// The screen is built directly after login rather than reached by a tap.
		MySentMsgActivity sent = Robolectric.buildActivity(MySentMsgActivity.class).setup().get();
		click(sent.findViewById(R.id.btn_search));
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View v = pop.getContentView();
		((EditText) v.findViewById(R.id.content)).setText("家长会");
		((EditText) v.findViewById(R.id.days)).setText("7");
		// Tapping orderBtn before OK is what the broadcast's isReserve value of 1 is checked
		// against.
		click(v.findViewById(R.id.orderBtn));
		click(v.findViewById(R.id.OK));
		// The filter travels as extras: the content text, the days as an int, and the order flag.
		// The popup must be closed once OK is tapped.
		Intent b = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "search_action".equals(i.getAction())).findFirst().get();
		assertEquals("家长会", b.getStringExtra("content"));
		assertEquals(7, b.getIntExtra("day", 0));
		assertEquals(1, b.getIntExtra("isReserve", -1));
		assertFalse(pop.isShowing());
	}

	@Test
	public void moreMenuOpensEntriesOfTheTeacher() {
		MainActivity main = loginAs("teacher");
		// Waits until the login's background work has put calendar rows in the local database
		// before More is built.
		waitUntil(() -> new SchoolCalendarDB(main).getSchCalendars().size() > 0);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		Spinner classes = (Spinner) more.findViewById(R.id.classSp);
		// The class spinner fills asynchronously. The extra settle lets the main looper run what
		// follows its first selection.
		waitUntil(() -> classes.getAdapter() != null && classes.getAdapter().getCount() > 0);
		settle(200);
		// Teachers get no leave entry. Parents do, and for them the class spinner is hidden
		// instead.
		assertEquals(View.GONE, more.findViewById(R.id.leaveBtn).getVisibility());
		assertEquals(NutritionalDietActivity.class.getName(), opens(more.findViewById(R.id.nutriDietLayout)).getComponent().getClassName());
		assertEquals(TransfeRecordActivity_Parents.class.getName(), opens(more.findViewById(R.id.CardNotesLayout)).getComponent().getClassName());
		Intent album = opens(more.findViewById(R.id.classAlbumLayout));
		assertEquals(ClassAlbumActivity.class.getName(), album.getComponent().getClassName());
		// The album intent carries the seeded class guid under ClassGuid.
		assertEquals("7d2e4f60-1a3b-4c5d-8e9f-0a1b2c3d4e61", album.getStringExtra("ClassGuid"));
		assertEquals(HomeManualActivity.class.getName(), opens(more.findViewById(R.id.homeManualLayout)).getComponent().getClassName());
	}

	@Test
	public void moreMenuShowsLeaveToParents() {
		loginAs("parent");
		Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(View.GONE, more.findViewById(R.id.classSp).getVisibility());
		// For a parent, the leave entry opens the send-message screen with flag "leave".
		Intent leave = opens(more.findViewById(R.id.leaveBtn));
		assertEquals(ContactSendMsgActivity.class.getName(), leave.getComponent().getClassName());
		assertEquals("leave", leave.getStringExtra("flag"));
	}
}
