/*
 * Draws and drives the game's start menu on a full-screen canvas whose 176x208 size is fixed in
 * code, with two pages picked by screen: a main page (new game, sound toggle, help, about) and a
 * level page with four entries. Keys move selectedIndex over four rows, and FIRE or -6 acts on the
 * highlighted row. Pointer releases are turned into those same keyPressed calls. Help and about
 * share one InfoScreen, filled with the matching text each time it is shown. The background image
 * is loaded in showNotify and dropped whenever the canvas is hidden or the info screen is about to
 * appear.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements CommandListener {
	
	/**
	 * Owner object, used for sound, exit, the Display, the board and the saved game.
	 */
	private Puzzle puzzle;
	private Image background, menuText, levelText, newGame, help, about, soundOn, soundOff, selection,
			easy, medium, hard, challenge;
	private String gameInfoText, aboutText;
	private InfoScreen infoForm;
	private int screenWidth,screenHeight;
	Image okButton,backButton,previewButton;
	private Image closeButton;
	/**
	 * screen is 0 for the main page and 1 for the level page; selectedIndex stays within 0..3 on
	 * both; the starting y values here are replaced in the constructor.
	 */
	private int  menuY = 137,screen=0,selectedIndex = 0,menuTop = 170,itemSpacing = 0; 
	boolean soundEnabled = true;
	/**
	 * Set by a first tap on a row and consumed by the next release, which confirms that row.
	 */
	private boolean pressedNewGame, pressedSound, pressedHelp, pressedAbout;
	private boolean pointerDown;
	
	MenuCanvas(Puzzle m) {
		
		puzzle = m;
		Form gameForm = new Form("Game Info");
		Form aboutForm = new Form("About us");
		gameInfoText = "Unlock 5 beautiful pics of beautiful models!\n\nA Sizzling puzzle with beautiful girls is what you are looking for? Then get the fantastic and arousing Puzzle! Find the matching pieces to complete the pictures of beautiful girls. Endless hours of fun are waiting for you! Determine the number of pieces and with it the easy, medium, difficult level modes. Naughty Babes Puzzle is pure fun and a perfect brain-teaser for your mobile! Now what are you waiting for? \n\nKeys: \nLEFT / 4: To move arrow left side. \nRIGHT / 6: To move arrow right side.\nUP / 2: To move arrow up side. \nDOWN / 8: To move arrow down side. \nFIRE / 5: To select and move puzzle.";
		aboutText = "Developer Name : Bluefern Games Pvt. Ltd.\n\nApplication Name : Naughty Babes\n\nApp Version : V1.0\n\nBluefern Games is a leading mobile entertainment company focused on the 100 million+ mobile subscriber base in India. We develop a range of branded and original mobile content that is highly relevant to the culturally diverse consumer base in the country.\n\nWe combine technology with a compelling experience to create innovate applications in the mobile environment. Bluefern Games also provides complete solutions for the development, deployment, targeting and tracking of promotional campaigns on emerging mobile platforms.Our wireless solutions integrate content of media companies, marketing messages and the consumer reach of wireless carriers. For more details please visit us at http://www.bluefern.example.";  
		Command okCommand = new Command("OK",Command.OK,0);
		this.setFullScreenMode(true);
		
		// Screen size is fixed rather than read from the canvas, so every bottom-button position
		// and tap region below is based on 176x208.
		screenWidth = 176;
		screenHeight = 208;
		
		// These images are loaded once and kept for the canvas's lifetime, unlike the background;
		// any exception is swallowed.
		try {
			
			menuText = Image.createImage("/menu_text.png");
			levelText = Image.createImage("/level_text.png");
			newGame = Image.createImage("/newgame.png");
			help = Image.createImage("/help.png");
			about = Image.createImage("/about.png");
			soundOn = Image.createImage("/sound_on.png");
			soundOff = Image.createImage("/sound_off.png");
			selection = Image.createImage("/selection.png");
			easy = Image.createImage("/easy.png");
			medium = Image.createImage("/medium.png");
			hard = Image.createImage("/hard.png");
			challenge = Image.createImage("/challenge.png");
			okButton = Image.createImage("/button/ok.png");
			backButton = Image.createImage("/button/back.png");
			closeButton = Image.createImage("/button/close.png");
			previewButton = Image.createImage("/button/preview.png");
			
		}
		catch(Exception e) {}
		// Heading at y=83 and rows at 107, 124, 141 and 158, 17 pixels apart.
		menuY = 86-3;
		menuTop = 110-3;
		itemSpacing = 17;
		
		// Single info screen reused for help and about; keyPressed rewraps its text and sets its
		// title before each display.
		infoForm = new InfoScreen(m,"Game Info",null);
	}
	

	public final void commandAction(Command c, Displayable s) {
		
		
	}
	
	/**
	 * Reloaded on every show because hideNotify and the help/about paths set it to null to free
	 * memory.
	 */
	public final void showNotify() {
		try {
			background = Image.createImage("/mainMenu.jpg");
		}
		catch(Exception e) {}
	}

	public final void hideNotify() {
		background = null;
		System.gc();
	}
	
	public final void paint(Graphics g) {
		
		// Null while the image is not loaded, so the page is drawn without it.
		if(background != null)
			g.drawImage(background,0,0,0);

		if(screen == 0){
			
			g.drawImage(menuText,0,menuY,Graphics.LEFT | Graphics.TOP);
			// Items start at selection width + 5 so the selection marker drawn at x=0 sits to
			// their left.
			g.drawImage(newGame,selection.getWidth()+5,menuTop,Graphics.LEFT | Graphics.TOP);
			
			if(soundEnabled)
				g.drawImage(soundOn,selection.getWidth()+5,menuTop+itemSpacing,Graphics.LEFT | Graphics.TOP);
			else
				g.drawImage(soundOff,selection.getWidth()+5,menuTop+itemSpacing,Graphics.LEFT | Graphics.TOP);
			g.drawImage(help,selection.getWidth()+5,menuTop+itemSpacing+itemSpacing,Graphics.LEFT | Graphics.TOP);
			g.drawImage(about,selection.getWidth()+5,menuTop+itemSpacing+itemSpacing+itemSpacing,Graphics.LEFT | Graphics.TOP);
			
			// Marker y follows the row, e.g. selectedIndex 2 gives 107 + 2*17 = 141, the help row.
			int s = menuTop + (selectedIndex * itemSpacing);
			
			g.drawImage(selection,0,s,Graphics.LEFT | Graphics.TOP);
			// OK sits at bottom-left and close at bottom-right, matching the tap regions checked
			// in pointerReleased.
			g.drawImage(okButton,1,screenHeight - okButton.getHeight(),Graphics.LEFT | Graphics.TOP);
			g.drawImage(closeButton,screenWidth - closeButton.getWidth()-1,screenHeight - closeButton.getHeight(),Graphics.LEFT | Graphics.TOP);
			
		}
		else if(screen == 1){
			
			g.drawImage(levelText,0,menuY,Graphics.LEFT | Graphics.TOP);
			g.drawImage(easy,selection.getWidth()+5,menuTop,Graphics.LEFT | Graphics.TOP);
			g.drawImage(medium,selection.getWidth()+5,menuTop+itemSpacing,Graphics.LEFT | Graphics.TOP);
			g.drawImage(hard,selection.getWidth()+5,menuTop+itemSpacing+itemSpacing,Graphics.LEFT | Graphics.TOP);
			g.drawImage(challenge,selection.getWidth()+5,menuTop+itemSpacing+itemSpacing+itemSpacing,Graphics.LEFT | Graphics.TOP);
		
			int s = menuTop + (selectedIndex * itemSpacing);
			
			g.drawImage(selection,0,s,Graphics.LEFT | Graphics.TOP);
			g.drawImage(okButton,1,screenHeight - okButton.getHeight(),Graphics.LEFT | Graphics.TOP);
			g.drawImage(backButton,screenWidth - backButton.getWidth()+1,screenHeight - backButton.getHeight(),Graphics.LEFT | Graphics.TOP);
			
		}
	}

	/**
	 * Only records the press; all handling waits for the release.
	 */
	protected final void pointerPressed(int x, int y) {
		
		pointerDown = true;
	}

	protected final void pointerReleased(int x, int y) {
		
		// the info screen goes back to this menu on a press: its release is not a tap here
		if(!pointerDown)
			return;
		pointerDown = false;
		// Captured before the flags are cleared so a confirming tap does not also trigger a
		// soft-key region below.
		boolean confirmed = pressedNewGame || pressedSound || pressedHelp || pressedAbout;
		// A second release, wherever it lands, acts on the row armed by the first one through
		// keyPressed(-6); selectedIndex was already set then, so the right item runs.
		if(pressedNewGame) {
			
			keyPressed(-6);
			pressedNewGame = false;
		}
		else if(pressedSound) {
			
			keyPressed(-6);
			pressedSound = false;
		}
		else if(pressedHelp) {
			
			keyPressed(-6);
			pressedHelp = false;
		}
		else if(pressedAbout) {
			
			keyPressed(-6);
			pressedAbout = false;
		}
		else if( screen == 0 || screen == 1){
			
			if(x >= selection.getWidth() && x <= newGame.getWidth()+10+10 && y >= menuTop && y <= menuTop + newGame.getHeight()+3){
				
				selectedIndex = 0;
				pressedNewGame = true;
				pressedSound = false;
				pressedHelp = false;
				pressedAbout = false;
			}
			else if(x >= selection.getWidth() && x <= soundOn.getWidth()+10+10 && y >= menuTop + itemSpacing && y <= menuTop + itemSpacing + soundOn.getHeight()+3){
				
				selectedIndex = 1;
				pressedSound = true;
				pressedNewGame = false;
				pressedHelp = false;
				pressedAbout = false;
			}
			else if(x >= selection.getWidth() && x <= help.getWidth()+10+10 && y >= menuTop + itemSpacing + itemSpacing && y <= menuTop + itemSpacing + itemSpacing  + help.getHeight()+3){
				
				selectedIndex = 2;
				pressedNewGame = false;
				pressedSound = false;
				pressedHelp = true;
				pressedAbout = false;
			}
			else if(x >= selection.getWidth() && x <= about.getWidth()+10+10 && y >= menuTop + itemSpacing + itemSpacing + itemSpacing && y <= menuTop + itemSpacing + itemSpacing + itemSpacing + about.getHeight()+3){
				
				selectedIndex = 3;
				pressedNewGame = false;
				pressedSound = false;
				pressedHelp = false;
				pressedAbout = true;
			}
		}
		
		// -6 and -7 are the left and right soft keys
		if(!confirmed && x >= 0 && x <= previewButton.getWidth()+2 && y >= screenHeight - backButton.getHeight()-10){
			keyPressed(-6);
		}
		else if(!confirmed && x >= screenWidth - backButton.getWidth()+1 && y >= screenHeight - backButton.getHeight()-15){
			keyPressed(-7);
		}
		repaint();
	}
	
	/**
	 * Handles real keys and the synthetic -6/-7 codes from pointerReleased alike; getGameAction
	 * maps keypad digits such as 2/8/5 to UP/DOWN/FIRE where the device does.
	 */
	public final void keyPressed(int keyCode) {
		
			if(screen == 0){
				if(Canvas.DOWN == getGameAction(keyCode)) {
				
					// Wraps around: DOWN on row 3 returns to row 0, UP on row 0 goes to row 3.
					if( selectedIndex < 3)
						selectedIndex++;
					else
						selectedIndex = 0;
				}			
				else if(Canvas.UP == getGameAction(keyCode)){
				
					if(selectedIndex > 0)
						selectedIndex--;
					else
						selectedIndex = 3;
				}
				else if((Canvas.FIRE == getGameAction(keyCode)) || (keyCode == -6) ){
					
					if(selectedIndex == 0){
						// selectedIndex is 0 here, so the level page opens with its first entry
						// highlighted.
						screen = 1;
					}
					else if(selectedIndex == 1){
						// Turning sound off also stops what is playing; turning it on only sets
						// the flag.
						if(soundEnabled){
							soundEnabled = false;
							puzzle.stopSound();
						}
						else{
							soundEnabled = true;
						}
					}
					else if(selectedIndex == 2){
						
						// Frees the background before the info screen is shown; showNotify reloads
						// it when the menu returns.
						background = null;
						System.gc();
						
						infoForm.wrapText(gameInfoText);
						infoForm.title = "Game Info";
						Display.getDisplay(puzzle).setCurrent(infoForm);
					}
					else if(selectedIndex == 3){
						
						background = null;
						System.gc();
						
						infoForm.wrapText(aboutText);
						infoForm.title = "About Us";
						Display.getDisplay(puzzle).setCurrent(infoForm);
					}
				}
				else if( keyCode == -7  ){
					
					// -7 on the main page is the close button and leaves the game.
					puzzle.exitGame();
				}
			}
			else if(screen == 1){
			
				if(Canvas.DOWN == getGameAction(keyCode)) {
				
					if( selectedIndex < 3)
						selectedIndex++;
					else
						selectedIndex = 0;
				}			
				else if(Canvas.UP == getGameAction(keyCode)){
				
					if(selectedIndex > 0)
						selectedIndex--;
					else
						selectedIndex = 3;
				}
				else if( keyCode == -7  ){
					
					// -7 on the level page returns to the main page and keeps selectedIndex as it
					// is.
					screen = 0;
				}
				else if((Canvas.FIRE == getGameAction(keyCode)) || (keyCode == -6) ){
					
					if(selectedIndex == 0){
						
						// Rows 0..3 map to levels 0..3; the saved game is cleared before starting
						// so the new board does not resume old progress.
						puzzle.board.setLevel((byte)0);
						puzzle.savedGame.clear();
						puzzle.board.startGame();
						puzzle.board.repaint();
					}
					else if(selectedIndex == 1){
						
						puzzle.board.setLevel((byte)1);
						puzzle.savedGame.clear();
						puzzle.board.startGame();
						puzzle.board.repaint();
					}
					else if(selectedIndex == 2){
						
						puzzle.board.setLevel((byte)2);
						puzzle.savedGame.clear();
						puzzle.board.startGame();
						puzzle.board.repaint();
					}
					else if(selectedIndex == 3){
						
						puzzle.board.setLevel((byte)3);
						puzzle.savedGame.clear();
						puzzle.board.startGame();
						puzzle.board.repaint();
					}
				}
			}
			
			// Repaints after every key, including keys that change nothing.
			repaint();
		}
	
}
