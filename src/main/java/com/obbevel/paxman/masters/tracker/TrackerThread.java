/*
 * Runs the tracker request on its own thread and delivers the outcome to the given Handler as one
 * Message, whose obj holds the response text on success and which is sent even when the request
 * throws.
 */
package com.obbevel.paxman.masters.tracker;

import android.os.Handler;
import android.os.Message;

public class TrackerThread extends Thread {

    Handler mHandler;
    TrackerService service;

    public TrackerThread(Handler handler, TrackerService service)
    {
        mHandler=handler;
        this.service=service;
    }

    @Override
    public void run() {
        Message m=mHandler.obtainMessage();
        try {
        m.obj=service.getTrack();}
        catch (Exception e)
        {
            m.arg1=0;
        }
        mHandler.sendMessage(m);
    }
}
