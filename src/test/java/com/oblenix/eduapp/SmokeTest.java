package com.oblenix.eduapp;

import android.content.Intent;
import android.os.Looper;

import com.oblenix.eduapp.activity.LoginActivity;
import com.oblenix.eduapp.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class SmokeTest {
	@Test
	public void firstLaunchGoesToLogin() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, i).setup();
	}
}
