/*
 * Static helpers that call a remote HTTP server to share levels and to fetch, offer and vote on
 * levels to like. Each call builds one GET URL from URL-encoded query values or path segments,
 * mostly adding a HashUtil hash over some of the arguments. It then opens an HttpURLConnection and
 * reads the whole response body into a string that is returned unparsed. No state is kept between
 * calls, so they can be made in any order. Each call closes its stream and then disconnects, even
 * when a step throws.
 */
package com.obbevel.common.share;

import com.obbevel.common.util.HashUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ShareService {

    /**
     * String.valueOf turns a null value into the text "null", so null is sent as those four
     * letters. Form encoding turns a space into "+". UTF-8 is a required charset, so the checked
     * exception does not arise in practice.
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * In a URL path a "+" is a literal plus, not a space, so spaces are rewritten as %20, e.g. "my
     * level" becomes "my+level" and then "my%20level". A literal "+" in the input is already %2B,
     * so only spaces are affected.
     */
    private static String encodePathSegment(String value) throws UnsupportedEncodingException {
        return encodeParam(value).replace("+", "%20");
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole stream as
     * one token. An empty body makes next() throw, which yields null. The Scanner uses the
     * platform default charset and is not closed here; the caller closes the stream.
     */
    public static String convertStreamToString(java.io.InputStream is) {
        try {
            return new java.util.Scanner(is).useDelimiter("\\A").next();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * The hash input is a plain concatenation with no separator, so ("ab","c","x") and
     * ("a","bc","x") hash the same string "abcx".
     */
    public static String getLevelCode(String gameName,String userId, String levelData) throws Exception {

        String hash = HashUtil.getHash( gameName + userId+  levelData);


        URL url = new URL("http://games.example/sharedata/index.php?sharedata&hash="+encodeParam(hash)+"&userid="+encodeParam(userId)+"&leveldata="+encodeParam(levelData)+"&gamename="+encodeParam(gameName));
        java.io.InputStream is = null;
        HttpURLConnection conn = null;
        try{
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            // getInputStream throws an IOException for HTTP error statuses, which reaches the
            // caller after the finally block has run.
            conn.connect(); is = conn.getInputStream();
            return convertStreamToString(is);
        } finally {
            if(is != null) {
                is.close();
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
    }



    /**
     * The game name and level code go in the path with a trailing slash rather than in the query
     * string, so they use path-segment encoding.
     */
    public static String getLevelString(String gameName,String levelCode) throws Exception {
        URL url = new URL("http://games.example/sharedata/"+encodePathSegment(gameName)+"/"+encodePathSegment(levelCode)+"/");
        System.out.println("share url="+url);
        java.io.InputStream is = null;
        HttpURLConnection conn = null;
        try{
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.connect(); is = conn.getInputStream();
            return convertStreamToString(is);
        } finally {
            if(is != null) {
                is.close();
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
    }


    public static String getTestLevelString(String gameName,String levelCode) throws Exception {
        // The level code is sent as the id parameter of a different endpoint than getLevelString.
        URL url = new URL("http://games.example/likedata/getlevel.php?id=" + encodeParam(levelCode)+"&gamename="+encodeParam(gameName));
        System.out.println("share url="+url);
        java.io.InputStream is = null;
        HttpURLConnection conn = null;
        try{
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.connect(); is = conn.getInputStream();
            return convertStreamToString(is);
        } finally {
            if(is != null) {
                is.close();
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
    }


    public static String isNeedLikeLevel(String gameName,String userId) throws Exception {

        // Only the game name and user id are hashed, since this request carries no other data.
        String hash = HashUtil.getHash( gameName + userId);

        URL url = new URL("http://games.example/likedata/index.php?istolike&hash="+encodeParam(hash)+"&userid="+encodeParam(userId)+"&gamename="+encodeParam(gameName));
        java.io.InputStream is = null;
        HttpURLConnection conn = null;
        try{
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.connect(); is = conn.getInputStream();
            return convertStreamToString(is);
        } finally {
            if(is != null) {
                is.close();
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String loadLevelToLike(String gameName,String userId, int difficulty, int excludeId) throws Exception {

        String hash = HashUtil.getHash( gameName + userId + difficulty + excludeId);

        // The ints are appended as plain decimal and need no encoding. For example, game "g", user
        // "u", difficulty 2 and excludeId 15 hash "gu215", and excludeId is sent as lastid.
        URL url = new URL("http://games.example/likedata/index.php?getleveltolike&hash="+encodeParam(hash)+"&userid="+encodeParam(userId)+"&difficulty="+difficulty+"&gamename="+encodeParam(gameName)+"&lastid="+excludeId);
        java.io.InputStream is = null;
        HttpURLConnection conn = null;
        try{
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.connect(); is = conn.getInputStream();
            return convertStreamToString(is);
        } finally {
            if(is != null) {
                is.close();
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String sendLevelLike(String gameName,String userId, String levelcode, int levelNumber, String levelId, int like) throws Exception {
        // The hash covers only the game, user and level code. The level id, levelNumber (sent as
        // difficulty) and the like value are sent outside it.
        String hash = HashUtil.getHash( gameName + userId + levelcode);

        URL url = new URL("http://games.example/likedata/index.php?likedata&hash="+encodeParam(hash)+"&userid="+encodeParam(userId)+"&leveldata="+encodeParam(levelcode)+"&gamename="+encodeParam(gameName)+"&levelid="+encodeParam(levelId)+"&difficulty="+levelNumber+"&like="+like);
        java.io.InputStream is = null;
        HttpURLConnection conn = null;
        try{
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            return convertStreamToString(is);
        } finally {
            if(is != null) {
                is.close();
            }
            if(conn != null) {
                conn.disconnect();
            }
        }
    }
}
