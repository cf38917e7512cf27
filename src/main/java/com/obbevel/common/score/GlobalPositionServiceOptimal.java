/*
 * Ranks a score against a static list of positive scores parsed from the "s" elements of a
 * Document that a WorldRecordsThreadOptimal delivers through a Handler, then maps positions 101 to
 * 109 onto the larger values in the table above. loadRecordsOnce starts a fetch only while the
 * list is empty, and each delivered message replaces the whole list.
 */
package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * World records optimal
 * 
 * 	position	shown as
 * 		101			200
 *		102			500
 *		103			1000
 *		104			10000
 *		105			100000
 *		106			1000000
 *		107			10000000
 *		108			100000000
 *		109			1000000000
 *
 */
public class GlobalPositionServiceOptimal {

	//records
	private static Vector<Integer> records = new Vector<Integer>();

	public static int getWorldPosition(int score) {
		if (records.size() == 0 || score ==0)
			return 0;

		int cnt = records.size() + 1;
		for (int i = 0; i < records.size(); i++) {
			if (score >= records.get(i)) {
				cnt--;
			} else {
				break;
			}
		}
		// Same countdown as before: with records [5, 8] and score 6, cnt goes 3, 2 and stops at 8,
		// so 2 passes through getOptimalPosition unchanged.
		return getOptimalPosition(cnt);
	}

	/**
	 * Pobiera rekordy z serwera, jesli lista jest pusta
	 */
	public static void loadRecordsOnce(String siteAddress) {
			if (records.size() == 0)
				updateRecords(siteAddress);
	}

	private static void parseDoc(Document doc) {
		try {
			NodeList scores = doc.getElementsByTagName("s");
			for (int i = 0; i < scores.getLength(); i++) {

				Node n = scores.item(i);
				int score = (n.getFirstChild() != null)?new Integer(n.getFirstChild().getNodeValue()):0;
				// Inserting at index 0 reverses document order; a non-numeric value throws into
				// the catch, which keeps the scores added so far and skips the rest.
				if(score>0)records.add(0, new Integer(score));
			}
		} catch (Exception e) {
			// blad parsowania rekordow ze strony
		}

	}

	// pobiera ranking
	protected static void updateRecords(String siteAddress) {
		new WorldRecordsThreadOptimal(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GlobalPositionServiceOptimal.records = new Vector<Integer>();
				if (msg.obj != null) {
					Document doc = (Document) msg.obj;
					GlobalPositionServiceOptimal.parseDoc(doc);
				}
			}

		}, siteAddress).start();
	}



	private static int getOptimalPosition(int pos)
	{
			// Only positions 101 through 109 are replaced, for example 102 becomes 500; any other
			// position, including 0, is returned as is.
			switch(pos) {
				case 101: return 200;
				case 102: return 500;
				case 103: return 1000;
				case 104: return 10000;
				case 105: return 100000;
				case 106: return 1000000;
				case 107: return 10000000;
				case 108: return 100000000;
				case 109: return 1000000000;
				default: return pos;
			}
	}

}
