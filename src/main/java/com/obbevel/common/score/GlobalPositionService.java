/*
 * Keeps a static list of positive scores read from the "score" elements of a Document that a
 * WorldRecordsThread hands back through a Handler, and ranks a score against that list.
 * getWorldPosition returns 0 until a delivered message has filled the list.
 */
package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * World records
 */
@Deprecated
public class GlobalPositionService {

	private static Vector<Integer> records = new Vector<Integer>();

	public static int getWorldPosition(int score) {
		if(records.size()==0)
			return 0;
		
		int cnt = records.size() + 1;
		for (int i = 0; i < records.size(); i++) {
			// Counts down from size+1 while the score is at least each entry; with records [10,
			// 20, 30] and score 25, cnt goes 4, 3, 2 and stops at 30, giving 2.
			if (score >= records.get(i))
				cnt--;
			else
				break;
		}

		return cnt;
	}

	private static void parseDoc(Document doc) {
		try {
			NodeList scores = doc.getElementsByTagName("score");
			for (int i = 0; i < scores.getLength(); i++) {

				Node n = scores.item(i);
				int score = (n.getFirstChild() != null)? new Integer(
						n.getFirstChild().getNodeValue()) : 0;
				if (score > 0)
					records.add(0, new Integer(score));
			}
		} catch (Exception e) {
			// blad parsowania scorow ze strony
		}
	}

	// pobiera ranking
	protected static void updateRecords(String idCode) {
		new WorldRecordsThread(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				records = new Vector<Integer>();
				if (msg.obj != null) {
					Document doc = (Document) msg.obj;
					parseDoc(doc);
				}
			}
		}, idCode).start();
	}

}
