/*
 * Exercises the contact screens end to end: the contact book hosted inside the main screen, the
 * category contacts screen, search, the call and message squares, and the forms that add or edit
 * teachers and students. Helpers find groups and people by their rendered text, tap rows as a user
 * would, pick categories from the popup list and choose spinner entries by text; the card tests
 * reuse several of them. Each test logs in through login(), which waits until the school's SMS
 * setting is stored, since that setting decides which buttons and tabs appear. Assertions cover
 * screen text, intents the screens start, and the records the stub server holds afterwards.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.oblenix.eduapp.activity.ContactActivity;
import com.oblenix.eduapp.activity.ContactSecondActivity;
import com.oblenix.eduapp.activity.ContactSendMsgActivity;
import com.oblenix.eduapp.activity.ContactStudentAddActivity;
import com.oblenix.eduapp.activity.ContactStudentEditActivity;
import com.oblenix.eduapp.activity.ContactTeacherAddActivity;
import com.oblenix.eduapp.activity.ContactTeacherEditActivity;
import com.oblenix.eduapp.activity.StudentCardInfoActivity;
import com.oblenix.eduapp.activity.TeacherCardInfoActivity;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.MessageTeacherContactSearchActivity;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static org.junit.Assert.*;

/** Area C: the contact book, contacts by category, search, call or message, adding and editing teachers and students. */
@RunWith(AppTestRunner.class)
public class AreaCContactTest {
	/**
	 * Guids of the two seeded classes: CLASS1 is the class labelled (1) and CLASS2 the one
	 * labelled (2), as the add and edit tests show by the class each chosen label yields.
	 */
	static final String CLASS1 = "7d2e4f60-1a3b-4c5d-8e9f-0a1b2c3d4e61", CLASS2 = "7d2e4f60-1a3b-4c5d-8e9f-0a1b2c3d4e62";

