/*
 * Acts as the MIDlet that creates the saved game, the menu canvas and the puzzle board, then shows
 * the menu. The board gets five picture names, the images /Level1.jpg to /Level5.jpg and a tile
 * image. playSound and stopSound keep at most one audio Player open at a time. levelCompleted
 * resets the board, then moves to the next picture or returns to the menu after the last one.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class Puzzle extends MIDlet {
	
	MenuCanvas menu;
	SlidePuzzleCanvas board;
	SavedGame savedGame;
	private Player player;
	
	public final void startApp() {
		
		// startApp can be called again after a pause, and a non-null menu means setup has already
		// been done.
		if(menu != null)
			return;
		
		savedGame = new SavedGame();
		menu = new MenuCanvas(this);
		
		String[] names = new String[5];
		Image[] pictures = new Image[5];
		Image tile = null;
		for(int i = 0; i < 5; i++)
			names[i] = "Picture " + (i + 1);
		// If one image fails to load, the rest of this block is skipped, leaving the later
		// pictures and the tile null.
		try {
			
			for(int i = 0; i < 5; i++)
				pictures[i] = Image.createImage("/Level" + (i + 1) + ".jpg");
			tile = Image.createImage("/tile.png");
		}
		catch(Exception e) {}
		
		board = new SlidePuzzleCanvas(this, savedGame, names, pictures, tile);
		board.addCommand(new Command("Menu", Command.SCREEN, 1));
		Display.getDisplay(this).setCurrent(menu);
	}
	
	public final void pauseApp() {
	}
	
	public final void destroyApp(boolean unconditional) {
		stopSound();
	}
	
	// 2: puzzle solved, 3: board shown
	final void playSound(int id) {
		
		if(!menu.soundEnabled)
			return;
		// Closes any running player first, so a new sound replaces the old one.
		stopSound();
		try {
			// The id picks the file: id 2 loads "/sound2.wav".
			player = Manager.createPlayer(getClass().getResourceAsStream("/sound" + id + ".wav"), "audio/x-wav");
			player.start();
		}
		catch(Exception e) {}
	}
	
	final void stopSound() {
		
		if(player != null){
			try {
				player.stop();
				player.close();
			}
			catch(Exception e) {}
			player = null;
		}
	}
	
	final void onHidden() {
		stopSound();
	}
	
	final void exitGame() {
		
		board.releaseArrays();
		destroyApp(true);
		notifyDestroyed();
	}
	
	final void quitGame() {
		Display.getDisplay(this).setCurrent(menu);
	}
	
	final void showImage(boolean scaled) {
		
		Alert alert = new Alert(null, null, board.levelImages[board.levelIndex], null);
		alert.setTimeout(Alert.FOREVER);
		// The alert stays up until it is dismissed, and then the display returns to the board.
		Display.getDisplay(this).setCurrent(alert, board);
	}
	
	final void levelCompleted(byte difficulty, byte level, long time) {
		
		board.reset();
		// With five pictures, finishing level 3 moves on because 4 < 5, while finishing level 4
		// goes back to the menu.
		if(level + 1 < board.levelImages.length){
			board.nextLevel();
			board.repaint();
		}
		else
			Display.getDisplay(this).setCurrent(menu);
	}
}
