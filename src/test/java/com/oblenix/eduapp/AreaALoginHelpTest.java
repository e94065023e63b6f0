/*
 * Covers the login-help screens reachable before login: sending a help question, opening the FAQ
 * page, and resetting a password with an SMS code. Both tests start at the login screen and check
 * the server's records after each request.
 */
package com.oblenix.eduapp;

import android.webkit.WebView;

import com.oblenix.eduapp.activity.LoginActivity;
import com.oblenix.eduapp.activity.LoginHelpActivity;
import com.oblenix.eduapp.activity.LoginHelpAutoFindActivity;
import com.oblenix.eduapp.activity.LoginHelpFAQuestionActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.network.NetworkTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.util.Map;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaAHelp.*;
import static org.junit.Assert.*;

/** The login-help question and FAQ page; password reset by SMS code. */
@RunWith(AppTestRunner.class)
public class AreaALoginHelpTest {

	@Test
	public void sendsHelpQuestionAndOpensFaq() {
		LoginActivity login = launchToLogin();
		click(login.findViewById(R.id.loginHelp));
		LoginHelpActivity help = follow(LoginHelpActivity.class);
		// Submitting with empty fields must only show the validation toast and send nothing.
		click(help.findViewById(R.id.btn_ok));
		assertEquals("请将问题描述、手机号/QQ号填写完整", latestToast());
		type(help, R.id.question, "收不到验证码");
		type(help, R.id.call, "13800000009");
		click(help.findViewById(R.id.btn_ok));
		waitUntil(() -> "问题已提交，我们会尽快为您处理".equals(latestToast()));
		// The feedback record is found by the phone number typed. Its content is the question
		// behind a fixed prefix.
		assertEquals("【手机APP-Android-帮助中心】收不到验证码", row("feedback", "prtName", "13800000009").get("content"));
		click(help.findViewById(R.id.FAQuestion));
		WebView web = (WebView) follow(LoginHelpFAQuestionActivity.class).findViewById(R.id.webView);
		assertEquals("http://www.eduhelp.example/website/androidex.html", Shadows.shadowOf(web).getLastLoadedUrl());
		// The shadow WebView records the URL but renders nothing, so the same URL is fetched
		// directly to check the page's content.
		assertTrue(NetworkTool.getContent(Shadows.shadowOf(web).getLastLoadedUrl()).contains("忘记密码"));
	}

	@Test
	public void resetsPasswordBySmsCode() {
		LoginActivity login = launchToLogin();
		click(login.findViewById(R.id.autoFind));
		LoginHelpAutoFindActivity find = follow(LoginHelpAutoFindActivity.class);
		type(find, R.id.userName, "赵妈妈");
		type(find, R.id.userTel, "13800000011");
		click(find.findViewById(R.id.btn_getVerifiyCode));
		// The button text turning into a countdown shows that the code request went through.
		waitUntil(() -> ((android.widget.Button) find.findViewById(R.id.btn_getVerifiyCode)).getText().toString().endsWith("秒后可重新获取验证码"));
		Map<String, Object> u = row("users", "tel", "13800000011");
		// Reads the issued code from the server's records, so the test can type the right one
		// later.
		String code = (String) row("verifyCodes", "userGuid", u.get("guid")).get("code");
		// Picks a wrong code that always differs from the real one: if the real code is 000000,
		// 111111 is typed instead.
		type(find, R.id.verifiyCode, "000000".equals(code) ? "111111" : "000000");
		click(find.findViewById(R.id.btn_submit));
		waitUntil(() -> "验证码错误".equals(latestToast()));
		type(find, R.id.verifiyCode, code);
		click(find.findViewById(R.id.btn_submit));
		waitUntil(() -> find.isFinishing());
		assertEquals("系统已将你的密码重置为6个8，请及时登录修改", latestToast());
		// This reads the map fetched before the reset, so it relies on that map reflecting later
		// changes to the user record.
		assertEquals("888888", u.get("password"));
	}
}
