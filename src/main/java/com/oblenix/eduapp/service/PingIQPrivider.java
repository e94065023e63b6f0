/*
 * Smack IQ provider that ignores the XML and returns a new, empty PingIQ for every IQ it is asked
 * to parse.
 */
package com.oblenix.eduapp.service;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析心跳包。
 */
public class PingIQPrivider implements IQProvider{
       
        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
                return new PingIQ();
        }
}
