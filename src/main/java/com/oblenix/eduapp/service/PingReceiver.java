/*
 * Alarm-driven receiver: for each broadcast it sends one ping IQ, from the user's guid to the chat
 * server, over connection 0, and counts the attempt. PingService schedules these broadcasts.
 */
package com.oblenix.eduapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.oblenix.eduapp.manager.XmppConnectionManager;
import com.oblenix.eduapp.util.Constant;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 发心跳广播
 */
public class PingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
               
        	Log.i("PingReceiver-->", "心跳服务");
        	
            sendPingPacket(intent);
        }

		public void sendPingPacket(Intent intent) {
		
			
			PingIQ pingIQ = new PingIQ();
			// The guid comes from the extra that PingService put on the alarm intent.
			pingIQ.setFrom(intent.getStringExtra("userGuid")+"@chat.example/Smack");
			pingIQ.setTo("chat.example");
		
			XMPPConnection conn = XmppConnectionManager.getInstance().getConnection(0);
			if (conn != null && conn.isConnected() && conn.isAuthenticated()) {
				conn.sendPacket(pingIQ);
			}
			// Incremented even when no packet was sent because the connection was down or not
			// authenticated; PingService uses this count to widen the interval.
			Constant.pingCount++;
			 
        }
}
