/*
 * Builds the GET address for each duel action on top of SERVICE_URL, signs it with HashUtil, and
 * returns the raw reply body as a String for ResponseInfo to parse. Each public method blocks on
 * the network and passes any I/O or encoding failure to its caller.
 */
package com.obbevel.common.duel.service;

import com.obbevel.common.util.HashUtil;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLEncoder;

public class ServerRequest {
  
    public static final String SERVICE_URL =
           "http://games.example/wp-content/records/ranks/index.php"
    ;

    /**
     * Reads the whole body in 1024-byte chunks until read reports no more data, decoding each
     * chunk with the platform default charset. The stream is closed even if reading throws.
     */
    private static String parseStream(URL url) throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedInputStream is = new BufferedInputStream(url.openStream());
        byte[] bytes = new byte[1024];
        int count;
        try {
            while ((count = is.read(bytes)) > 0) {
                String line = new String(bytes, 0, count);
                sb.append(line);
            }
        } finally {
            is.close();
        }
        return sb.toString();
    }

    public static String requestInfo(RequestInfo info) throws Exception {
      // Only the presence of duel_info selects this action. The hash covers duel id, player id and
      // game, in that order, and no value here is URL-encoded.
      URL url = new URL(SERVICE_URL+"?duel_info&duelid="+info.getDuelID()+"&id="+info.getId()+
            "&game="+info.getGame()+"&hash="+
            HashUtil.getHash(info.getDuelID()+info.getId()+
            info.getGame()));
      System.out.println("DUEL: url3="+url);
      return parseStream(url);
   }
    
    public static String startDuel(RequestInfo info) throws Exception {
      // Current time in milliseconds, sent as code and included in the hash, so requests made at
      // different milliseconds carry different signatures.
      long code = System.currentTimeMillis();
      URL url = new URL(SERVICE_URL+"?start_duel&id="+info.getId()+
            "&name="+URLEncoder.encode(info.getName(), "UTF-8")+
            "&game="+info.getGame()+
            "&code="+code+"&hash="+
            HashUtil.getHash(info.getId()+info.getName()+
            info.getGame()+code));
      System.out.println("DUEL: url1="+url);
      return parseStream(url);
   }
    
    public static String submitResult(RequestInfo info) throws Exception {
      // The signed text is duel id, id, name before encoding, game, moves string and score. The
      // figures string is sent but is not part of it.
      URL url = new URL(SERVICE_URL+"?duel_res&duelid="+info.getDuelID()+
            "&id="+info.getId()+
            "&name="+URLEncoder.encode(info.getName(), "UTF-8")+
            "&game="+info.getGame()+
            "&moves="+info.getMovesString()+
            "&figs="+info.getFiguresString()+
            "&score="+info.getScore()+"&hash="+
            HashUtil.getHash(info.getDuelID()+info.getId()+
            info.getName()+info.getGame()+
            info.getMovesString()+info.getScore()));
      System.out.println("DUEL: url2="+url);
      return parseStream(url);
   }
}