	/** Logs in and waits for the school's SMS settings, which decide the contact screens' buttons and tabs. */
	static MainActivity login(String user) {
		final MainActivity main = loginAs(user);
		// The wait ends once the stored value reads non-negative, so screens opened afterwards see
		// the setting.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return new SharePreferenceUtil(main, "saveUser").getYxt() >= 0;
			}
		});
		return main;
	}

	static ContactSecondActivity contacts(String user) {
		// The contact row on the main screen's me page opens the category contacts screen.
		click(me(login(user)).findViewById(R.id.contactLayout));
		return follow(ContactSecondActivity.class);
	}

	static ExpandableListView list(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.persionEx);
	}

	/**
	 * Each group view is built from the adapter rather than read from drawn rows, so groups off
	 * screen are found too; the match is by substring, so the first group whose text contains the
	 * name wins.
	 */
	static int group(ExpandableListView l, String name) {
		ExpandableListAdapter a = l.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			if (texts(a.getGroupView(g, false, null, l)).contains(name)) {
				return g;
			}
		}
		// The failure message lists the rows shown, so a wrong screen or an unloaded list is easy
		// to see.
		throw new AssertionError("no group " + name + " in " + rows(l));
	}

	/** Taps a group row, as the user does to open it. */
	static void tapGroup(ExpandableListView l, String name) {
		int g = group(l, name);
		// The group index becomes a flat position, which grows as groups above it open;
		// subtracting the first visible position below gives the index of the drawn child.
		int flat = l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
		// The list must lay the row out before getChildAt can return it.
		settle(200);
		View v = l.getChildAt(flat - l.getFirstVisiblePosition());
		// performItemClick goes through the list's own group-click handling, so it opens or closes
		// the group and runs the screen's listener as a real tap does.
		l.performItemClick(v, flat, l.getExpandableListAdapter().getGroupId(g));
		settle(200);
	}

	/** The drawn row of one person in an open group. */
	static View person(ExpandableListView l, String name) {
		// Searches the children of every group and returns a freshly built view; clicking inside
		// it runs that view's listeners even though it is not the drawn row.
		ExpandableListAdapter a = l.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View v = a.getChildView(g, c, false, null, l);
				if (texts(v).contains(name)) {
					return v;
				}
			}
		}
		throw new AssertionError("no person " + name + " in " + rows(l));
	}

	/** Picks a category in the drop-down of the contacts screen. */
	static void pick(ContactSecondActivity c, String category) {
		// The category control opens a popup window, so the options are read from the latest
		// popup's list rather than from a widget on the screen.
		click(c.findViewById(R.id.departSpinnerLayout));
		ListView lv = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.spinnerListView);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (texts(lv.getAdapter().getView(i, null, lv)).contains(category)) {
				// A row view is built for the click, and the position doubles as the item id.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				settle(200);
				return;
			}
		}
		throw new AssertionError("no category " + category);
	}

	static Object groupIndicator(ExpandableListView l) throws Exception {
		// Reads the list's private group indicator by reflection; null means the list draws no
		// arrow of its own.
		java.lang.reflect.Field f = ExpandableListView.class.getDeclaredField("mGroupIndicator");
		f.setAccessible(true);
		return f.get(l);
	}

	static Intent started() {
		// Each call takes the next intent from the queue of started activities, so callers empty
		// the queue before the action they want to check.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void contactBookTabs() throws Exception {
		MainActivity main = login("admin");
		// nothing in the app starts it: it runs inside the main screen's activity group, as its code expects
		ActivityController<ContactActivity> ctl = Robolectric.buildActivity(ContactActivity.class,
				new Intent(main, ContactActivity.class));
		// The parent is set before setup runs the lifecycle, since the screen expects to run under
		// the main screen.
		Shadows.shadowOf(ctl.get()).setParent(main);
		ContactActivity book = ctl.setup().get();
		ExpandableListView l = list(book);
		waitRows(l, "教务处");
		tapGroup(l, "教务处");
		String shown = waitRows(l, "张老师");
		assertTrue(shown, shown.contains("李老师 13800000002") && shown.contains("王校长 13800000001"));
		assertTrue(l.isGroupExpanded(group(l, "教务处")));
		// A group row shows its name, a line break and its member count in parentheses.
		assertTrue(shown, shown.contains("教务处\n(3)"));
		// the pinned header is the row it covers, as that row stands now, and the list draws no arrow of its own over the row's icon
		View header = (View) AppDriver.field(l, "mHeaderView");
		// Row 0 is the row the header covers while the list sits at the top.
		assertEquals(texts(l.getChildAt(0)), texts(header));
		assertEquals(l.getChildAt(0).getHeight(), header.getHeight());
		assertNull(groupIndicator(l));

		click(book.findViewById(R.id.contactStuLayout));
		waitRows(l, "一年级(1)班");
		// Switching tabs replaces the groups instead of adding to them.
		assertFalse(rows(l).contains("教务处"));
		tapGroup(l, "一年级(2)班");
		shown = waitRows(l, "赵妈妈 13800000011");
		assertTrue(shown, shown.contains("钱爸爸 13800000012"));
		// The add button shows on the students' tab and is gone on the staff groups tab.
		assertEquals(View.VISIBLE, book.findViewById(R.id.btn_add).getVisibility());

		click(book.findViewById(R.id.contactTeaGroupLayout));
		waitRows(l, "后勤处");
		assertEquals(View.GONE, book.findViewById(R.id.btn_add).getVisibility());
		click(book.findViewById(R.id.contactStuGroupLayout));
		waitRows(l, "一年级(2)班");
	}

	/** The contact book as the main screen's activity group runs it. */
	static ContactActivity book(MainActivity main) {
		// The same setup as in contactBookTabs, with the main screen made the parent before the
		// lifecycle starts.
		ActivityController<ContactActivity> ctl = Robolectric.buildActivity(ContactActivity.class, new Intent(main, ContactActivity.class));
		Shadows.shadowOf(ctl.get()).setParent(main);
		return ctl.setup().get();
	}

	@Test
	public void teacherWithoutAClassSwitchesTabs() {
		// a teacher the school has not yet given a class: the students' tab has no groups
		AreaEBase.addRecord("users", "{\"guid\":\"c0c0c0c0-1a2b-4c3d-8e4f-000000000002\",\"loginName\":\"sunls\",\"password\":\"123456\","
				+ "\"name\":\"孙老师\",\"roleType\":5,\"schGuid\":\"3c6e8a10-2b4d-4f6a-9c8e-0a1b2c3d4e50\",\"classGuid\":\"\",\"classGuids\":[],"
				+ "\"depGuid\":\"5e7f9a01-3c2b-4d1e-8f7a-6b5c4d3e2f11\",\"tel\":\"13800000031\",\"sex\":\"男\",\"signature\":\"\",\"headImg\":\"\",\"akState\":1}");
		// The user seeded above logs in with the login name and password from its record.
		ContactActivity book = book(login("sunls"));
		ExpandableListView l = list(book);
		waitRows(l, "教务处");
		click(book.findViewById(R.id.contactStuLayout));
		// The staff tab is tapped only once it is clickable again after the students' tab has
		// loaded, with no groups to show.
		waitUntil(() -> book.findViewById(R.id.contactTeaLayout).isClickable());
		click(book.findViewById(R.id.contactTeaLayout));
		waitRows(l, "教务处");
	}

	@Test
	public void parentOpensAGroupWhileTheServerIsDown() {
		ContactActivity book = book(login("parent"));
		ExpandableListView l = list(book);
		waitRows(l, "本班教师");
		// Stopping the stub server after the groups have loaded makes the group's member request
		// fail when it is tapped.
		StubServer.stop();
		tapGroup(l, "本班教师");
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog goes
	}

	@Test
	public void contactsByCategory() {
		ContactSecondActivity c = contacts("admin");
		ExpandableListView l = list(c);
		// The admin's category screen opens on the student category.
		assertEquals("学生", ((android.widget.TextView) c.findViewById(R.id.depart)).getText().toString());
		assertFalse(screen(c).contains("通讯录")); // the category alone names the list
		// The row text carries the group's count, so this waits for the class with one member as
		// well as its name.
		waitRows(l, "一年级(1)班\n(1)");
		tapGroup(l, "一年级(2)班");
		String shown = waitRows(l, "赵妈妈");
		assertTrue(shown, shown.contains("钱爸爸"));

		pick(c, "教工");
		// Picking a category also stores its text in the shared Constant.selectItemContent.
		assertEquals("教工", Constant.selectItemContent);
		shown = waitRows(l, "后勤处");
		assertTrue(shown, shown.contains("教务处\n(2)")); // the admin himself is not listed
		tapGroup(l, "教务处");
		shown = waitRows(l, "张老师");
		assertTrue(shown, shown.contains("李老师 13800000002"));
	}

	@Test
	public void parentSeesClassTeachersAndClassmates() {
		// Seeded with an empty login name in the parent's child's class, so it appears to the
		// parent only as a classmate.
		AreaEBase.addRecord("users", "{\"guid\":\"c0c0c0c0-1a2b-4c3d-8e4f-000000000001\",\"loginName\":\"\",\"name\":\"刘小红\","
				+ "\"roleType\":6,\"schGuid\":\"3c6e8a10-2b4d-4f6a-9c8e-0a1b2c3d4e50\",\"classGuid\":\"" + CLASS1 + "\","
				+ "\"tel\":\"13800000021\",\"headImg\":\"\"}"); // a classmate the school added
		ContactSecondActivity c = contacts("parent");
		ExpandableListView l = list(c);
		// A parent gets no search bar and starts on the staff category.
		assertEquals(View.GONE, c.findViewById(R.id.searchLayout).getVisibility());
		assertEquals("教工", ((android.widget.TextView) c.findViewById(R.id.depart)).getText().toString());
		tapGroup(l, "本班教师");
		String shown = waitRows(l, "张老师");
		// Only teachers of the child's class are listed, so staff outside it are missing.
		assertTrue(shown, shown.contains("李老师 13800000002") && !shown.contains("王校长"));
		assertTrue(texts(person(l, "张老师")).endsWith("电话\n")); // a teacher's number can be called

		pick(c, "学生");
		tapGroup(l, "本班学生");
		shown = waitRows(l, "刘小红");
		assertFalse(shown, shown.contains("13800000021")); // classmates' numbers stay hidden, and so does the call square
		assertFalse(texts(person(l, "刘小红")).contains("电话"));
		// Students of other classes are not listed either.
		assertFalse(shown, shown.contains("陈小明"));
	}

	@Test
	public void searchContacts() {
		ContactSecondActivity c = contacts("admin");
		waitRows(list(c), "一年级(1)班");
		// Tapping the search field opens a separate search screen; each filter is read after a
		// short settle once the text changes.
		click(c.findViewById(R.id.findET));
		MessageTeacherContactSearchActivity s = follow(MessageTeacherContactSearchActivity.class);
		ListView found = (ListView) s.findViewById(R.id.listView);
		((EditText) s.findViewById(R.id.findET)).setText("赵");
		settle(200);
		String shown = rows(found);
		assertTrue(shown, shown.contains("赵妈妈") && !shown.contains("钱爸爸"));
		((EditText) s.findViewById(R.id.findET)).setText("13800000004");
		settle(200);
		shown = rows(found);
		assertTrue(shown, shown.contains("陈小明") && !shown.contains("赵妈妈"));
	}

	@Test
	public void callOrMessageAContact() {
		// 李老师 has the app: her login marks it installed (then a logout, which empties the account prefs)
		new SharePreferenceUtil(loginAs("head"), "saveUser").clear();
		ContactSecondActivity c = contacts("admin");
		ExpandableListView l = list(c);
		pick(c, "教工");
		waitRows(l, "教务处");
		tapGroup(l, "教务处");
		waitRows(l, "张老师");
		// Empties every intent started so far by login and navigation, so the next started()
		// returns only what the click starts.
		while (started() != null) {
		}
		// Row text ends with the square labels in the order message, then call.
		assertTrue(texts(person(l, "李老师")).endsWith("消息\n电话\n")); // the two squares have their words
		assertFalse(texts(person(l, "张老师")).contains("消息")); // no app, no message square
		click(person(l, "张老师").findViewById(R.id.contactCall));
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent dials the number stored for the teacher who has no message square.
		assertEquals("tel:13800000003", call.getData().toString());
		click(person(l, "李老师").findViewById(R.id.contactSendMsg));
		Intent msg = started();
		assertEquals(ContactSendMsgActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals("9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c02", msg.getStringExtra("personGuid"));
		assertEquals(3, msg.getIntExtra("reciveObj", 0));
		assertEquals("李老师", msg.getStringExtra(Constant.CONTACT_SENDMSG));
	}

	/** Picks a spinner entry by its text, as the user does. */
	static void choose(Activity a, int spinner, String text) {
		// Matches the item's printed form exactly, unlike the substring lookups above, then
		// settles so the screen reacts to the selection.
		Spinner sp = (Spinner) a.findViewById(spinner);
		for (int i = 0; i < sp.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(sp.getAdapter().getItem(i)))) {
				sp.setSelection(i);
				settle(200);
				return;
			}
		}
		throw new AssertionError("no " + text + " in the spinner");
	}

	static void waitSpinner(final Activity a, final int spinner) {
		// The forms fill their spinners after loading; the wait ends once an adapter is set, so
		// choose() has items to search.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) a.findViewById(spinner)).getAdapter() != null;
			}
		});
	}

	static String field(Map<?, ?> rec, String key) {
		// String.valueOf prints a missing key as null instead of throwing, and numeric fields are
		// compared by their printed form.
		return String.valueOf(rec.get(key));
	}

	@Test
	public void adminAddsATeacher() throws Exception {
		ContactSecondActivity c = contacts("admin");
		pick(c, "教工");
		// On the staff category the admin sees the add button.
		assertEquals(View.VISIBLE, c.findViewById(R.id.btn_add).getVisibility());
		click(c.findViewById(R.id.btn_add));
		ContactTeacherAddActivity add = follow(ContactTeacherAddActivity.class);
		// Both spinners need adapters before choose() can pick from them.
		waitSpinner(add, R.id.departSp);
		waitSpinner(add, R.id.roleSp);
		type(add, R.id.name, "孙老师");
		type(add, R.id.Tel, "13800000031");
		choose(add, R.id.departSp, "后勤处");
		choose(add, R.id.roleSp, "任课教师");
		click(add.findViewById(R.id.Save));
		waitToast("新增成功");
		// A successful add clears the form, which lets the same data be typed again below.
		assertEquals("", ((EditText) add.findViewById(R.id.name)).getText().toString());
		Map<?, ?> u = AreaBOldTest.rec("users", "name", "孙老师");
		assertEquals("13800000031", field(u, "tel"));
		assertEquals("5e7f9a01-3c2b-4d1e-8f7a-6b5c4d3e2f12", field(u, "depGuid"));
		assertEquals("6f8a0b12-4d3c-4e2f-9a8b-7c6d5e4f3a23", field(u, "postGuid"));
		// the same number again: the server's reason is shown
		type(add, R.id.name, "孙老师");
		type(add, R.id.Tel, "13800000031");
		click(add.findViewById(R.id.Save));
		waitToast("新增失败，该手机号已被使用");
	}

	@Test
	public void adminAddsAStudent() throws Exception {
		ContactSecondActivity c = contacts("admin");
		pick(c, "学生");
		click(c.findViewById(R.id.btn_add));
		ContactStudentAddActivity add = follow(ContactStudentAddActivity.class);
		waitSpinner(add, R.id.classSp);
		click(add.findViewById(R.id.Save));
		// An empty name is refused before any request, so the toast is read at once without
		// waiting.
		assertEquals("姓名不为空", latestToast());
		type(add, R.id.name, "周小雨");
		choose(add, R.id.classSp, "一年级(2)班");
		click(add.findViewById(R.id.Save));
		waitToast("新增成功");
		Map<?, ?> u = AreaBOldTest.rec("users", "name", "周小雨");
		assertEquals(CLASS2, field(u, "classGuid"));
		// The saved student gets role type 6, the same as the classmate seeded in the parent test.
		assertEquals("6", field(u, "roleType"));
		// the new student is in the class's contacts
		pick(c, "学生");
		tapGroup(list(c), "一年级(2)班");
		waitRows(list(c), "周小雨");
	}

	/** The head teacher's class list comes from MjkInfo/GetList (the attendance routes): only the own class. */
	@Test
	public void headAddsAStudentToOwnClass() throws Exception {
		ContactSecondActivity c = contacts("head");
		pick(c, "学生");
		click(c.findViewById(R.id.btn_add));
		ContactStudentAddActivity add = follow(ContactStudentAddActivity.class);
		waitSpinner(add, R.id.classSp);
		// The head teacher's class spinner has a single entry, so Save uses it with no choice
		// made.
		assertEquals(1, ((Spinner) add.findViewById(R.id.classSp)).getCount());
		type(add, R.id.name, "孙小安");
		click(add.findViewById(R.id.Save));
		waitToast("新增成功");
		assertEquals(CLASS1, field(AreaBOldTest.rec("users", "name", "孙小安"), "classGuid"));
	}

	@Test
	public void adminEditsATeacherThenMarksThemLeft() throws Exception {
		ContactSecondActivity c = contacts("admin");
		pick(c, "教工");
		waitRows(list(c), "教务处");
		tapGroup(list(c), "教务处");
		waitRows(list(c), "张老师");
		// personLayout is the row's area that opens the edit form.
		click(person(list(c), "张老师").findViewById(R.id.personLayout));
		ContactTeacherEditActivity edit = follow(ContactTeacherEditActivity.class);
		waitText(edit, "张老师资料");
		assertEquals("13800000003", ((EditText) edit.findViewById(R.id.Tel)).getText().toString());
		waitSpinner(edit, R.id.roleSp);
		waitSpinner(edit, R.id.departSp);
		// The spinners start on the teacher's current role and department.
		assertEquals("任课教师", ((Spinner) edit.findViewById(R.id.roleSp)).getSelectedItem());
		assertEquals("教务处", ((Spinner) edit.findViewById(R.id.departSp)).getSelectedItem());
		type(edit, R.id.Tel, "13800000033");
		choose(edit, R.id.departSp, "后勤处");
		click(edit.findViewById(R.id.Save));
		waitToast("保存成功");
		Map<?, ?> u = AreaBOldTest.rec("users", "name", "张老师");
		assertEquals("13800000033", field(u, "tel"));
		assertEquals("5e7f9a01-3c2b-4d1e-8f7a-6b5c4d3e2f12", field(u, "depGuid"));

		click(edit.findViewById(R.id.cardInfoLayout));
		// The card row's start intent is read from the queue rather than followed, and must carry
		// the teacher's guid.
		Intent cards = started();
		assertEquals(TeacherCardInfoActivity.class.getName(), cards.getComponent().getClassName());
		assertEquals(field(u, "guid"), cards.getStringExtra("teacherGuid"));
		click(edit.findViewById(R.id.StateLeave));
		waitToast("设置离职成功");
		// Marking the teacher as left finishes the edit form and sets quit to 1 on the server.
		assertTrue(edit.isFinishing());
		assertEquals("1", field(AreaBOldTest.rec("users", "name", "张老师"), "quit"));
	}

	@Test
	public void adminEditsAStudentThenMarksThemQuit() throws Exception {
		ContactSecondActivity c = contacts("admin");
		waitRows(list(c), "一年级(1)班");
		tapGroup(list(c), "一年级(1)班");
		waitRows(list(c), "陈小明");
		click(person(list(c), "陈小明").findViewById(R.id.personLayout));
		ContactStudentEditActivity edit = follow(ContactStudentEditActivity.class);
		waitText(edit, "陈小明资料");
		assertEquals("13800000004", ((EditText) edit.findViewById(R.id.Tel)).getText().toString());
		assertTrue(edit.findViewById(R.id.name).isEnabled()); // the account was never used: the name may change
		waitSpinner(edit, R.id.classSp);
		assertEquals("一年级(1)班", ((Spinner) edit.findViewById(R.id.classSp)).getSelectedItem());
		type(edit, R.id.name, "陈晓明");
		choose(edit, R.id.classSp, "一年级(2)班");
		click(edit.findViewById(R.id.Save));
		waitToast("保存成功");
		// The record is looked up by login name because its name has just changed.
		Map<?, ?> u = AreaBOldTest.rec("users", "loginName", "parent");
		assertEquals("陈晓明", field(u, "name"));
		assertEquals(CLASS2, field(u, "classGuid"));

		click(edit.findViewById(R.id.cardInfoLayout));
		Intent cards = started();
		assertEquals(StudentCardInfoActivity.class.getName(), cards.getComponent().getClassName());
		// The card screen still gets the name the form loaded with, not the one just saved.
		assertEquals("陈小明", cards.getStringExtra("studentName"));
		click(edit.findViewById(R.id.StateLeave));
		waitToast("设置退学成功");
		assertTrue(edit.isFinishing());
		assertEquals("1", field(AreaBOldTest.rec("users", "loginName", "parent"), "quit"));
	}
}
