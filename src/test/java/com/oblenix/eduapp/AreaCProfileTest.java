/*
 * Drives the Me tab into the parent's and the teacher's personal-info screens, edits fields, the
 * birthday, sex and head photo, saves, and then checks two places: the "users" and "profiles"
 * records in the StubServer store, and the "saveUser" preferences. profile logs in through
 * AreaCContactTest.login, taps the info row of the Me screen and follows the screen that tap
 * starts. pickHeadPhoto answers the picture picker. stored turns a head photo URL into the bytes
 * the store holds, so two URLs with different hosts can be compared by content. The last two tests
 * cover reopening the profile without a network and the round trip through the education picker.
 */
package com.oblenix.eduapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SelectPicActivity;
import com.oblenix.eduapp.activity.StudentPersonalInfoActivity;
import com.oblenix.eduapp.activity.TeacherPersonalInfoActivity;
import com.oblenix.eduapp.activity.revise.ReviseSelectClassActivity;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaCContactTest.field;
import static org.junit.Assert.*;

/** Area C: own profile and head photo of a parent and a teacher, the education level picker. */
@RunWith(AppTestRunner.class)
public class AreaCProfileTest {
	/**
	 * Seeded account GUIDs: the saved records are looked up by them, in "users" by guid and in
	 * "profiles" by userGuid.
	 */
	static final String PARENT = "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c04", TEACHER = "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c03";

	/** Me tab → 个人信息. */
	static <T extends Activity> T profile(String user, Class<T> screen) {
		Activity me = me(AreaCContactTest.login(user));
		click(me.findViewById(R.id.personInfoLayout));
		// The screen that the tap started has to be of class screen, and it is returned typed as
		// that class.
		return follow(screen);
	}

