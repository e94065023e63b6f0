package com.oblenix.eduapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SelectPicActivity;
import com.oblenix.eduapp.activity.revise.ReviseParentPayActivity;
import com.oblenix.eduapp.activity.revise.RevisePayConfirmActivity;
import com.oblenix.eduapp.activity.revise.RevisePayRecordActivity;
import com.oblenix.eduapp.activity.revise.RevisePayWayActivity;
import com.oblenix.eduapp.util.DynamicListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.Store;
import stubserver.StubServer;

import static com.oblenix.eduapp.AppDriver.*;
import static com.oblenix.eduapp.AreaFMyTest.row;
import static com.oblenix.eduapp.AreaFPointsTest.*;
import static org.junit.Assert.*;

/** Area F: fee payment by a parent (Me tab → 缴费中心); the payment SDK stand-ins answer unpaid. */
@RunWith(AppTestRunner.class)
public class AreaFPayTest {

	static ReviseParentPayActivity openFees() {
		MainActivity main = loginAs("parent");
		// The Me tab is chosen by its radio button; its screen is then MainActivity's current
		// child activity, which holds the recharge entry.
		click(main.findViewById(R.id.contactRadioBtn));
		Activity me = main.getLocalActivityManager().getCurrentActivity();
		click(me.findViewById(R.id.rechargeLayout));
		ReviseParentPayActivity fees = follow(ReviseParentPayActivity.class);
		// Waiting for a known fee name makes sure the list has loaded before any row lookup.
		waitText(fees, "一卡通办卡费");
		return fees;
	}

	static RevisePayConfirmActivity confirm(ReviseParentPayActivity fees, String fee) {
		// Each fee row has its own pay button, found inside the row that matches the fee's name.
		click(row((ViewGroup) fees.findViewById(R.id.listView), fee).findViewById(R.id.pay));
		return follow(RevisePayConfirmActivity.class);
	}

	/** The payment SDK's part, which only a test plays (the stand-ins answer unpaid): the order is paid. */
	static void paid(String orderNo) throws Exception {
		// Store.first is invoked with the table, field and value to get the feeOrders record for
		// this order number, and that record's put then sets isPay to 1.
		Object x = Store.class.getMethod("first", String.class, String.class, Object.class).invoke(StubServer.store(), "feeOrders", "orderNo", orderNo);
		x.getClass().getMethod("put", String.class, Object.class).invoke(x, "isPay", 1);
	}

	@Test
	public void parentListsPayableFees() throws Exception {
		ReviseParentPayActivity fees = openFees();
		String shown = texts(fees.getWindow().getDecorView());
		assertTrue(shown, shown.contains("家长交费") && shown.contains("秋季学期伙食费") && shown.contains("1200.00元")
				&& shown.contains("30.00元"));
		// once its order is paid, a fee leaves the list
		click(confirm(fees, "秋季学期伙食费").findViewById(R.id.submit));
		// The order number comes from the orderid extra that the pay-way screen was started with.
		paid(follow(RevisePayWayActivity.class).getIntent().getStringExtra("orderid"));
		settle(3000); // the list's reply is cached for 3 s
		((DynamicListView) fees.findViewById(R.id.listView)).doRefresh();
		settle(1000);
		shown = texts(fees.getWindow().getDecorView());
		assertTrue(shown, shown.contains("一卡通办卡费") && !shown.contains("秋季学期伙食费"));
	}

