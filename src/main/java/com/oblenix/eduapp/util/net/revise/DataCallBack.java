/*
 * Receives a finished request's status code, note and result data.
 */
package com.oblenix.eduapp.util.net.revise;

public interface DataCallBack {
     void processData(int retcode,String resultNote, Object resultData);
}
