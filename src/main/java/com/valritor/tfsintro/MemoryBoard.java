/*
 * Runs a memory pairs game on the MatchBoard grid. Each unblocked cell gets a piece sprite that
 * starts invisible and transparent, with a card-back sprite on top. getRandomConfig chooses piece
 * ids and tracks an unpaired list so ids come out in pairs. An accepted tap opens a card by fading
 * its back out and its face in. A second card with the same board id marks both cells MATCH and
 * starts a timer on each. When each timer finishes, onActionComplete scores the piece and removes
 * it with its cover. matchBoard holds EMPTY_CELL, OPEN_PIECE or MATCH for each cell.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.Node;
import com.valritor.nuts.SoundFactory;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;
import com.valritor.nuts.actions.FadeAction;
import com.valritor.nuts.actions.TimerAction;

import java.util.Vector;

public class MemoryBoard extends MatchBoard implements ActionCallback {
	
	private static final int REMOVAL_TIMER = 0;

	private Vector<PieceConfig> unpaired;
	private Sprite [][] covers;
	private Bitmap coverBitmap;
	private FadeAction fadeOutAction;
	private FadeAction fadeInAction;
	
	public MemoryBoard(Bitmap cBitmap) {
		super(cBitmap);
		covers = new Sprite[ROWS][COLUMNS];
		unpaired = new Vector<PieceConfig>();
		// Must be set before initFromLevel so blocked cells get no sprite on this board.
		SHOW_BLOCKED_SPRITE = false;
		// Sized from cellWidth and cellHeight as they stand once the super constructor has run.
		coverBitmap = Utilities.getScaledBitmap(R.drawable.back, (int)cellWidth, (int)cellHeight);
		
		// One fade-out and one fade-in instance are shared by all cells. closePiece removes them
		// from a node to cancel a fade in progress.
		fadeOutAction = new FadeAction(-1000,0,this);
		fadeInAction = new FadeAction(1000,255,this);
	}

    public void resetLevel() {
    	// Clearing happens before super.resetLevel because that call runs createBoardPiece, which
    	// fills covers and unpaired again. Clearing afterwards would wipe the new cards.
    	unpaired.clear();
    	for( int row = 0; row < ROWS; row++ )
    		for( int column = 0; column < COLUMNS; column++ )
    		{
    			removeChild(covers[row][column]);
    			matchBoard[row][column] = EMPTY_CELL;
    		}
    	
    	super.resetLevel();
    	
    }

    protected void createBoardPiece(int row, int column, boolean initialSetup) {
    	printBoard(board);
    	if( board[row][column] == EMPTY_CELL ) {
    		PieceConfig pc = getRandomConfig(row,column);	
    		// board keeps the full config id, which is used for pair checks and scoring. The
    		// sprite is drawn from the base id.
    		board[row][column] = pc.id;			// Set in this board with correct content
    		int baseId = PieceConfig.getBaseId(pc.id);
    		BoardPiece s = new BoardPiece(this,baseId);
    		addChild(s);
    		s.setCell(row, column);
    		s.setPosition(getCenterX(column), getCenterY(row));
    		// The face stays hidden until openPiece fades it in.
    		s.visible = false;
    		s.setOpacity(0);

        	Sprite c = new Sprite(coverBitmap);
        	c.setPosition(getCenterX(column), getCenterY(row));
			covers[row][column] = c;
        	addChild(c);
        	// Counts placed pieces; getRandomConfig compares it with freeCellCount.
        	pieceCount++;
    	}
    }

	private PieceConfig getRandomConfig(int row, int column) {
		PieceConfig pc = null;
		
		// Recover unpaired first
		int openCells = freeCellCount-pieceCount; 
		if (openCells <= unpaired.size()) {
			pc = unpaired.elementAt(0);
			unpaired.removeElementAt(0);
			if(DEBUG)
				System.out.println("COMPLETING PAIR OF: "+pc.id);
			return pc;
		}
		
		// Probabilistic smart generation...
		float randNum = Utilities.random.nextFloat()*LevelFactory.totalProb;
		if(DEBUG)
			System.out.println("PROB: "+randNum);

		int nextConfig;
		float stackProb = 0;
		int initialConfig = 0;
		for( nextConfig = 0; nextConfig < pieceConfigs.size(); nextConfig++ ) {
			pc = pieceConfigs.elementAt(nextConfig);
			stackProb += pc.probability;
			if( stackProb >= randNum ) {
				initialConfig = nextConfig;
				break;
			}
		}
		if(DEBUG)
			System.out.println("INITIAL PICK: "+pc.id+" "+pc.label);
			
		// Move to next if pieces reached their maximum limit
		int i = pieceConfigs.indexOf(pc);
		int countTheSame = getPieceCount(pc.id);
		// Steps forward with wrap to a config under maxCount. It stops after coming back to
		// initialConfig, even if all configs are full.
		while( countTheSame >= pc.maxCount ) {
			nextConfig = Utilities.incWithWrap(i,0,pieceConfigs.size()-1);
			pc = pieceConfigs.elementAt(nextConfig);
			if(DEBUG)
				System.out.println("MOVING TO: "+pc.id+" "+pc.label);
			i = pieceConfigs.indexOf(pc);
			countTheSame = getPieceCount(pc.id);
			if (nextConfig == initialConfig)
			{
				if(DEBUG)
					System.out.println("LOOP COMPLETE");
				break;
			}
		}
		// If chosen config represent a pair, save unpaired piece
		if( unpaired.indexOf(pc) >= 0 )
			unpaired.removeElement(pc);
		else
			unpaired.addElement(pc);
		
		return pc;
	}
    
    public boolean processedUpEventAt(float oX, float oY) {
    	boolean ret = false;
		if( super.processedUpEventAt(oX,oY) == true ) {
	    	int row = getTouchRow(oY);
	    	int column = getTouchColumn(oX);
	    	if ( row < 0 || row >= ROWS || column < 0 || column >= COLUMNS)
		   		return ret;

			// Blocked and empty cells, including cells whose pair was already removed, ignore
			// taps.
			if( board[row][column] == BLOCKED_CELL || board[row][column] == EMPTY_CELL)
				return ret;
			
			// Ignore repeated items
			if(	matchBoard[row][column] == MATCH || matchBoard[row][column] == OPEN_PIECE)
				return ret;
			
			// Check if two pieces selected
			BoardPiece s = getOpenPiece();
			
			// Open piece
			openPiece(row,column);
			
			// A pair was found: schedule removal of both pieces
			if ( s != null && board[s.getRow()][s.getColumn()] == board[row][column]) {
				// Each piece gets its own timer, so onActionComplete runs once for each of the two
				// pieces.
				Action a =  new TimerAction(1000,REMOVAL_TIMER,this);
				pieces[row][column].addAction(a);
				a = new TimerAction(1000,REMOVAL_TIMER,this);
				s.addAction(a);
				// Mark both pieces as found
				matchBoard[row][column] = MATCH;
				matchBoard[s.getRow()][s.getColumn()] = MATCH;
				SoundFactory.playSound(GameActivity.SOUND_COMPLETE_COLLECT); // Pair
			}
			// Any accepted tap returns true, whether or not it completed a pair.
			ret = true;
		}
		return ret;
	}

	private BoardPiece getOpenPiece() {
		Vector<BoardPiece> openPieces = new Vector<BoardPiece>();
		for( int row = 0; row < ROWS; row++ )
			for( int column = 0; column < COLUMNS; column++ ) {
				if(matchBoard[row][column] == OPEN_PIECE)
					openPieces.addElement(pieces[row][column]);
			}
		// No open card gives null and one open card is returned. Two or more open cards are a
		// mismatch: they are turned back and null is returned.
		if (openPieces.size()==0)
			return null;
		else if (openPieces.size()==1)
			return openPieces.elementAt(0);
		
		// Two unmatched pieces open: turn them back
		for (int i = 0; i < openPieces.size(); i++)
		{
			closePiece(openPieces.elementAt(i).getRow(),openPieces.elementAt(i).getColumn());
		}
		return null;
	}

	private void closePiece(int row, int column) {
		// Turn card: show back again
		covers[row][column].visible = true;
		// The back is restored at once and its pending fade-out is cancelled so it cannot hide the
		// card again.
		covers[row][column].setOpacity(255);
		covers[row][column].removeAction(fadeOutAction);

		// Turn front picture: remove
		pieces[row][column].visible = false;
		pieces[row][column].setOpacity(0);
		pieces[row][column].removeAction(fadeInAction);
		// Resetting the cell state lets the card be tapped again.
		matchBoard[row][column] = EMPTY_CELL;
	}	
	private void openPiece(int row, int column) {
		matchBoard[row][column] = OPEN_PIECE;
		// Turn card: remove back
		covers[row][column].addAction(fadeOutAction);

		// Turn front picture: show
		pieces[row][column].addAction(fadeInAction);
		pieces[row][column].visible = true;
		SoundFactory.playSound(GameActivity.SOUND_CLICK);
	}	
	
	public void onActionComplete(Action action, Node node) {
		super.onActionComplete(action, node);
		// A fade that ended fully transparent also hides the node, so hidden backs and faces stop
		// drawing.
		if (action instanceof FadeAction && node.getOpacity()==0)
			node.visible = false;
		
		// Remove pieces
		if (action instanceof TimerAction)
		{
			pieceCount--;
			
			// Update score
			BoardPiece piece = (BoardPiece)node;
			// The config is looked up before removePiece sets the cell to EMPTY_CELL, because the
			// id would be gone after that.
			PieceConfig pc = getPieceConfig(board[piece.getRow()][piece.getColumn()]);
			// The board has to sit inside a GameScene for this cast to succeed.
			GameScene game = (GameScene)scene;
			if (pc.oxygen_value != 0) {
				game.addOxygen(pc.oxygen_value, true);
				game.sendToOxygenBar(piece, true);
			}

			game.addToScore(pc.score,true);
			
			removePiece(piece.getRow(),piece.getColumn());
			// The cover is removed and its slot cleared. resetLevel calls removeChild on whatever
			// remains in covers.
			removeChild(covers[piece.getRow()][piece.getColumn()]);
			covers[piece.getRow()][piece.getColumn()] = null;
		}
	}
}
