package com.oblenix.eduapp.service;

import org.jivesoftware.smack.packet.IQ;

/**
 * 心跳包 &lt;ping xmlns="urn:xmpp:ping"/&gt;（IQ get）
 */
public class PingIQ extends IQ {

	@Override
	public String getChildElementXML() {
		return "<ping xmlns=\"urn:xmpp:ping\"/>";
	}
}
