/*
 * Drives the card screens under Robolectric and checks both what they show and the card records
 * the stub server holds afterwards. card() waits for a list row and returns its view, rec() reads
 * a card record by guid, addCard() fills and saves the add dialog, and cardsOf() walks an admin
 * from the category contacts screen to one person's card screen. The tests cover a parent
 * switching, renaming and photographing their own cards, a teacher switching a card's state, and
 * admins adding cards for a student and a teacher, including refused numbers. The contact-screen
 * helpers come from AreaCContactTest through its static import.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.oblenix.eduapp.activity.ContactSecondActivity;
import com.oblenix.eduapp.activity.ContactStudentEditActivity;
import com.oblenix.eduapp.activity.ContactTeacherEditActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SelectPicActivity;
import com.oblenix.eduapp.activity.StudentCardInfoActivity;
import com.oblenix.eduapp.activity.StudentPersonalInfoActivity;
import com.oblenix.eduapp.activity.TeacherCardInfoActivity;
import com.oblenix.eduapp.activity.TeacherPersonalInfoActivity;
import com.oblenix.eduapp.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaCContactTest.*;
import static org.junit.Assert.*;

/** Area C: a student's cards and a teacher's cards: view, rename, switch, card photo, add a card. */
@RunWith(AppTestRunner.class)
public class AreaCCardTest {
	/**
	 * Guids of seeded card records the tests read back through rec(): the parent test maps list
	 * rows 1 and 2 to CARD1 and CARD2, and the teacher test maps its single row to TEACHER_CARD.
	 */
	static final String CARD1 = "c0c0c0c0-2b3c-4d5e-8f60-000000000001", CARD2 = "c0c0c0c0-2b3c-4d5e-8f60-000000000002",
			TEACHER_CARD = "c0c0c0c0-2b3c-4d5e-8f60-000000000003";

