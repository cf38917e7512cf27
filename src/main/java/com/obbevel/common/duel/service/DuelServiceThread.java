package com.obbevel.common.duel.service;

import android.os.Handler;
import android.os.Message;

/**
 * Makes one duel server call off the UI thread and posts the reply text to the handler as obj
 * (null when the call failed).
 */
public class DuelServiceThread extends Thread {

   Handler mHandler;
   RequestInfo info;

   public DuelServiceThread(Handler handler, RequestInfo info) {
      mHandler = handler;
      this.info = info;
   }

   @Override
   public void run() {
      Message m = mHandler.obtainMessage();
      try {
         switch (info.getAction()) {
            case START_DUEL:
               m.obj = ServerRequest.startDuel(info);
               break;
            case DUEL_REQUEST_INFO:
               m.obj = ServerRequest.requestInfo(info);
               break;
            case DUEL_RESULT:
               m.obj = ServerRequest.submitResult(info);
               break;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      mHandler.sendMessage(m);
   }
}
