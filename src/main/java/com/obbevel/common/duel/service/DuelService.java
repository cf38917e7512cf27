/*
 * Runs the three duel calls (starting a duel, fetching a duel's state and submitting a result) and
 * hands each outcome to a DuelResultListener. Each public call first replaces the shared
 * resultInfo with a NO_RESPONSE placeholder for its action. It then asks ObbevelActivity.isOnline
 * and, when online, builds a RequestInfo and starts a DuelServiceThread with a Handler. That
 * handler sends a non-null String reply to parseResult, which fills the same resultInfo, and a
 * null reply to failRequest, which replaces it with ERROR_CONNECTION; either way the listener
 * receives the ResponseInfo. Because one field holds the pending result, a reply is parsed into
 * whichever ResponseInfo the latest call created.
 */
package com.obbevel.common.duel.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.R;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.duel.DuelMove;

import java.util.Vector;

public class DuelService {

   /**
    * Player identity sent with every request; name can be replaced later through setName.
    */
   String id, name;
   
   String game;

   Context context;
   
   DuelResultListener resultListener;
   
   /**
    * Pending result of the latest call; null until a request method runs, and parseResult relies
    * on it having been set first.
    */
   ResponseInfo resultInfo = null;

   public DuelService(Context context, DuelResultListener resultListener, String game, String id, String name) {
      super();
      this.context = context;
      this.resultListener = resultListener;
      this.game = game;
      this.id = id;
      this.name = name;
   }
   
   /**
    * Replaces resultInfo rather than updating it, so the listener sees only the action and
    * ERROR_CONNECTION.
    */
   protected void failRequest(ServiceAction action) {
      resultInfo = new ResponseInfo(action, ResponseResult.ERROR_CONNECTION);
      resultListener.duelResultToProcess(resultInfo);
   }

   /**
    * Fills the placeholder made by the calling request method. parseResponse sets the result to
    * ERROR itself on bad or unsigned input, so the listener is notified whatever the reply holds.
    */
   protected void parseResult(ServiceAction action, String result) {
      System.out.println("DUEL: response = "+result);
      resultInfo.parseResponse(result);
      switch(action) {
         case START_DUEL: {
            
         } break;
      }
      resultListener.duelResultToProcess(resultInfo);
   }
   
   public void requestResult(String duelID) {
      // The placeholder exists before the online check so parseResult has an object to fill when
      // the reply arrives.
      resultInfo = new ResponseInfo(ServiceAction.DUEL_REQUEST_INFO, ResponseResult.NO_RESPONSE);
      // When offline nothing is started and the listener is not called; only startDuel shows a
      // dialog for that case.
      ObbevelActivity.isOnline(isOnline -> {

          if (isOnline) {
              // The five-argument form carries the duel id the server is asked about.
              RequestInfo ri = new RequestInfo(ServiceAction.DUEL_REQUEST_INFO, game, id, name, duelID);

              // A null msg.obj counts as a connection failure; any other object is cast to the
              // reply String.
              DuelServiceThread dst = new DuelServiceThread(new Handler() {
                 @Override
                 public void handleMessage(Message msg) {
                    Object data = msg.obj;
                    if (data != null) {
                       parseResult(ServiceAction.DUEL_REQUEST_INFO, (String) data);
                    } else {
                       failRequest(ServiceAction.DUEL_REQUEST_INFO);
                    }
                 }
              }, ri);
              dst.start();
          }
      });
   }
   
   public void setName(String name) {
      this.name = name;
   }
   
   /**
    * Shows an indeterminate dialog with no title and the wait text; the caller owns it and must
    * dismiss it.
    */
   public ProgressDialog showProgress() {
      return ProgressDialog.show(context, "", context.getResources().getString(
            R.string.wait_for_service_reply), true);
   }
   
   public void startDuel() {
      resultInfo = new ResponseInfo(ServiceAction.START_DUEL, ResponseResult.NO_RESPONSE);

      ObbevelActivity.isOnline(isOnline -> {
          if (isOnline) {
              // The handler dismisses this dialog before parsing, so it closes on success and
              // failure alike.
              final ProgressDialog progress = showProgress();
              // No duel id is sent here; parseResponse reads the duelid field of the reply.
              RequestInfo ri = new RequestInfo(ServiceAction.START_DUEL, game, id, name);
              DuelServiceThread dst = new DuelServiceThread(new Handler() {
                  @Override
                  public void handleMessage(Message msg) {
                      progress.dismiss();
                      Object data = msg.obj;
                      if (data != null) {
                          parseResult(ServiceAction.START_DUEL, (String) data);
                      } else {
                          failRequest(ServiceAction.START_DUEL);
                      }
                  }
              }, ri);
              dst.start();

          } else {
              DialogsHandler.showNoInternetDialog();
          }
      });
   }
   
   public void submitResult(String duelID, int score, Vector<DuelMove> moves,
         Vector<Integer> figures) {
      resultInfo = new ResponseInfo(ServiceAction.DUEL_RESULT, ResponseResult.NO_RESPONSE);
      ObbevelActivity.isOnline(isOnline -> {
          if (isOnline) {
              // Moves, figures and score are attached after construction, because RequestInfo's
              // string getters need moves and figures set before ServerRequest builds the address.
              RequestInfo ri = new RequestInfo(ServiceAction.DUEL_RESULT, game, id, name, duelID);
              ri.setMoves(moves);
              ri.setFigures(figures);
              ri.setScore(score);
              DuelServiceThread dst = new DuelServiceThread(new Handler() {
                  @Override
                  public void handleMessage(Message msg) {
                      Object data = msg.obj;
                      if (data != null) {
                          parseResult(ServiceAction.DUEL_RESULT, (String) data);
                      } else {
                          failRequest(ServiceAction.DUEL_RESULT);
                      }
                  }
              }, ri);
              dst.start();
          }

      });
   }
}