	/** The drawn row of card n (1-based) once the list shows it. */
	static View card(final ListView l, final int n) {
		// The wait needs both at least n drawn children and the row's text to carry its own label,
		// so a row laid out but still showing other text is not taken; for n = 2 it needs two
		// children and the second one's label ending in 2.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return l.getChildCount() >= n && texts(l.getChildAt(n - 1)).contains("卡 " + n);
			}
		});
		// getChildAt counts drawn rows, not adapter positions, so this relies on row n being on
		// screen; the child is read again after the wait so the caller gets the view the list
		// holds now.
		return l.getChildAt(n - 1);
	}

	/**
	 * Uses the generic record lookup with the cards collection and the guid key, so the result is
	 * the server's stored card as a map.
	 */
	static Map<?, ?> rec(String guid) throws Exception {
		return AreaBOldTest.rec("cards", "guid", guid);
	}

	/** Types a card number in the 新增卡 dialog and saves it. */
	static void addCard(Activity a, String number) {
		// Only the admin-opened card screens use this; the tests expect the add button to be gone
		// on a person's own card screen.
		click(a.findViewById(R.id.addCard));
		// Takes the newest dialog, so this relies on the click having just opened the add dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.message)).setText(number);
		// Callers read the outcome through the toast that follows, not from this method.
		click(d.findViewById(R.id.positiveButton));
	}

	/** Admin: the contacts screen, the person's row in the group, then the edit screen's card row. */
	static <T extends Activity> T cardsOf(String category, String group, String name, Class<? extends Activity> edit, Class<T> cards) {
		// Order matters: the category is picked before groups are awaited, and a group is tapped
		// open before its people are awaited and one is clicked.
		ContactSecondActivity c = contacts("admin");
		pick(c, category);
		ExpandableListView l = list(c);
		waitRows(l, group);
		tapGroup(l, group);
		waitRows(l, name);
		click(person(l, name).findViewById(R.id.personLayout));
		// follow() is handed the expected class at each hop, first the edit form, then, after its
		// card row is clicked, the card screen.
		Activity e = follow(edit);
		click(e.findViewById(R.id.cardInfoLayout));
		return follow(cards);
	}

	@Test
	public void parentRenamesSwitchesAndPhotographsOwnCards() throws Exception {
		// The parent's own profile leads to the student card screen, which has no add button for
		// this user.
		StudentPersonalInfoActivity p = AreaCProfileTest.profile("parent", StudentPersonalInfoActivity.class);
		click(p.findViewById(R.id.cardInfoLayout));
		StudentCardInfoActivity cards = follow(StudentCardInfoActivity.class);
		ListView l = (ListView) cards.findViewById(R.id.myCardListView);
		assertEquals("我的卡片", ((android.widget.TextView) cards.findViewById(R.id.stuCardInfoTitle)).getText().toString());
		assertEquals(View.GONE, cards.findViewById(R.id.addCard).getVisibility());
		// Row 2 is awaited before its text is read, so the assertions run on a drawn row that
		// already shows the second card.
		String shown = texts(card(l, 2));
		assertTrue(shown, shown.contains("0002") && shown.contains("3001000002") && shown.contains("林小芳"));
		// The second card starts switched off, which the switch below depends on.
		assertTrue(((android.widget.RadioButton) card(l, 2).findViewById(R.id.akStateOff)).isChecked());

		// Switching row 2 on is confirmed twice: by the toast and by CARD2's akState becoming 1 on
		// the server.
		click(card(l, 2).findViewById(R.id.akStateOn));
		waitToast("更改成功");
		assertEquals("1", field(rec(CARD2), "akState"));
		// tapping the state the card already has leaves it so
		click(card(l, 2).findViewById(R.id.akStateOn));
		// No toast is awaited for a repeat tap, so a fixed pause gives any request time to reach
		// the server before the record is read again.
		settle(500);
		assertEquals("1", field(rec(CARD2), "akState"));

		((EditText) card(l, 1).findViewById(R.id.fname)).setText("爸爸");
		click(card(l, 1).findViewById(R.id.cardImg));
		Activity picker = takePhoto(cards);
		assertTrue(picker instanceof SelectPicActivity);
		// The picker is told which image slot it fills; the test then reads the resulting file
		// from Constant.stuParentHeadPath.
		assertEquals("stuParentHead", picker.getIntent().getStringExtra("headFlag"));
		// the picker keeps the cropped photo's path for the card
		File photo = new File(Constant.stuParentHeadPath);
		click(card(l, 1).findViewById(R.id.saveCardInfo));
		waitToast("保存成功");
		Map<?, ?> c1 = rec(CARD1);
		assertEquals("爸爸", field(c1, "fname"));
		// Saving the name and photo of card 1 leaves its state at 1.
		assertEquals("1", field(c1, "akState"));
		// The bytes the server stored under the card's url, with a leading slash added, must equal
		// the local file byte for byte, so the photo was uploaded with the save.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), StubServer.store().files.get("/" + field(c1, "url")));
		// then the other card is renamed and saved: it keeps having no photo
		((EditText) card(l, 2).findViewById(R.id.fname)).setText("妈妈");
		click(card(l, 2).findViewById(R.id.saveCardInfo));
		// No toast is awaited here, so the test waits on the record itself until the new name
		// appears.
		waitUntil(() -> "妈妈".equals(field(rec(CARD2), "fname")));
		// An empty url means no photo was uploaded for card 2.
		assertEquals("", field(rec(CARD2), "url"));
	}

	@Test
	public void adminAddsACardForAStudent() throws Exception {
		// The admin reaches the card screen through the student category, the class group and the
		// student's edit form.
		StudentCardInfoActivity cards = cardsOf("学生", "一年级(1)班", "陈小明", ContactStudentEditActivity.class,
				StudentCardInfoActivity.class);
		waitText(cards, "陈小明的卡片");
		ListView l = (ListView) cards.findViewById(R.id.myCardListView);
		// The second existing card is awaited so the list is loaded before adding; the added card
		// is then expected as the third row.
		card(l, 2);
		addCard(cards, "3001009999");
		// A number the server does not know is refused with a toast.
		waitToast("卡号不存在");
		addCard(cards, "3001000201");
		waitToast("新增卡成功");
		waitRows(l, "卡 3");
		String shown = rows(l);
		assertTrue(shown, shown.contains("3001000201"));
		// The new record is found by its card number, and its prtGuid is checked against a fixed
		// guid from the seed data.
		assertEquals("9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c04", field(AreaBOldTest.rec("cards", "CardNo", "3001000201"), "prtGuid"));
		// The same number a second time is refused because it is now in use.
		addCard(cards, "3001000201");
		waitToast("该卡已被使用");
	}

	@Test
	public void teacherSwitchesOwnCardAndAdminAddsOne() throws Exception {
		// The teacher's own profile leads to the teacher card screen, without an add button.
		TeacherPersonalInfoActivity p = AreaCProfileTest.profile("teacher", TeacherPersonalInfoActivity.class);
		click(p.findViewById(R.id.cardInfoLayout));
		TeacherCardInfoActivity mine = follow(TeacherCardInfoActivity.class);
		ListView l = (ListView) mine.findViewById(R.id.myCardListView);
		assertTrue(texts(card(l, 1)).contains("3001000101"));
		assertEquals(View.GONE, mine.findViewById(R.id.addCard).getVisibility());
		click(card(l, 1).findViewById(R.id.akStateOff));
		waitToast("更改成功");
		// Switching off writes akState 0 for the teacher's card.
		assertEquals("0", field(rec(TEACHER_CARD), "akState"));
		// tapping the state the card already has leaves it so; the other state switches it back
		click(card(l, 1).findViewById(R.id.akStateOff));
		settle(500);
		assertEquals("0", field(rec(TEACHER_CARD), "akState"));
		click(card(l, 1).findViewById(R.id.akStateOn));
		// No toast is awaited for the switch back, so the wait is on the record reaching 1.
		waitUntil(() -> "1".equals(field(rec(TEACHER_CARD), "akState")));
	}

	@Test
	public void adminAddsACardForATeacher() throws Exception {
		TeacherCardInfoActivity cards = cardsOf("教工", "教务处", "张老师", ContactTeacherEditActivity.class,
				TeacherCardInfoActivity.class);
		waitText(cards, "张老师的卡片");
		// The existing card row is awaited so the list is loaded before the add dialog opens.
		card((ListView) cards.findViewById(R.id.myCardListView), 1);
		addCard(cards, "3001000202");
		waitToast("新增卡成功");
		// The new card is looked up by number and tied through prtGuid to a fixed guid from the
		// seed data.
		assertEquals("9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c03", field(AreaBOldTest.rec("cards", "CardNo", "3001000202"), "prtGuid"));
		ListView l = (ListView) cards.findViewById(R.id.myCardListView);
		waitRows(l, "3001000202"); // the list shows the new card without reopening
		// The first argument is the failure message: the rows shown, if the adapter does not hold
		// exactly two cards.
		assertEquals(rows(l), 2, l.getAdapter().getCount());
	}
}
