/*
 * Checks the customer-service, help, about and article pages. Help, about and article content is
 * loaded into a WebView as data, which page reads back from the shadow. Customer-service contacts
 * are plain text views.
 */
package com.oblenix.eduapp;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.AboutActivity;
import com.oblenix.eduapp.activity.CallCenterActivity;
import com.oblenix.eduapp.activity.ContactSendMsgActivity;
import com.oblenix.eduapp.activity.HelpActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.WebActivity;
import com.oblenix.eduapp.db.ArticleDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaAStartTest.settings;
import static org.junit.Assert.*;

/** Customer service; the help page; the about page; an article page. */
@RunWith(AppTestRunner.class)
public class AreaAPagesTest {

	/**
	 * Returns the HTML last passed to loadDataWithBaseURL, or "" when nothing has been loaded yet,
	 * so waits can poll contains without a null check.
	 */
	static String page(android.app.Activity a) {
		ShadowWebView.LoadDataWithBaseURL l = Shadows.shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL();
		return l == null ? "" : l.data;
	}

	@Test
	public void showsCustomerServiceContacts() {
		click(me(loginAs("parent")).findViewById(R.id.kefuLayout));
		CallCenterActivity c = follow(CallCenterActivity.class);
		// The contacts load asynchronously. Waiting on the first line means the screen has been
		// filled before the hotline is checked.
		waitUntil(() -> texts(c.getWindow().getDecorView()).contains("客服：小周"));
		assertTrue(texts(c.getWindow().getDecorView()).contains("服务热线：400-800-1234"));
		// A long press on the QQ view must copy that number to the clipboard.
		c.findViewById(R.id.kefuQQ).performLongClick();
		assertEquals("100000002", ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// The send-message link must open a message to customer service, with reciveObj 5.
		click(c.findViewById(R.id.sendMsgTV));
		Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContactSendMsgActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(5, i.getIntExtra("reciveObj", 0));
	}

	@Test
	public void showsHelpPage() {
		click(me(loginAs("parent")).findViewById(R.id.helpLayout));
		HelpActivity h = follow(HelpActivity.class);
		waitUntil(() -> page(h).contains("<h3>帮助中心</h3>"));
		// Looks up the window title view, android.R.id.title, and requires it to be absent, so
		// only the screen's own title bar is shown.
		assertNull("no window title above the screen's own title bar", h.findViewById(android.R.id.title));
		// The help article must also be stored once in the local article database.
		assertEquals(1, new ArticleDB(h).getArticleByGuid("00000000-0000-0000-0000-111111111111").size());
	}

	@Test
	public void showsAboutPageOfTheRole() {
		click(settings(loginAs("teacher")).findViewById(R.id.about));
		AboutActivity a = follow(AboutActivity.class);
		// The about page depends on the role; a teacher login must load the teacher edition.
		waitUntil(() -> page(a).contains("家校通 教师版"));
	}

	@Test
	public void readsArticlePage() {
		loginAs("parent");
		// The activity is built with the extras an article link passes: titles, date, the article
		// guid under Link, and the content URL.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("MainTitle", "公告详情")
				.putExtra("Title", "国庆节放假安排").putExtra("Time", "2024-09-25").putExtra("Link", "8b0c2d45-9e1f-4a3b-8c5d-7e9f1a3b5c72")
				.putExtra("ServiceURL", "http://phone.eduapp.example/ArticleInfo/GetArticleContent/");
		WebActivity w = Robolectric.buildActivity(WebActivity.class, i).setup().get();
		waitUntil(() -> page(w).contains("10月1日至10月7日放假"));
		assertTrue(texts(w.getWindow().getDecorView()).contains("国庆节放假安排"));
		// the title bar is one row: back, title, refresh
		TextView back = (TextView) w.findViewById(R.id.Custom_back), title = (TextView) w.findViewById(R.id.customTitle),
				refresh = (TextView) w.findViewById(R.id.btn_refresh);
		assertEquals("返回 公告详情 刷新", back.getText() + " " + title.getText() + " " + refresh.getText());
		// A layout check: back has been laid out with a height, back and refresh share a top edge,
		// and back, title and refresh do not overlap from left to right.
		assertTrue(back.getHeight() > 0 && back.getTop() == refresh.getTop() && back.getRight() <= title.getLeft()
				&& title.getRight() <= refresh.getLeft());
	}
}
