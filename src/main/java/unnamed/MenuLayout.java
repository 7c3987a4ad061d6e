package unnamed;

import com.tubigames.car.quiz.hd.R;

// Image layouts for main and game screens
// the parameters match the stock 720x1200px images included with the game
// but everything can be adjusted in any way needed for other designs/resolutions
// variable names are self-explanatory in most cases
public final class MenuLayout 
{
	/**
	 * Every reference coordinate below is multiplied by this, then truncated: with 0.75, 483
	 * becomes 362. It must stay declared above the fields that use it, since initializers run in
	 * textual order.
	 */
	float scale = 1f;

	public final class ButtonSet
	{ 
		// set of button components on the main screen
		public final int count = 12;
		/**
		 * Index i here matches row i of rects and slot i of sprites and pressed, so count must equal
		 * the length of each.
		 */
		final int textureIds[] = {
				R.drawable.button_campaign,
				R.drawable.button_challenge,
				R.drawable.button_10,
				R.drawable.button_25, 
				R.drawable.button_endless,
				R.drawable.button_soundon,
				R.drawable.button_soundoff,
				R.drawable.button_fb,
				R.drawable.button_more,
				R.drawable.button_google,
				R.drawable.button_campcup,
				R.drawable.button_challengecup};

		/**
		 * Index 0 is the main menu background and index 1 is the game screen background.
		 */
		final int backgroundIds[] = { 
				R.drawable.background_mainmenu,
				R.drawable.background_gamescreen
		};

		Sprite background=null; // background image
		Sprite sprites[] = new Sprite[count]; // buttons rectangles
		
		final float backAlpha[] = {1,1,1,1}; // fade background in/out
		final float backScale[] = {1,1,1,1}; // zoom background in/out

		// rectangles: x,y,width,height
		final int rects[][] = {
				{(int)(158*scale),(int)(483*scale),(int)(414*scale),(int)(90*scale)}, 
				{(int)(158*scale),(int)(599*scale),(int)(414*scale),(int)(90*scale)}, 
				{(int)(158*scale),(int)(483*scale),(int)(414*scale),(int)(90*scale)}, 
				{(int)(158*scale),(int)(599*scale),(int)(414*scale),(int)(90*scale)}, 
				{(int)(158*scale),(int)(717*scale),(int)(414*scale),(int)(90*scale)}, 
				{(int)(128*scale),(int)(896*scale),(int)(162*scale),(int)(156*scale)},  
				{(int)(128*scale),(int)(896*scale),(int)(162*scale),(int)(156*scale)}, 
				{-(int)(14*scale),(int)(896*scale),(int)(162*scale),(int)(156*scale)}, 
				{(int)(274*scale),(int)(896*scale),(int)(162*scale),(int)(156*scale)}, 
				{(int)(419*scale),(int)(896*scale),(int)(162*scale),(int)(156*scale)}, 
				{(int)(564*scale),(int)(896*scale),(int)(162*scale),(int)(156*scale)},
				{(int)(564*scale),(int)(896*scale),(int)(162*scale),(int)(156*scale)}}; 

		boolean pressed[] = new boolean[count]; 
		
		// set all parameters to initial values
		public ButtonSet()
		{
			// Sized to the 720x1200 reference screen; the outer scale is read when the outer
			// object creates buttons.
			background = new Sprite((int)(720*scale), (int)(1200*scale));
		}
	};

	ButtonSet buttons = new ButtonSet();

	Sprite background = new Sprite((int)(720*scale), (int)(1200*scale));

	//custom ui elements
	Sprite blackOverlay = new Sprite(100,100);// intro fades, stretched over the screen
	Sprite whiteOverlay = new Sprite(100,100);

	boolean cancelPressed = false; // quit dialog's cancel button is pressed
	long lastTouchTime=0; // timer for scrolling autochange

	Sprite quitButton=new Sprite((int)(284*scale),(int)(86*scale));
	Sprite cancelButton=new Sprite((int)(284*scale),(int)(86*scale));
	/**
	 * Same 284x86 size as quitButton and cancelButton.
	 */
	final int quitButtonRect[] = {(int)(35*scale), (int)(513*scale), (int)(284*scale), (int)(86*scale)}; // rectangles for the quit dialog's buttons
	final int cancelButtonRect[] = {(int)(389*scale), (int)(513*scale), (int)(284*scale), (int)(86*scale)};

	boolean quitPressed=false;
	boolean gameScreen=false;

	Sprite quitPopup = new Sprite((int)(698*scale),(int)(312*scale));
	int selected = 0;

	Sprite answerTile = new Sprite((int)(634*scale),(int)(130*scale));
	Sprite rightTile = new Sprite((int)(634*scale),(int)(130*scale));
	Sprite wrongTile = new Sprite((int)(634*scale),(int)(130*scale));

	Sprite letters[] = new Sprite[4];
	Sprite continueText = new Sprite((int)(560*scale),(int)(42*scale));// end screen text

	/**
	 * Same 640x400 size as QuizGame's sprite at scale 1.
	 */
	Sprite endFlag=new Sprite((int)(640*scale),(int)(400*scale));

	/**
	 * Four entries, one for each answer option, in the same order as the tileCoords rows.
	 */
	final int letterIds[]={ // answer options images id
			R.drawable.letter_a,
			R.drawable.letter_b,
			R.drawable.letter_c,
			R.drawable.letter_d};

	// Game screen positions
	// All numbers are pixels of the reference layout, multiplied by scale
	// these must be changed if the reference button art changes significantly
	public final int tileCoords[][] = { // clickable answer option tiles
			{(int)(39*scale), (int)(558*scale)},
			{(int)(39*scale), (int)(685*scale)},
			{(int)(39*scale), (int)(811*scale)},  
			{(int)(39*scale), (int)(938*scale)}
	};

	/**
	 * Matches the sprite size of answerTile, rightTile and wrongTile.
	 */
	public final int tileSize[] = { // same size for all answer tiles
			(int)(634*scale), (int)(130*scale)
	};

	public final int popupPos[] = { // quit popup position
			(int)(11*scale),(int)(328*scale)
	};

	public final int pocal[] = { // Cups positions
			(int)(422*scale),(int)(904*scale), (int)(160*scale), (int)(160*scale)
	};
	public final int pics[] = {
			(int)(134*scale), (int)(904*scale), (int)(160*scale), (int)(160*scale)
	};

	public final int continuePos[] = {
			(int)(87*scale),(int)(539*scale)
	};

	public final int picturePos[] = {
			(int)(38*scale),(int)(100*scale)
	};

	public final int letterOffset[] = { // letter position inside its tile
			(int)(45*scale), (int)(30*scale)
	};

	boolean tilePressed[] = new boolean[4]; // answer tile is pressed

}
