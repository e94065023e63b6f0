/*
 * Tests the picture quiz reached from the points hub: placing a guess, the prize list and the
 * results by issue. openQuiz reuses AreaFPointsTest's login and hub helpers and waits for the
 * current issue header before any test acts, and store reads and writes go through the same
 * helpers.
 */
package com.oblenix.eduapp;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.IntegralParadiseActivity;
import com.oblenix.eduapp.activity.IntegralParadiseQuizActivity;
import com.oblenix.eduapp.activity.IntegralParadiseQuizRecordActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.ShowPrizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaFPointsTest.*;
import static org.junit.Assert.*;

/** Area F: the picture quiz, its prizes and its results (reached from the points hub). */
@RunWith(AppTestRunner.class)
public class AreaFQuizTest {
	/**
	 * Common prefix of the quiz guids compared below; each full guid is this prefix plus twelve
	 * characters.
	 */
	static final String G = "f0a00000-6a1b-4c2d-8e3f-";

	static IntegralParadiseQuizActivity openQuiz(String account) {
		IntegralParadiseActivity hub = openHub(account);
		click(hub.findViewById(R.id.quizBtn));
		IntegralParadiseQuizActivity quiz = follow(IntegralParadiseQuizActivity.class);
		waitText(quiz, "期号：20261201  开奖日期：12-31 20:00");
		return quiz;
	}

	@Test
	public void orderSixPicturesAndGuess() throws Exception {
		IntegralParadiseQuizActivity quiz = openQuiz("parent");
		// Set after the quiz has loaded but before the guess is sent, so the server's deduction
		// starts from 20.
		put("users", PARENT, "points", 20);
		assertTrue(texts(quiz.getWindow().getDecorView()).contains("注：单次竟猜扣除2积分,您还有3次机会"));
		ViewGroup questions = (ViewGroup) quiz.findViewById(R.id.questionLayout);
		// Clicking from the sixth picture back to the first puts the last child first in the
		// order, which the stored guess's m1 and m6 are then checked against.
		for (int i = 5; i >= 0; i--) { // last picture first
			click(questions.getChildAt(i));
		}
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("您已排好竞猜顺序，是否马上参与竞猜？"));
		// Confirming sends the guess, and the remaining chances drop from 3 to 2.
		click(d.findViewById(R.id.positiveButton));
		waitToast("竞猜成功，等待开奖");
		assertTrue(texts(quiz.getWindow().getDecorView()).contains("您还有2次机会"));
		JSONObject guess = rec("guessRecords", "guessGuid", G + "000000000021");
		assertEquals(PARENT, guess.getString("userGuid"));
		assertEquals(G + "0000000001a9", guess.getString("m1"));
		assertEquals(G + "0000000001a4", guess.getString("m6"));
		// 20 points minus the 2 that each guess costs, as the notice says, leaves 18.
		assertEquals(18, rec("users", "guid", PARENT).getIntValue("points"));
	}

	@Test
	public void quizPrizes() {
		IntegralParadiseQuizActivity quiz = openQuiz("teacher");
		click(quiz.findViewById(R.id.showPrizeBtn));
		ShowPrizeActivity prizes = follow(ShowPrizeActivity.class);
		// Waiting for the lowest prize rank ensures the list has been shown before the first
		// prize's name and points are checked.
		waitText(prizes, "六等奖");
		String shown = texts(prizes.getWindow().getDecorView());
		assertTrue(shown, shown.contains("一等奖") && shown.contains("平板电脑") && shown.contains("50积分"));
	}

	@Test
	public void resultsAndMyGuessesByIssue() {
		IntegralParadiseQuizActivity quiz = openQuiz("parent");
		click(quiz.findViewById(R.id.showPrizeBtn));
		ShowPrizeActivity prizes = follow(ShowPrizeActivity.class);
		click(prizes.findViewById(R.id.guessRecord));
		IntegralParadiseQuizRecordActivity record = follow(IntegralParadiseQuizRecordActivity.class);
		waitText(record, "尚未开奖"); // this issue is not drawn yet
		// Lastweek steps back one issue to 20261101, whose answer and single guess record are
		// shown while the second record slot stays hidden.
		click(record.findViewById(R.id.Lastweek));
		waitText(record, "第20261101期开奖结果：");
		assertEquals(View.VISIBLE, record.findViewById(R.id.answerLayout).getVisibility());
		assertEquals(View.VISIBLE, record.findViewById(R.id.myRecordLayout1).getVisibility());
		assertEquals(View.GONE, record.findViewById(R.id.myRecordLayout2).getVisibility());
		click(record.findViewById(R.id.Lastweek));
		// No issue precedes 20261101, so a further step back only shows a toast; Nextweek then
		// returns to 20261201.
		waitToast("暂无更多记录");
		click(record.findViewById(R.id.Nextweek));
		waitText(record, "第20261201期开奖结果：");
	}
}