	static String text(Activity a, int id) {
		// Throws ClassCastException when the view is not a TextView, and NullPointerException when
		// the id is not on the screen.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the head photo and answers as the photo picker does, with a picture file. */
	static void pickHeadPhoto(Activity a) throws Exception {
		click(a.findViewById(R.id.headImgLayout));
		// The tap must have opened SelectPicActivity and not some other screen; takePhoto is what
		// answers the picker with a picture file.
		assertTrue(takePhoto(a) instanceof SelectPicActivity);
	}

	/** The stored file a head photo URL points at (its path, doubled slashes collapsed). */
	static byte[] stored(String url) {
		// The scheme and host are cut off first, then every run of slashes is collapsed to one, so
		// a path such as //files/a.png becomes /files/a.png; the result is null when the store has
		// no file under that path.
		return StubServer.store().files.get(url.replaceFirst("^https?://[^/]+", "").replaceAll("/+", "/"));
	}

	@Test
	public void parentEditsProfileAndHeadPhoto() throws Exception {
		StudentPersonalInfoActivity p = profile("parent", StudentPersonalInfoActivity.class);
		// Waiting for the name means the profile has loaded from the server before the whole
		// screen text is read.
		waitText(p, "陈大明");
		String shown = screen(p);
		// The screen text is passed as the assertion message, so a failure shows what was actually
		// displayed.
		assertTrue(shown, shown.contains("一年级(1)班") && shown.contains("2018-05-12") && shown.contains("2024-09-01")
				&& shown.contains("阳光路1号3栋") && shown.contains("13800000004"));
		// The "saveUser" preferences already hold the class and the second parent's name once the
		// profile has loaded.
		SharePreferenceUtil sp = new SharePreferenceUtil(p, "saveUser");
		assertEquals("一年级(1)班", sp.getClassName());
		assertEquals("林小芳", sp.getMatherName());

		type(p, R.id.signature, "爱画画的小明");
		type(p, R.id.MatherName, "林芳");
		click(p.findViewById(R.id.Birthday));
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (2018, 5, 1) is 1 June: the screen shows it
		// unpadded as "2018-6-1" and the server stores "2018-06-01 00:00:00".
		d.updateDate(2018, 5, 1);
		click(d.getButton(Dialog.BUTTON_POSITIVE));
		assertEquals("2018-6-1", text(p, R.id.Birthday));
		click(p.findViewById(R.id.SexWoman));
		pickHeadPhoto(p);
		// The photo is picked before the save, so the upload happens as part of the same save.
		click(p.findViewById(R.id.btn_update));
		waitToast("保存成功");
		assertTrue(p.isFinishing());
		// A successful save closes the screen and hands RESULT_OK back to the Me tab.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(p).getResultCode());

		Map<?, ?> u = AreaBOldTest.rec("users", "guid", PARENT), prof = AreaBOldTest.rec("profiles", "userGuid", PARENT);
		assertEquals("爱画画的小明", field(u, "signature"));
		assertEquals("女", field(u, "sex"));
		assertEquals("2018-06-01 00:00:00", field(prof, "birthday"));
		assertEquals("林芳", field(prof, "parentName2"));
		assertNotNull(stored(field(u, "headImg")));
		assertTrue(sp.getImg(), sp.getImg().startsWith("http://www.school.example/"));
		// The cached URL and the record's headImg may differ in host and in slashes, yet both must
		// resolve to the same stored bytes.
		assertArrayEquals(stored(field(u, "headImg")), stored(sp.getImg()));
		assertEquals("爱画画的小明", sp.getSignature());
	}

	@Test
	public void teacherEditsProfileAndHeadPhoto() throws Exception {
		TeacherPersonalInfoActivity p = profile("teacher", TeacherPersonalInfoActivity.class);
		waitText(p, "教务处");
		String shown = screen(p);
		assertTrue(shown, shown.contains("任课教师") && shown.contains("其他") && shown.contains("本科")
				&& shown.contains("1990-03-08") && shown.contains("2015-09-01") && shown.contains("zhang@school.example"));
		type(p, R.id.Tel, "12345");
		click(p.findViewById(R.id.btn_update));
		// A bad number is refused with a toast before anything is saved, and the screen stays open
		// for the next try.
		assertEquals("手机号码不合法", latestToast());
		type(p, R.id.Tel, "13800000030");
		type(p, R.id.email, "zhang@new.example");
		type(p, R.id.title, "高级教师");
		pickHeadPhoto(p);
		click(p.findViewById(R.id.btn_update));
		waitToast("保存成功");
		assertTrue(p.isFinishing());

		Map<?, ?> u = AreaBOldTest.rec("users", "guid", TEACHER), prof = AreaBOldTest.rec("profiles", "userGuid", TEACHER);
		assertEquals("13800000030", field(u, "tel"));
		assertEquals("zhang@new.example", field(prof, "email"));
		// The title typed into R.id.title is saved under the profile's "scale" key.
		assertEquals("高级教师", field(prof, "scale"));
		// Education is not edited here, so it keeps the value behind the 本科 shown on screen, which
		// is "6".
		assertEquals("6", field(prof, "education"));
		SharePreferenceUtil sp = new SharePreferenceUtil(p, "saveUser");
		// The teacher's cached image URL uses a different host from the parent's; stored() strips
		// the host, so the bytes are compared all the same.
		assertTrue(sp.getImg(), sp.getImg().startsWith("http://www.school-portal.example/"));
		assertArrayEquals(stored(field(u, "headImg")), stored(sp.getImg()));
	}

	@Test
	public void teacherOpensProfileOfflineThenSaves() throws Exception {
		Activity me = me(AreaCContactTest.login("teacher"));
		click(me.findViewById(R.id.personInfoLayout));
		// This first, online opening loads the profile and shows 本科.
		waitText(follow(TeacherPersonalInfoActivity.class), "本科");
		AreaDUploadTest.network(false); // opened again without a network: the stored profile shows
		click(me.findViewById(R.id.personInfoLayout));
		TeacherPersonalInfoActivity p = follow(TeacherPersonalInfoActivity.class);
		// Offline, the text is already there without any wait, so it comes from what the earlier
		// opening stored.
		assertEquals("本科", text(p, R.id.EducationalBackground));
		AreaDUploadTest.network(true);
		click(p.findViewById(R.id.btn_update));
		waitToast("保存成功");
		// Saving without edits after going back online keeps education at "6": the value shown
		// offline is sent, not a blank.
		assertEquals("6", field(AreaBOldTest.rec("profiles", "userGuid", TEACHER), "education"));
	}

	@Test
	public void teacherPicksAnEducationLevel() throws Exception {
		TeacherPersonalInfoActivity p = profile("teacher", TeacherPersonalInfoActivity.class);
		waitText(p, "本科");
		click(p.findViewById(R.id.educationalBackgroundClassLayout));
		// The picker is only started for a result, so the test builds it itself from the recorded
		// intent.
		Intent req = Shadows.shadowOf(p).getNextStartedActivityForResult().intent;
		ReviseSelectClassActivity sel = Robolectric.buildActivity(ReviseSelectClassActivity.class, req).setup().get();
		assertEquals("选择您的学历", text(sel, R.id.title));
		ListView l = (ListView) sel.findViewById(R.id.listView);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// getView with a null convert view builds a fresh row; each row whose texts contain 硕士
			// is clicked.
			if (texts(l.getAdapter().getView(i, null, l)).contains("硕士")) {
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
			}
		}
		settle(100);
		// R.id.right confirms the choice and closes the picker.
		click(sel.findViewById(R.id.right));
		assertTrue(sel.isFinishing());
		// The picker's result code and intent are handed back to the profile screen by hand, since
		// the picker was built apart from it.
		Shadows.shadowOf(p).receiveResult(req, Shadows.shadowOf(sel).getResultCode(), Shadows.shadowOf(sel).getResultIntent());
		assertEquals("硕士", text(p, R.id.EducationalBackground));
		// opened again and closed with 确定 without a tap: 硕士 stays
		click(p.findViewById(R.id.educationalBackgroundClassLayout));
		req = Shadows.shadowOf(p).getNextStartedActivityForResult().intent;
		sel = Robolectric.buildActivity(ReviseSelectClassActivity.class, req).setup().get();
		click(sel.findViewById(R.id.right));
		Shadows.shadowOf(p).receiveResult(req, Shadows.shadowOf(sel).getResultCode(), Shadows.shadowOf(sel).getResultIntent());
		// Confirming without any tap keeps the earlier choice instead of clearing it.
		assertEquals("硕士", text(p, R.id.EducationalBackground));
		click(p.findViewById(R.id.btn_update));
		waitToast("保存成功");
		// 硕士 is saved as education "7", next to 本科's "6".
		assertEquals("7", field(AreaBOldTest.rec("profiles", "userGuid", TEACHER), "education"));
	}
}
