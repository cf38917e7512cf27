/*
 * Holds the fields for one request to a remote score service and builds that request as an HTTP
 * query URL. Each constructor fills only the fields its matching call reads. The static methods
 * download and parse a game's full or optimal records as XML. getPosition returns the raw text
 * body, getRecords parses one user's records, and submitRecord sends a hashed store request. Every
 * call opens a URL stream and blocks the calling thread until the response is read.
 */
package com.obbevel.common.score;

import android.net.Uri;

import com.obbevel.common.util.HashUtil;

import java.io.BufferedInputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ScoreService {

	String game;
	String gameType;
	String id;
	String name;
	int score;
	String addon;
	long scoreLong;
	/**
	 * Chooses which score submitRecord sends and hashes; only the two long constructors set it.
	 */
	boolean useLong = false;

	public ScoreService(String game, String gameType, String id, String name,
			int score) {
		super();
		this.game = game;
		this.gameType = gameType;
		this.id = id;
		this.name = name;
		this.score = score;
	}

	public ScoreService(String game, String gameType, String id, String name,
			int score, String addon) {
		super();
		this.game = game;
		this.gameType = gameType;
		this.id = id;
		this.name = name;
		this.score = score;
		this.addon = addon;
	}
	
	public ScoreService(String game, String gameType, String id, String name,
			long score) {
		super();
		this.game = game;
		this.gameType = gameType;
		this.id = id;
		this.name = name;
		this.scoreLong = score;
		this.useLong = true;
	}
	
	public ScoreService(String game, String gameType, String id, String name,
			long score, String addon) {
		super();
		this.game = game;
		this.gameType = gameType;
		this.id = id;
		this.name = name;
		this.scoreLong = score;
		this.addon = addon;
		this.useLong = true;
	}


	/**
	 * Fills just what getPosition puts in its query: the score, game and game type.
	 */
	public ScoreService(int score, String game, String gameType) {
		super();
		this.game = game;
		this.gameType = gameType;
		this.score = score;
	}

	/**
	 * Fills just what getRecords puts in its query: the user id, game and game type.
	 */
	public ScoreService(String userId, String game, String gameType) {
		super();
		this.game = game;
		this.gameType = gameType;
		this.id = userId;
	}

	/**
	 * Parses the response straight from the stream into a DOM. normalize() merges adjacent text
	 * nodes so readers see one text child per element. Network and parse errors propagate to the
	 * caller.
	 */
	public static Document getAllRecords(String game) throws Exception {
		String url = "http://scores.example/wp-content/records/index.php?getgamescores=1&gamename="
				+ game;
		URL obj = new URL(url);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(obj.openStream()));
		doc.getDocumentElement().normalize();
		return doc;
	}
	
	public static Document getOptimalRecords(String game) throws Exception {
		String url = "http://scores.example/wp-content/scores/index.php?getoptimalscores=1&gamename="
				+ game;
		URL obj = new URL(url);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(obj.openStream()));
		doc.getDocumentElement().normalize();
		return doc;
	}

	/**
	 * Reads the body in 1024-byte chunks until read returns -1, decoding each chunk with the
	 * platform default charset. The finally block closes the stream even if reading fails.
	 */
	public String getPosition() throws Exception {
		String url = "http://scores.example/wp-content/records/index.php?getplace=1&record="
				+ score + "&gamename=" + game + "&gametype=" + gameType;

		URL obj = new URL(url);
		BufferedInputStream is = new BufferedInputStream(obj.openStream());
		byte[] buffer = new byte[1024];
		int count;

		StringBuilder sb = new StringBuilder();
		try {
			while ((count = is.read(buffer)) > 0) {
				sb.append(new String(buffer, 0, count));
			}
		} finally {
			is.close();
		}

		return sb.toString();
	}

	/**
	 * Queries by user id, game and game type and returns the parsed XML; errors propagate.
	 */
	public Document getRecords() throws Exception {
		String url = "http://scores.example/wp-content/records/index.php?getrecords=1&userid="
				+ id + "&gamename=" + game + "&gametype=" + gameType;
		System.out.println("TestGAme  ="+url);
		URL obj = new URL(url);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(obj.openStream()));
		doc.getDocumentElement().normalize();
		return doc;
	}

	/**
	 * Only the user name and the optional description are URI-encoded; id, game and game type go
	 * in as given. The hash is computed over the game, addon, the chosen score and the id. The
	 * description parameter is present only when addon is non-null. True means the response parsed
	 * as XML, since its content is not inspected. Any exception yields false.
	 */
	public boolean submitRecord() {
		try {
			
		String url;
		if (useLong)
			url = "http://scores.example/wp-content/records/index.php?storerecord=1&userid="
					+ id
					+ "&username="
					+ Uri.encode(name)
					+ "&gamename="
					+ game
					+ "&gametype="
					+ gameType
					+ "&hash="
					+ HashUtil.getScoreHash(game, addon, scoreLong, id)
					+ "&record=" + scoreLong
					+ (addon != null ? ("&description=" + Uri.encode(addon))
							: "");
		else
			url = "http://scores.example/wp-content/records/index.php?storerecord=1&userid="
					+ id
					+ "&username="
					+ Uri.encode(name)
					+ "&gamename="
					+ game
					+ "&gametype="
					+ gameType
					+ "&hash="
					+ HashUtil.getScoreHash(game, addon, score, id)
					+ "&record=" + score
					+ (addon != null ? ("&description=" + Uri.encode(addon))
							: "");			
			URL obj = new URL(url);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(obj.openStream()));
			doc.getDocumentElement().normalize();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

}
