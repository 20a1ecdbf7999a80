/*
 * Turns a piece tag such as blue or stone_locked into per-piece settings. The base name is matched
 * against keys, whose positions index the parallel oxygen, scores and sheets arrays. A trailing
 * _locked or _bubble is stripped and recorded, and a locked piece's id is shifted up by
 * LOCKED_PIECE so getBaseId can recover the table index. Membership in the small tag sets fills
 * the boolean flags.
 */
package com.valritor.tfsintro;

public class PieceConfig {
	// pieces
	private static final String keys[] = {"black_pearl", "blue", "bottle_01", "bottle_02",
			"brown", "explosion", "green", "oxygen",
			"pearl", "rak", "red", "star", "stone",
			"yellow_tang", "yellow", "coin", "lock", "svitoc"};
	
	/**
	 * Offset added to locked ids; base ids stay below it because keys has 18 entries. For example,
	 * locked blue gets 1 + 50 = 51, and getBaseId(51) gives 1.
	 */
	public static final int LOCKED_PIECE = 50;
	
	private static final int oxygen[] = {0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0};
	
	public static final int sheets[] = {R.drawable.black_pearl, R.drawable.blue, R.drawable.bottle_01, R.drawable.bottle_02,
		R.drawable.brown, R.drawable.explosion, R.drawable.green, R.drawable.oxygen,
		R.drawable.pearl, R.drawable.rak, R.drawable.red, R.drawable.star, R.drawable.stone,
		R.drawable.yellow_tang, R.drawable.yellow, R.drawable.coin, R.drawable.lock, R.drawable.svitoc};
	
	public static final int icons[] = {R.drawable.black_pearl_icon, R.drawable.blue_icon, R.drawable.bottle_01_icon, R.drawable.bottle_02_icon,
												R.drawable.brown_icon, 0, R.drawable.green_icon, R.drawable.oxygen_icon,
												R.drawable.pearl_icon, R.drawable.rak_icon, R.drawable.red_icon, R.drawable.star_icon, 0, R.drawable.yellow_tang_icon, 
												R.drawable.yellow_icon};
	
	private static final int[] scores = new int[] {70, 10, 10, 10, 15, 0, 10, 0, 30, 10, 10, 10, 10, 10, 10, 10, 10, 0};
	
	// sets of classes - sets of piece's labels (tags)
	private static final String[] bonusPieces      		= new String[] {"black_pearl", "pearl"};
	private static final String[] collectPieces  		= new String[] {"bottle_01", "bottle_02"};
	private static final String[] stonePieces    		= new String[] {"stone"};
	private static final String[] explosionPieces 		= new String[] {"explosion"};
	private static final String[] canMirrorPieces		= new String[] {"blue", "brown", "green", "oxygen", "star"};
	
	int oxygen_value;
	int score;
	int id 		 		= -1;
	boolean isLocked 	= false;
	boolean isStone 	 	= false;
	boolean isExplosion 	= false;
	boolean canMirror 	= false;
	boolean hasBubble 	= false;
	boolean isCollect 	= false;
	boolean isBonus 	 	= false;
	int collectId 	 	= -1;
	
	int seedCol;
	int seedRow;
	float probability;
	int collectQty;
	int maxCount;
	
	String label;

	// builds the configuration of a piece from its tag
	public PieceConfig(String _label) {
		label = _label;
		String tag = _label;
		
		// check if piece is locked
		String slices[] = _label.split("_");
		
		// Only the last underscore segment of the original label is checked. Both suffixes are
		// seven characters including the underscore, so stone_locked leaves stone.
		if (slices.length > 1 && slices[slices.length - 1].equals("locked")) {
			tag = tag.substring(0, tag.length()-7);
			isLocked = true;
		}
		
		if (slices.length > 1 && slices[slices.length - 1].equals("bubble")) {
			tag = tag.substring(0, tag.length()-7);
			hasBubble = true;
		}
		
		// find the id of the tag in the keys array
		id = getPieceId(tag);
		
		// An unknown tag gives -1 here, and these array reads then throw
		// ArrayIndexOutOfBoundsException.
		oxygen_value = oxygen[id];
		score = scores[id];
		
		// oxygen_value and score are read before the offset because the locked id lies past the
		// ends of those tables.
		if (isLocked)
			id += LOCKED_PIECE;
		
		// check other conditions
		isBonus 	  = tagIsInArray(bonusPieces, tag);
		isCollect 	  = tagIsInArray(collectPieces, tag);
		isStone 	  = tagIsInArray(stonePieces, tag);
		isExplosion   = tagIsInArray(explosionPieces, tag);
		canMirror	  = tagIsInArray(canMirrorPieces, tag);
	}
	
	private boolean tagIsInArray(String[] array, String tag) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(tag)) {
				return true;
			}
		}
		return false;
	}
	
	public static int getBaseId(int id) {
		if (id >= LOCKED_PIECE) 
			return id - LOCKED_PIECE;
		return id;
	}
	
	public static int getPieceId(String tag) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(tag))
				return i;
		}
		return -1;
	}
	
	/**
	 * These run after keys is set because static fields initialize in text order; placed above
	 * keys, getPieceId would hit a null array.
	 */
	public static final int AIR_ID = getPieceId("coin");
	public static final int OXYGEN_ID = getPieceId("oxygen");
}
