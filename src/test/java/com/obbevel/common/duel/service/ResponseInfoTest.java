/*
 * Feeds ResponseInfo.parseResponse with form-encoded duel replies and checks which of them are
 * accepted. A reply is trusted only when its hash field equals HashUtil.getHash over the reply's
 * values joined in a fixed order. Otherwise the result becomes ERROR and the payload fields are
 * not filled.
 */
package com.obbevel.common.duel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obbevel.common.util.HashUtil;

import org.junit.Test;

/** A duel reply is parsed and its hash checked as the duel server signs it. */
public class ResponseInfoTest {

    private static ResponseInfo parse(String reply) {
        // Starts as NO_RESPONSE, so the tests see only what parsing sets.
        ResponseInfo info = new ResponseInfo(ServiceAction.DUEL_REQUEST_INFO, ResponseResult.NO_RESPONSE);
        info.parseResponse(reply);
        return info;
    }

    /**
     * Moves and figures are URL-encoded (%3A for ':' and %2C for ','), and '+' in the name decodes
     * to a space; the hash is taken over the caller's string, so a test can sign matching or
     * mismatching data.
     */
    private static String resultReply(String result, String hashOver) throws Exception {
        return "result=" + result + "&duelid=4&moves=2.1.3.5%3A0.0.9.1%3A&figs=2%2C0%2C&cups=1&cupsyou=6&cupsopp=2"
                + "&score=70&name=Bob+B&oppid=b&hash=" + HashUtil.getHash(hashOver);
    }

    @Test
    public void aSignedResultIsParsedWithTheOpponentsPlay() throws Exception {
        ResponseInfo info = parse(resultReply("draw", "draw42.1.3.5:0.0.9.1:2,0,16270Bob Bb"));

        assertEquals(ResponseResult.draw, info.getResult());
        assertEquals("4", info.getDuelID());
        assertEquals(2, info.getMoves().size());
        assertEquals(9, info.getMoves().get(1).getPlace().getRow());
        assertEquals(5, info.getMoves().get(0).getPlace().getCol());
        assertEquals(Integer.valueOf(0), info.getFigures().get(1));
        assertEquals(70, info.getScore());
        assertEquals(6, info.getCupsyou());
        assertEquals("Bob B", info.getName());
    }

    @Test
    public void aResultWhoseHashDoesNotMatchIsAnError() throws Exception {
        // Signed over another score than the one sent.
        ResponseInfo forged = parse(resultReply("win", "win42.1.3.5:0.0.9.1:2,0,16299Bob Bb"));

        // On a mismatch the payload is not taken: there are no moves, and the score stays at -1.
        assertEquals(ResponseResult.ERROR, forged.getResult());
        assertNull(forged.getMoves());
        assertEquals(-1, forged.getScore());
    }

    @Test
    public void okAndWaitAreSignedOverResultAndDuelOnly() throws Exception {
        assertEquals(ResponseResult.wait, parse("result=wait&duelid=9&hash=" + HashUtil.getHash("wait9")).getResult());
        assertEquals(ResponseResult.ok, parse("result=ok&duelid=9&hash=" + HashUtil.getHash("ok9")).getResult());
        // Signed for duel 8 while the reply says 9, so it is rejected.
        assertEquals(ResponseResult.ERROR, parse("result=ok&duelid=9&hash=" + HashUtil.getHash("ok8")).getResult());
        // A reply with no hash at all is rejected as well.
        assertEquals(ResponseResult.ERROR, parse("result=ok&duelid=9").getResult());
        // An unknown result word is an error even when its hash matches.
        assertEquals(ResponseResult.ERROR, parse("result=later&duelid=9&hash=" + HashUtil.getHash("later9")).getResult());
    }
}