	@Test
	public void confirmCardTypeHeadPhotoNoteMakesAnOrder() throws Exception {
		RevisePayConfirmActivity c = confirm(openFees(), "一卡通办卡费");
		// For the card fee, the move and sleepOnSchool card types show and lunch is hidden.
		assertEquals(View.VISIBLE, c.findViewById(R.id.move).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.sleepOnSchool).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.lunch).getVisibility());
		click(c.findViewById(R.id.headpic));
		Intent pick = Shadows.shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
		File photo = File.createTempFile("head", ".png");
		// The head photo reuses the bytes of an image file that the store already holds.
		Files.write(photo.toPath(), StubServer.store().files.get("/files/album/first-day.png"));
		Shadows.shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		waitToast("上传头像成功");
		click(c.findViewById(R.id.submit));
		// Submitting before a card type is chosen is refused with a toast.
		assertEquals("请选择类型", latestToast());
		click(c.findViewById(R.id.move));
		((EditText) c.findViewById(R.id.note)).setText("走读生");
		click(c.findViewById(R.id.submit));
		RevisePayWayActivity way = follow(RevisePayWayActivity.class);
		assertEquals("生成订单成功", latestToast());
		assertTrue(texts(way.getWindow().getDecorView()).contains("¥30.00"));
		JSONObject order = rec("feeOrders", "orderNo", way.getIntent().getStringExtra("orderid"));
		// Choosing move is stored as cardType 2, and the note is stored in rmk.
		assertEquals(2, order.getIntValue("cardType"));
		assertEquals("走读生", order.getString("rmk"));
		// headUrl must name a file the store received, which ties the uploaded photo to the order.
		assertTrue(order.getString("headUrl"), StubServer.store().files.containsKey(order.getString("headUrl")));
		assertEquals(0, order.getIntValue("isPay"));
	}

	@Test
	public void payByWeChatOrAlipayStaysUnpaid() throws Exception {
		click(confirm(openFees(), "秋季学期伙食费").findViewById(R.id.submit));
		RevisePayWayActivity way = follow(RevisePayWayActivity.class);
		String orderNo = way.getIntent().getStringExtra("orderid");
		click(way.findViewById(R.id.weChatPay));
		// Without the WeChat package the button only warns; installing a package named
		// com.tencent.mm through the shadow package manager lets the next click go on.
		assertEquals("您未安装微信客户端", latestToast());
		// with the WeChat client on the device the order goes to its SDK, whose stand-in pays nothing
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		Shadows.shadowOf(way.getPackageManager()).installPackage(wx);
		click(way.findViewById(R.id.weChatPay));
		assertEquals("获取订单中...", latestToast());
		settle(2000);
		// Each pay attempt writes its method into the order's action field, first 微信 and then 支付宝.
		assertEquals("微信", rec("feeOrders", "orderNo", orderNo).getString("action"));
		click(way.findViewById(R.id.aliPay));
		settle(3000);
		// the Alipay stand-in answers "cancelled": the screen stays, nothing is shown, the order stays unpaid
		assertEquals("支付宝", rec("feeOrders", "orderNo", orderNo).getString("action"));
		assertEquals(0, rec("feeOrders", "orderNo", orderNo).getIntValue("isPay"));
		assertFalse(way.isFinishing());
		// No activity is started after the Alipay answer, and the latest toast is still the one
		// from the WeChat attempt.
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("获取订单中...", latestToast());
	}

	@Test
	public void recordsContinuePayingAndDeleteUnpaid() throws Exception {
		ReviseParentPayActivity fees = openFees();
		click(confirm(fees, "秋季学期伙食费").findViewById(R.id.submit));
		// One fee is paid first so that the records screen shows both a paid and an unpaid order.
		paid(follow(RevisePayWayActivity.class).getIntent().getStringExtra("orderid"));
		// The fee list's right button opens the payment records.
		click(fees.findViewById(R.id.right));
		RevisePayRecordActivity records = follow(RevisePayRecordActivity.class);
		waitText(records, "校服费    260.00元");
		ListView list = (ListView) records.findViewById(R.id.listView);
		View unpaid = row(list, "校服费");
		assertTrue(texts(unpaid).contains("未支付"));
		click(unpaid.findViewById(R.id.continuePay));
		// Continue paying starts the pay-way screen with the unpaid order's number in the orderid
		// extra.
		Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RevisePayWayActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("202609011000000002", i.getStringExtra("orderid"));
		// The state button of an unpaid row opens a delete prompt; confirming it removes that
		// order from feeOrders.
		click(unpaid.findViewById(R.id.state));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("确定删除该记录？"));
		click(d.findViewById(R.id.positiveButton));
		waitToast("删除成功");
		assertNull(rec("feeOrders", "orderNo", "202609011000000002"));
		View paid = row(list, "秋季学期伙食费");
		assertTrue(texts(paid).contains("支付成功"));
		// A paid row shows success and hides its continue-pay layout.
		assertEquals(View.GONE, paid.findViewById(R.id.continuePayLayout).getVisibility());
	}
}
