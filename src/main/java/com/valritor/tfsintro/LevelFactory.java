/*
 * Loads a level's XML configuration from the app assets and answers queries about it: board, seed
 * and bonus pieces, goals, timers, oxygen, help dialogs, puzzle pieces, comics and background
 * images. loadLevel must run first, because it parses the level into shared static state (level,
 * levelId, the two comic documents, isMemoryGame, extraLevelPath) that every getter reads. The
 * getters therefore reflect only the most recently loaded level. Text lookups scan the UTF-16
 * asset gameTexts.txt, where each line starts with a numeric id. Per-level progress lives in
 * levelStatus, which is read from a private file when the class initializes and rewritten whole on
 * each update.
 */
package com.valritor.tfsintro;

import android.content.Context;

import com.valritor.nuts.ScreenManager;
import com.valritor.nuts.Utilities;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LevelFactory {
	
	private static Document level;
	/**
	 * Comic documents are consumed page by page: getStartComicImages and getEndComicImages replace
	 * them with the document named by the root's "next" attribute, or with null at the end of the
	 * chain, and hasComics tests for that null.
	 */
	private static Document startComics;
	private static Document endComics;
	
	/**
	 * Level number parsed from the path by loadLevel; it is the key written by updateLevelStatus,
	 * and getComicPhrases reads the status stored under levelId - 1.
	 */
	static int levelId;
	
	/**
	 * Sum of the "prob" values added by getBoardPieces; only loadLevel resets it, so calling
	 * getBoardPieces twice for one level counts every piece twice.
	 */
	public static float totalProb = 0;
	public static String comicRootText;
	public static boolean isMemoryGame = false;
	
	/**
	 * Maps a level id to one of the status codes below; filled once by the static block and kept
	 * in step with the file by updateLevelStatus.
	 */
	public static Hashtable<Integer, Integer> levelStatus;
	private static final String statusFile = "level_data";
	/**
	 * These codes are saved as plain numbers in statusFile, so changing a value changes the
	 * meaning of progress already stored on a device.
	 */
	public static final int NOT_PLAYED = 0;
	public static final int PLAYED = 1;
	public static final int GOLD = 3;
	public static final int SILVER = 2;
	public static final int COMPETITION_GOLD = 5;
	public static final int COMPETITION_SILVER = 4;
	
	/**
	 * Comic kinds for hasComics, getComicBackgrounds and getComicPhrases; the first two refer to
	 * separate comic documents, the last two to StartComics and EndComics elements inside the
	 * level document.
	 */
	public static final int START_COMICS = 0;
	public static final int END_COMICS = 1;
	public static final int START_LEVEL_COMICS = 2;
	public static final int END_LEVEL_COMICS = 3;
	
	/**
	 * Value of the root's include_level attribute; DOM getAttribute gives an empty string, not
	 * null, when the attribute is absent.
	 */
	public static String extraLevelPath;
	
	static {
		// Runs on first use of the class and reads GameActivity.context; if that read fails,
		// loadLevelStatus catches the exception and the table starts empty.
		levelStatus = loadLevelStatus();
	}
	
	public static void loadLevel(String path) {
		
		// Reset here because getBoardPieces only adds to this total.
		totalProb = 0;
		
		// For "data/configs/level_12.xml" this takes the text between the first "_" and the first
		// ".", giving 12.
		levelId = getNumberFromPath(path);
		level = loadDocument(path);
		
		extraLevelPath = level.getDocumentElement().getAttribute("include_level");
		
		// Any PairsConfig element anywhere in the level marks it as a memory game.
		isMemoryGame = (level.getElementsByTagName("PairsConfig").getLength() > 0);
		
		String comicPath = level.getDocumentElement().getAttribute("game_comics");
		// An empty attribute means the level has no start comics, so hasComics(START_COMICS)
		// reports false.
		if (comicPath.length() == 0) {
			startComics = null;
		} else {
			startComics = loadDocument(comicPath);
		}		
		
		comicPath = level.getDocumentElement().getAttribute("game_comics_end");
		if (comicPath.length() == 0) {
			endComics = null;
		} else {
			endComics = loadDocument(comicPath);
		}
		
		// Cleared so a name_change from the previous level does not carry over;
		// getBackgroundBitmapID sets it again.
		bgChangeID = -1;
	}
	
	/**
	 * Parses an asset into a DOM document; any failure prints the stack trace and returns null, so
	 * a missing or malformed file yields null.
	 */
	public static Document loadDocument(String path) {
		
		Document document = null;
		
		try {
			InputStream is = GameActivity.context.getAssets().open(path);
			BufferedInputStream bis = new BufferedInputStream(is);
			
			DocumentBuilder db = (DocumentBuilderFactory.newInstance()).newDocumentBuilder();
			document = db.parse(bis);
			
			bis.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return document;
	}
	
	public static void loadLevel(int id) {
		loadLevel("data/configs/level_" + id + ".xml");
	}
	
	/**
	 * Requires that no "_" or "." come before the number in the path. "level_7_b.xml" gives "7_b",
	 * which is cut at its underscore to "7". Non-numeric text throws NumberFormatException.
	 */
	public static int getNumberFromPath(String path) {
		String numberPart = path.substring(path.indexOf("_") + 1, path.indexOf("."));
		int usPos = numberPart.indexOf("_");
		if (usPos >= 0) {
			numberPart = numberPart.substring(0, usPos);
		}
		return Integer.parseInt(numberPart);
	}
	
	/**
	 * Returns null when there is no AiSettings element. If a value fails to parse, the exception
	 * is swallowed and the array is returned with that slot and any later slot left at zero.
	 */
	public static int[] getAiSettings() {
		
		int[] settings = null;
		
		try {
			Element aiSettings = (Element)(level.getElementsByTagName("AiSettings").item(0));
			if (aiSettings == null) return settings;
			
			settings = new int[2];
			settings[0] = Integer.parseInt(aiSettings.getAttribute("see_four_coeff"));
			settings[1] = Integer.parseInt(aiSettings.getAttribute("see_coeff"));
		} catch (Exception e) {
		}
		
		return settings;
	}
	
	/**
	 * Returns -1 when the root has no find_image attribute.
	 */
	public static int getFoundItemID() {
	
		int id = -1;
		
		String foundItem = level.getDocumentElement().getAttribute("find_image");
		if (foundItem.length() > 0) {			
			id = getImageID(foundItem);
		}
		
		return id;
	}
	
	/**
	 * Only the last path segment, lowercased, is looked up as a drawable name: "Images/Shell"
	 * becomes "shell". Android's getIdentifier returns 0 when no resource matches.
	 */
	private static int getImageID(String name) {
		String[] parts = name.toLowerCase().split("/");
		return GameActivity.context.getResources().getIdentifier(parts[parts.length - 1], "drawable", "com.valritor.tfsintro");
	}
	
	/**
	 * The text id is matched as a string, so its digits must match the file exactly.
	 */
	public static String getFoundItemText() {
		return loadText(level.getDocumentElement().getAttribute("find_image_text_id"));
	}
	
	/**
	 * Indexes NetPanel.netPanelHeight with getNetCount, so that table needs an entry for every
	 * count a level can yield.
	 */
	public static int getNetPanelHeight() {
		
		int netHeight = 0;
		int netCount = getNetCount();
		
		netHeight = NetPanel.netPanelHeight[netCount];
		
		return netHeight;
	}
	
	public static int getNetCount() {
		
		int netCount = 0;
		
		// Integer division halves the swap count: 5 gives 2 and 1 gives 0. A missing attribute
		// parses as "" and throws, with no catch here.
		int netCanSwap = Integer.parseInt(level.getDocumentElement().getAttribute("max_shoot_swaps"));		
		netCount = netCanSwap / 2;
		
		return netCount;
	}
	
	/**
	 * Returns 0 when there is no AiSettings element or its max_shoot_swaps fails to parse;
	 * otherwise it halves the value as getNetCount does.
	 */
	public static int getAiNetCount() {
		int netCount = 0;
		
		try {
			Element aiSettings = (Element)(level.getElementsByTagName("AiSettings").item(0));
			if (aiSettings == null) {
				netCount = 0;
			} else {
				netCount = Integer.parseInt(aiSettings.getAttribute("max_shoot_swaps")) / 2;
			}
		} catch (Exception e) {
		}
		
		return netCount;
	}
	
	public static int getMaxOxygen() {
		int maxOxygen = 0;
		
		// A missing or non-numeric attribute throws NumberFormatException out of this method.
		maxOxygen = Integer.parseInt(level.getDocumentElement().getAttribute("max_oxygen"));
		
		return maxOxygen;
	}
	
	public static float getOxygenRate() {
		
		float rate = 0;
		
		String rateString = level.getDocumentElement().getAttribute("dec_oxygen_speed");
	
		rate = Float.parseFloat(rateString);
		
		return rate;
	}
	
	public static int getGoldTime() {
		int time = 0;
		
		String timeString = level.getDocumentElement().getAttribute("gold_time");
		time = Integer.parseInt(timeString);
		
		// The config holds seconds, and this converts them to milliseconds: 90 becomes 90000.
		return time * 1000;
	}
	
	public static int getSilverTime() {
		int time = 0;
		
		String timeString = level.getDocumentElement().getAttribute("silver_time");
		time = Integer.parseInt(timeString);
		
		return time * 1000;
	}
	
	/**
	 * Each element child becomes {pieceId, count}; aiGoals picks the CollectGoals section,
	 * otherwise Collect. A missing section or bad number ends the loop through the swallowed
	 * exception and returns whatever was read so far, possibly nothing.
	 */
	public static Vector<int[]> getCollectGoals(boolean aiGoals) {
		
		Vector<int[]> goals = new Vector<int[]>();
		
		try {
			
			NodeList collectCells = level.getElementsByTagName(aiGoals ? "CollectGoals" : "Collect").item(0).getChildNodes();
			for (int i = 0; i < collectCells.getLength(); i++) {
				// Skips the whitespace text nodes that sit between elements in the child list.
				if (collectCells.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element cell = (Element)collectCells.item(i);
					
					int id = PieceConfig.getPieceId(cell.getAttribute("name"));
					int count = Integer.parseInt(cell.getAttribute("count"));
					goals.addElement(new int[] { id, count });
				}
			}
			
			
		} catch (Exception e) {
		}
		
		return goals;
	}
	
	/**
	 * The file-name part of bonus_config names the piece, and count and collect_name give
	 * collectQty and the id of the piece it relates to. On any error the pieces built so far are
	 * returned.
	 */
	public static Vector<PieceConfig> getBonusPieces() {
		
		Vector<PieceConfig> pieces = new Vector<PieceConfig>();
		
		try {
			
			NodeList conf = level.getElementsByTagName("Bonuses").item(0).getChildNodes();
			for (int i = 0; i < conf.getLength(); i++) {
				if (conf.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element cell = (Element)conf.item(i);
					
					String originalTag = getTagFromPath(cell.getAttribute("bonus_config"));
					PieceConfig piece = new PieceConfig(originalTag);
					piece.collectQty = Integer.parseInt(cell.getAttribute("count"));
					piece.collectId = PieceConfig.getPieceId(cell.getAttribute("collect_name"));
					
					pieces.addElement(piece);
				}
			}
			
		} catch (Exception e) {
		}
		
		return pieces;
	}
	
	/**
	 * Each CollectCells child places one piece at column x and row y; the first error ends the
	 * loop and returns what was read.
	 */
	public static Vector<PieceConfig> getSeedPieces() {
		
		Vector<PieceConfig> pieces = new Vector<PieceConfig>();
		
		try {
			NodeList conf = level.getElementsByTagName("CollectCells").item(0).getChildNodes();
			for (int i = 0; i < conf.getLength(); i++) {
				if (conf.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element cell = (Element)conf.item(i);
					
					String originalTag = getTagFromPath(cell.getAttribute("config"));
					PieceConfig piece = new PieceConfig(originalTag);
					piece.seedCol = Integer.parseInt(cell.getAttribute("x"));
					piece.seedRow = Integer.parseInt(cell.getAttribute("y"));
					
					pieces.addElement(piece);
				}
			}
		} catch (Exception e) {
		}
		
		return pieces;
	}
	
	/**
	 * Has no try block, so the level must contain both CellsConfigs and MaxEquals. Pieces with
	 * prob 0.3 and 0.7 add 1.0 to totalProb.
	 */
	public static Vector<PieceConfig> getBoardPieces() {
		
		NodeList conf = level.getElementsByTagName("CellsConfigs").item(0).getChildNodes();
		Element maxEquals = (Element)level.getElementsByTagName("MaxEquals").item(0);
		Vector<PieceConfig> pieces = new Vector<PieceConfig>();
		
		for (int i = 0; i < conf.getLength(); i++) {
			if (conf.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element cell = (Element)conf.item(i);
				
				String originalTag = getTagFromPath(cell.getAttribute("config"));
				PieceConfig piece = new PieceConfig(originalTag);
				piece.probability = Float.parseFloat( cell.getAttribute("prob") );
				totalProb += piece.probability;
				
				// MaxEquals carries one attribute per piece tag, e.g. shell="3" gives maxCount 3;
				// without it the cap is 10000.
				String count = maxEquals.getAttribute(originalTag);
				piece.maxCount = count.length() > 0 ? Integer.parseInt(count) : 10000;
				
				pieces.addElement(piece);
			}
		}
		
		return pieces;
	}
	
	/**
	 * Reads the x,y pair of each FreeCells child in document order; a missing section or bad
	 * number returns the pairs read so far.
	 */
	public static Vector<int[]> getBlockedCells() {
		
		Vector<int[]> blocked = new Vector<int[]>();
		
		try {
			
			NodeList freeCells = level.getElementsByTagName("FreeCells").item(0).getChildNodes();
			for (int i = 0; i < freeCells.getLength(); i++) {
				if (freeCells.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element cell = (Element)freeCells.item(i);
					
					int x = Integer.parseInt(cell.getAttribute("x"));
					int y = Integer.parseInt(cell.getAttribute("y"));
					
					blocked.addElement(new int[]{ x, y });
				}
			}
			
		} catch (Exception e) {
		}
		
		return blocked;
	}
	
	/**
	 * "configs/pieces/shell.xml" gives "shell": the last segment up to its first dot.
	 */
	private static String getTagFromPath(String path) {
		String[] segments = path.split("/");
		
		return segments[segments.length - 1].split("\\.")[0];
	}
	
	/**
	 * Works in two passes. It first builds every config while collecting text ids, then fetches
	 * all texts in one file scan through loadText(int[]) and attaches them. Any exception prints a
	 * message and returns the configs built so far, possibly without text.
	 */
	public static Vector<HelpConfig> getHelpConfigs() {
		Vector<HelpConfig> help = new Vector<HelpConfig>();
		Vector<Integer> textIDs = new Vector<Integer>();
		
		try {
			NodeList helpDialogs = level.getElementsByTagName("HelpDialogs").item(0).getChildNodes();
			Element dialog;
			HelpConfig config;
			for (int i = 0; i < helpDialogs.getLength(); i++) {
				if (helpDialogs.item(i).getNodeType() == Node.ELEMENT_NODE) {
					dialog = (Element)helpDialogs.item(i);
					config = new HelpConfig();
					
					if (dialog.hasAttribute("position_x")) config.positionX = Float.parseFloat(dialog.getAttribute("position_x"));
					if (dialog.hasAttribute("position_y")) config.positionY = Float.parseFloat(dialog.getAttribute("position_y"));
					
					config.textID = Integer.parseInt(dialog.getAttribute("text"));
					textIDs.addElement(new Integer(config.textID));
					
					config.delay = Float.parseFloat(dialog.getAttribute("delay"));
					config.setPointObject(dialog.getAttribute("linkTo"));
					
					// Row, column, offsets and arrow_angle are read only when the dialog links to
					// an object, and arrow_angle is then required.
					if (config.pointObject != HelpConfig.OBJECT_NONE) {
						if (dialog.hasAttribute("row")) config.objectRow = Integer.parseInt(dialog.getAttribute("row"));
						if (dialog.hasAttribute("column")) config.objectColumn = Integer.parseInt(dialog.getAttribute("column"));
						if (dialog.hasAttribute("offset_x")) config.objectOffsetX = Float.parseFloat(dialog.getAttribute("offset_x"));
						if (dialog.hasAttribute("offset_y")) config.objectOffsetY = Float.parseFloat(dialog.getAttribute("offset_y"));
						config.arrowAngle = Integer.parseInt(dialog.getAttribute("arrow_angle"));
					}
					config.setAllowedInput(dialog.getAttribute("allowedInput"));
					
					help.addElement(config);
				}
			}
			
			int[] IDs = new int[textIDs.size()];
			for (int i = 0; i < IDs.length; i++) {
				IDs[i] = (textIDs.elementAt(i)).intValue();
			}
			Hashtable<Integer, String> textStrings = loadText(IDs);
			for (int i = 0; i < help.size(); i++) {
				// The id is looked up in the table, so text is null for an id the file lacks.
				help.elementAt(i).text = textStrings.get(help.elementAt(i).textID);
			}
			
		} catch (Exception e) {
			System.out.println("ERROR in getHelpConfigs: " + e.toString());
		}
		
		return help;
	}
	
	/**
	 * Scans gameTexts.txt once and keeps only the requested ids. A line "42 Hello " gives 42
	 * mapped to "Hello", and a later line with the same id overwrites an earlier one.
	 */
	public static Hashtable<Integer, String> loadText(int[] textIDs) {
		
		// Sorts the caller's array in place, which Arrays.binarySearch below needs.
		Arrays.sort(textIDs);
		
		Hashtable<Integer, String> strings = new Hashtable<Integer, String>();
		
		try {
			InputStream is = GameActivity.context.getAssets().open("data/gameTexts.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-16"));
			
			String s;
			StringBuffer idString;
			Integer id;
			
			while ((s = br.readLine()) != null) {
				idString = new StringBuffer();
				for (int i = 0; i < s.length(); i++) {
					// The id is the longest leading run of ASCII digits; a line without one is
					// skipped.
					if (s.charAt(i) < '0' || s.charAt(i) > '9') break;
					idString.append(s.charAt(i));
				}
				
				if (idString.length() == 0) continue;
				id = new Integer(idString.toString());
				if (Arrays.binarySearch(textIDs, id.intValue()) >= 0) {
					// Drops the id and the single character after it. Math.min keeps a line that
					// holds only "42" from going out of range and yields "".
					strings.put(id, s.substring(Math.min(idString.length() + 1, s.length())).trim());
				}
			}
			
			br.close();
			is.close();
			
		} catch (Exception e) {
			System.out.println("ERROR in loadText: " + e.toString());
		}
		
		return strings;
	}
	
	/**
	 * Linear scan that stops at the first match. With no match the loop ends with s null and null
	 * is returned; the initial "" is returned only if opening or reading fails before the loop.
	 */
	public static String loadText(String textID) {
		String s = "";
		
		try {
			InputStream is = GameActivity.context.getAssets().open("data/gameTexts.txt");
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-16"));

			StringBuffer idString;
			
			while ((s = br.readLine()) != null) {
				idString = new StringBuffer();
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) < '0' || s.charAt(i) > '9') break;
					idString.append(s.charAt(i));
				}
				
				if (idString.length() == 0) continue;
				
				if (idString.toString().equals(textID)) {
					// The result is stored in s and the loop breaks at once, so the next readLine
					// cannot overwrite it.
					s = s.substring(Math.min(idString.length() + 1, s.length())).trim();
					break;
				}
			}
			
			br.close();
			is.close();
			
		} catch (Exception e) {
			System.out.println("ERROR in loadText: " + e.toString());
		}
		
		return s;
	}
	
	public static boolean isPuzzleLevel() {
		NodeList puzzleConfig = level.getElementsByTagName("PuzzleConfig");
		return puzzleConfig.getLength() > 0;
	}
	
	/**
	 * Positions are given on a 1024x768 layout and bitmaps are scaled as if drawn for 640x480. On
	 * a 1280x800 screen xScale is 1.25, so pos "100 200" maps to (125, 208.3) and the bitmap's x
	 * factor is 1.25 / 0.625 = 2.0.
	 */
	public static Vector<PuzzlePiece> getPuzzlePieces() {
		Vector<PuzzlePiece> pieces = new Vector<PuzzlePiece>();
		NodeList puzzleConfig = level.getElementsByTagName("PuzzleConfig");
		if (puzzleConfig.getLength() > 0) {
			NodeList conf = puzzleConfig.item(0).getChildNodes();
			Element puzzle;
			for (int i = 0; i < conf.getLength(); i++) {
				if (conf.item(i).getNodeType() == Node.ELEMENT_NODE) {
					puzzle = (Element)conf.item(i);
					
					String image = puzzle.getAttribute("image");
					int imageID = getImageID(image);
					
					float xScale = ScreenManager.screenWidth / 1024f;
					float yScale = ScreenManager.screenHeight / 768f;
					PuzzlePiece piece = new PuzzlePiece(Utilities.getScaledBitmap(imageID, xScale / (640f / 1024f), yScale / (480f / 768f)));
					
					// pos and right_pos are "x y" pairs separated by a space; a missing value
					// throws out of this method.
					String[] pos = puzzle.getAttribute("pos").split(" ");
					String[] home = puzzle.getAttribute("right_pos").split(" ");
					
					piece.homeX = Float.parseFloat(home[0]) * xScale;
					piece.homeY = Float.parseFloat(home[1]) * yScale;

					float x = Float.parseFloat(pos[0]) * xScale;
					float y = Float.parseFloat(pos[1]) * yScale;
					
					piece.setAnchorPoint(0, 0);
					piece.setPosition(x, y);
					
					pieces.addElement(piece);
				}
			}
		} else {
			return pieces;
		}
		
		return pieces;
	}
	
	/**
	 * Returns the current page's images and moves to the next page. Check hasComics(START_COMICS)
	 * first, since startComics is null once the chain ends.
	 */
	public static Vector<ComicImageConfig> getStartComicImages() {
		
		Vector<ComicImageConfig> images = getComicImages(startComics);
		
		String nextDocument = startComics.getDocumentElement().getAttribute("next");
		
		if (nextDocument.length() > 0) {
			startComics = loadDocument(nextDocument);
		} else {
			startComics = null;
		}
		
		return images;
	}
	
	/**
	 * Same paging as getStartComicImages, over the end-of-game comic chain.
	 */
	public static Vector<ComicImageConfig> getEndComicImages() {
		
		Vector<ComicImageConfig> images = getComicImages(endComics);
		
		String nextDocument = endComics.getDocumentElement().getAttribute("next");
		
		if (nextDocument.length() > 0) {
			endComics = loadDocument(nextDocument);
		} else {
			endComics = null;
		}
		
		return images;
	}
	
	/**
	 * getElementsByTagName searches every descendant in document order, so nested image and text
	 * elements are all collected.
	 */
	private static Vector<ComicImageConfig> getComicImages(Document comics) {
		
		Vector<ComicImageConfig> images = new Vector<ComicImageConfig>();
		NodeList nodes = comics.getElementsByTagName("image");
		Element img;
		ComicImageConfig config;
		for (int i = 0; i < nodes.getLength(); i++) {
			img = (Element)nodes.item(i);
			config = new ComicImageConfig();
			config.imageID = getImageID(img.getAttribute("image"));
			config.setImagePos(img.getAttribute("pos"));
			config.setImageRect(img.getAttribute("image_rect"));
			NodeList txtNodes = img.getElementsByTagName("text");
			Element txt;
			for (int j = 0; j < txtNodes.getLength(); j++) {
				txt = (Element)txtNodes.item(j);
				config.addText(txt.getAttribute("text"), txt.getAttribute("pos"));
			}
			
			images.addElement(config);
		}
		
		return images;
	}
	
	/**
	 * Walks only the direct children of the first StartComics or EndComics element and keeps its
	 * BackgroundObject elements; any other type returns an empty vector. The element must exist
	 * and have at least one child node.
	 */
	public static Vector<ComicImageConfig> getComicBackgrounds(int comicsType) {
		
		Vector<ComicImageConfig> backgrounds = new Vector<ComicImageConfig>();
		
		String tag = null;
		if (comicsType == START_LEVEL_COMICS) {
			tag = "StartComics";
		}
		if (comicsType == END_LEVEL_COMICS) {
			tag = "EndComics";
		}
		
		if (tag != null) {
			NodeList nodes = level.getElementsByTagName(tag).item(0).getChildNodes();
			Node node = nodes.item(0);
			Element element;
			ComicImageConfig bg;
			do {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element)node; 
					if (element.getNodeName().equals("BackgroundObject")) {
						bg = new ComicImageConfig();
						bg.imageID = getImageID(element.getAttribute("name"));
						bg.setImagePos(element.getAttribute("pos"));
						backgrounds.addElement(bg);
					}
				}
				
				node = node.getNextSibling();
			} while (node != null);
		}
		
		return backgrounds;
	}
	
	public static Vector<ComicImageConfig> getComicPhrases(int comicsType) {
		
		Vector<ComicImageConfig> phrases = new Vector<ComicImageConfig>();
		
		String tag = null;
		if (comicsType == START_LEVEL_COMICS) {
			// If the previous level is stored as COMPETITION_SILVER, the lose variant is used:
			// playing level 5 with level 4 stored as 4 picks "StartComicsLoseCompetition".
			Integer status = levelStatus.get(levelId - 1);
			if (status != null && status.intValue() == COMPETITION_SILVER) {
				tag = "StartComicsLoseCompetition";
			} else {				
				tag = "StartComics";
			}
		}
		if (comicsType == END_LEVEL_COMICS) {
			tag = "EndComics";
		}
		
		if (tag != null) {
			Element root = (Element)level.getElementsByTagName(tag).item(0);
			// Side effect: the root's help_text is left here for callers, empty when absent.
			comicRootText = root.getAttribute("help_text");
			
			Node node = root.getChildNodes().item(0);
			Element element;
			Element mainBg;
			do {
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element)node;
					if (element.getNodeName().equals("Phrase")) {
						ComicImageConfig phrase = new ComicImageConfig();
						phrase.addText(element.getAttribute("text"), element.getAttribute("draw_pos"));
						
						// The first BackgroundObject at any depth in the Phrase is the main image,
						// so each Phrase needs at least one; the rest become child configs with
						// optional movement and image change.
						NodeList imageNodes = element.getElementsByTagName("BackgroundObject");
						mainBg = (Element)imageNodes.item(0);
						phrase.imageID = getImageID(mainBg.getAttribute("name"));
						phrase.setImagePos(mainBg.getAttribute("pos"));
						
						Element imgNode;
						ComicImageConfig imgConfig;
						for (int i = 1; i < imageNodes.getLength(); i++) {
							imgNode = (Element)imageNodes.item(i);
							imgConfig = new ComicImageConfig();
							
							imgConfig.imageID = getImageID(imgNode.getAttribute("name"));
							imgConfig.setImagePos(imgNode.getAttribute("pos"));
							if (imgNode.hasAttribute("posToMove")) {
								imgConfig.setDestPos(imgNode.getAttribute("posToMove"));
							}
							if (imgNode.hasAttribute("moveSpeed")) {
								imgConfig.moveSpeed = Float.parseFloat(imgNode.getAttribute("moveSpeed"));
							}
							if (imgNode.hasAttribute("name_change")) {
								imgConfig.finalImageID = getImageID(imgNode.getAttribute("name_change"));
							}
							if (imgNode.hasAttribute("final_pos")) {
								imgConfig.setFinalPos(imgNode.getAttribute("final_pos"));
							}
							
							phrase.addChildConfig(imgConfig);
						}
						
						phrases.addElement(phrase);
					}
				}
				
				node = node.getNextSibling();
			} while (node != null);
		}
		
		return phrases;
	}
	
	/**
	 * Start and end comics are tested by their loaded documents; the level-comic kinds check for
	 * their element in the level.
	 */
	public static boolean hasComics(int type) {
		boolean result = true;
		
		switch (type) {
			case START_COMICS:
				result = (startComics != null);
				break;
				
			case END_COMICS:
				result = (endComics != null);
				break;
				
			case START_LEVEL_COMICS:
				result = (level.getElementsByTagName("StartComics").getLength() > 0);
				break;
				
			case END_LEVEL_COMICS:
				result = (level.getElementsByTagName("EndComics").getLength() > 0);
				break;
				
			default:
				result = false;
				break;
		}
				
		return result;
	}

	/**
	 * Drawable id from the first background's name_change, or -1. getBackgroundBitmapID sets it
	 * and loadLevel resets it, so read it only after that call.
	 */
	public static int bgChangeID = -1;
	
	/**
	 * Uses the first BackgroundObject under the first BackgroundObjects group; returns -1 when
	 * either is missing.
	 */
	public static int getBackgroundBitmapID() {
		NodeList group = level.getElementsByTagName("BackgroundObjects");
		if (group.getLength() > 0) {
			NodeList bgNodes = ((Element)group.item(0)).getElementsByTagName("BackgroundObject");
			if (bgNodes.getLength() > 0) {
				Element bg = (Element)bgNodes.item(0);
				
				String changeTo = bg.getAttribute("name_change");
				if (changeTo.length() > 0) {
					bgChangeID = getImageID(changeTo);
				}
				
				return getImageID(bg.getAttribute("name"));
			}
		}
		
		return -1;
	}
	
	/**
	 * The first object whose original-case name contains "_fore" is the foreground; -1 when none
	 * matches.
	 */
	public static int getForegroundBitmapID() {
		NodeList group = level.getElementsByTagName("BackgroundObjects");
		if (group.getLength() > 0) {
			NodeList bgNodes = ((Element)group.item(0)).getElementsByTagName("BackgroundObject");
			String path;
			for (int i = 0; i < bgNodes.getLength(); i++) {
				path = ((Element)bgNodes.item(i)).getAttribute("name");
				if (path.indexOf("_fore") >= 0) {
					return getImageID(path);
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * The first object whose name contains "avatar" is the AI avatar; -1 when none matches.
	 */
	public static int getAiAvatarBitmapID() {
		NodeList group = level.getElementsByTagName("BackgroundObjects");
		if (group.getLength() > 0) {
			NodeList bgNodes = ((Element)group.item(0)).getElementsByTagName("BackgroundObject");
			String path;
			for (int i = 0; i < bgNodes.getLength(); i++) {
				path = ((Element)bgNodes.item(i)).getAttribute("name");
				if (path.indexOf("avatar") >= 0) {
					return getImageID(path);
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Each line is "id,status", so "3,2" records level 3 as SILVER. Lines without exactly one
	 * comma are skipped, and a non-numeric value stops reading but keeps the entries already read.
	 * A missing file on first run leaves the table empty.
	 */
	private static Hashtable<Integer, Integer> loadLevelStatus() {
		Hashtable<Integer, Integer> data = new Hashtable<Integer, Integer>();
		
		try {
			FileInputStream fis = GameActivity.context.openFileInput(statusFile);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr, 8192);
			
			String line;
			String[] values;
			while ((line = br.readLine()) != null) {
				values = line.split(",");
				if (values.length == 2) {
					data.put(new Integer(values[0]), new Integer(values[1]));
				}
			}
			
			br.close();
			isr.close();
			fis.close();
			
		} catch (Exception e) {
			System.out.println("ERROR in loadLevelStatus:" + e.toString());
		}
		
		return data;
	}
	
	/**
	 * Replaces the stored status of the current level with no comparison, then rewrites the whole
	 * file in MODE_PRIVATE. Hashtable key order is arbitrary, which the line-by-line loader does
	 * not depend on.
	 */
	public static void updateLevelStatus(int newStatus) {
		levelStatus.put(levelId, newStatus);
		
		try {
			FileOutputStream fos = GameActivity.context.openFileOutput(statusFile, Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(osw, 8192);
			
			Enumeration<Integer> levelIDs = levelStatus.keys();
			int key;
			int status;
			String line;
			while (levelIDs.hasMoreElements()) {
				key = levelIDs.nextElement().intValue();
				status = levelStatus.get(key).intValue();
				
				line = key + "," + status;
				bw.write(line);
				bw.newLine();
			}
			
			bw.close();
			osw.close();
			fos.close();
		} catch (Exception e) {
			System.out.println("ERROR in updateLevelStatus:" + e.toString());
		}
	}
	
	/**
	 * True once any level status has been loaded or recorded.
	 */
	public static boolean hasLevelHistory() {
		return levelStatus.size() > 0;
	}
}
