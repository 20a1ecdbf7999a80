/*
 * A grid piece sprite that animates from a random frame of a 12-frame sheet picked by piece id. It
 * registers itself in the board's pieces grid when placed and shows lock and "svitoc" overlay
 * sprites on demand. Each overlay is built on its first add and reused by later adds.
 */
package com.valritor.tfsintro;

import com.valritor.nuts.AnimatedSprite;
import com.valritor.nuts.SoundFactory;
import com.valritor.nuts.SpriteSheet;
import com.valritor.nuts.Utilities;

public class BoardPiece extends AnimatedSprite {
	
	private AnimatedSprite lock;
	private AnimatedSprite bubble;
	private int row;
	private int column;
	private MatchBoard board;
	
	public BoardPiece(MatchBoard board, int pieceId) {
		this.board = board;
		setBitmap(board.getSpriteSheet(pieceId), 12, Utilities.random.nextInt(12), true, false);
		addAction(animationAction);
	}
	
	/**
	 * Only the target cell is written; any cell the piece held before keeps its reference.
	 */
	public void setCell(int row, int column) {
		this.row = row;
		this.column = column;
		board.pieces[row][column] = this;
	}
	
	public int getRow() {
		return row;
	}
	
	public int getColumn() {
		return column;
	}

	public void addNet() {
		if (lock == null) {
			SpriteSheet net = board.getSpriteSheet(PieceConfig.getPieceId("lock"));
			lock = new AnimatedSprite(net, 12, Utilities.random.nextInt(12), true, false);
			// Placed at half the piece's width and height, in the piece's own coordinates.
			lock.setPosition(getWidth() / 2, getHeight() / 2);
		}
		addChild(lock);
	}
	
	/**
	 * The break-lock sound plays on every call.
	 */
	public void removeNet() {
		removeChild(lock);
		SoundFactory.playSound(GameActivity.SOUND_BREAK_LOCK);
	}

	public void addBubble() {
		if (bubble == null) {
			SpriteSheet bubbleSheet = board.getSpriteSheet(PieceConfig.getPieceId("svitoc"));
			bubble = new AnimatedSprite(bubbleSheet, 12, Utilities.random.nextInt(12), true, false);
			bubble.setPosition(getWidth() / 2, getHeight() / 2);
		}
		addChild(bubble);
	}

	public void removeBubble() {
		removeChild(bubble);
	}
	
	public boolean hasBubble() {
		return hasChild(bubble);
	}
	
}
