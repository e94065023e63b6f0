package com.oblenix.eduapp;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblenix.eduapp.activity.MainActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseMsgActivity;
import com.oblenix.eduapp.network.NetworkTool;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.oblenix.eduapp.AppDriver.*;

/** Helpers of the area B tests (current message screens): the seeded users, the inbox, what other users send and get. */
public abstract class AreaBBase extends AreaEBase {
	static final String ADMIN = "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c01";
	static final String HEAD = "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c02";
	static final String TEACHER = "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c03";
	static final String PARENT = "9a1f3c52-7b4e-4d21-8c3a-5e6f7a8b9c04";
	static final String URL = "http://phone.eduapp.example/";

	/** Another user's chat message, sent through the stand-in as that user's app would send it. */
	static String chat(String from, String to, String text) {
		return NetworkTool.postDataClient(URL + "MsgInfo/SendMediaSms",
				"{\"content\":\"" + text + "\",\"targetUserGuids\":\"" + to + "\",\"userGuid\":\"" + from + "\"}");
	}

	/** A user's inbox rows as the stand-in gives them to that user's app. */
	static String inboxOf(String user) {
		return NetworkTool.postDataClient(URL + "Msg/GetAllReciveMsgV3",
				"{\"lastNoticeTime\":\"\",\"schGuid\":\"\",\"userGuid\":\"" + user + "\"}");
	}

	/** From the home tab's inbox row to the message screen. */
	static ReviseMsgActivity inbox(MainActivity main) {
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		ListView lv = (ListView) home.findViewById(R.id.dynamicMainList);
		waitRows(lv, "收件箱");
		click(lv.getAdapter().getView(0, null, lv));
		return follow(ReviseMsgActivity.class);
	}

	/** Another user's device signed in over XMPP: the bodies of the pushes it gets. */
	static List<String> pushesTo(String user, List<XMPPConnection> open) throws Exception {
		ConnectionConfiguration conf = new ConnectionConfiguration("xmpp.example", 5222, "chat.example");
		conf.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(conf);
		c.connect();
		final List<String> got = new CopyOnWriteArrayList<String>();
		c.addPacketListener(p -> got.add(((Message) p).getBody()), new PacketTypeFilter(Message.class));
		c.login(user, "e10adc3949ba59abbe56e057f20f883e", "Other"); // md5 of 123456
		open.add(c);
		return got;
	}

	/** The content view of the popup window an object keeps in a field. */
	static View popup(Object owner, String field) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return ((PopupWindow) f.get(owner)).getContentView();
	}
}
