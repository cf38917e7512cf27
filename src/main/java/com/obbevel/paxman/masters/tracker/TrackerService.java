/*
 * Fetches level text from a web endpoint for one id, game and level triple. The constructor fixes
 * the three values. getTrack builds the query string from them plus a hash of their concatenation,
 * opens the URL, reads the whole body and returns it as a string.
 */
package com.obbevel.paxman.masters.tracker;

import com.obbevel.common.util.HashUtil;

import java.io.BufferedInputStream;
import java.net.URL;

public class TrackerService {

    String game;
    String id;
    String level;

    public TrackerService(String id, String game, String level)
    {
        this.game=game;
        this.id=id;
        this.level=level;
    }

    public String getTrack() throws Exception
    {
        // The hash covers id, game and level joined in that order with no separator, so reordering
        // or separating them changes the hash.
        String urls="http://levels.example/wp-content/levels_paxman/index.php?"+
                "id="+id+
                "&game="+game+
                "&level="+level+
                "&hash="+HashUtil.getHash(id+game+level);
        URL url=new URL(urls);

        System.out.println("response url"+url);

        BufferedInputStream input=new BufferedInputStream(url.openStream());
        byte[] buffer=new byte[1024];
        StringBuilder sb=new StringBuilder();
        int len;
        try
        {
            // Reads up to 1024 bytes per pass until read returns -1 at end of stream; the finally
            // block closes the stream even if a read throws.
            while ((len=input.read(buffer))>0)
            {
                sb.append(new String(buffer, 0, len));
            }
        }
        finally
        {
            input.close();
        }

        System.out.println("response sb" + sb);

        return sb.toString();
    }
}
