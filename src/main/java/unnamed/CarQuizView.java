/*
 * Runs a four-choice car picture quiz as one OpenGL view that is also its own renderer.
 * onDrawFrame draws whichever screen the static menuState names. onTouchEvent and onKeyDown only
 * change that state and the flags that the next frame acts on. Startup runs from the constructor
 * (screen size, preferences, music, game services) to onSurfaceCreated (fonts, state 0), then a
 * loading frame that calls loadAssets, then the timed logo intro (711), then the main menu (1,
 * with 101 and 102). A mode pick moves to the quiz (2), whose quit dialog is 201 and end screen
 * 202. Options, campaign progress and ad counts are kept in the "Settings" SharedPreferences.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.tubigames.car.quiz.hd.AppRater;
import com.tubigames.car.quiz.hd.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view passes itself to GamesHelper.setup in the constructor, so onSignInSucceeded and
 * onSignInFailed below are called back after beginUserInitiatedSignIn runs from a menu tap.
 */
public final class CarQuizView extends GLSurfaceView
      implements GamesHelper.SignInListener, GLSurfaceView.Renderer {
    
   /**
    * Screen state shared by drawing, touch and key handling. The values used are 0 (loading), 711
    * (intro), 1 (main menu), 101 (quit dialog over the menu), 102 (mode submenu), 2 (quiz), 201
    * (quit dialog over the quiz) and 202 (end of round). Any other value draws only the overlays
    * and ignores touches. It is static, so it is shared by every instance of the view.
    */
   private static int      menuState          = 1;
   /**
    * Static options, filled from preferences in the constructor. soundEnabled gates every
    * SoundPlayer call. musicEnabled gates the menu track. Buttons 5 and 6 write both back to
    * preferences when toggled.
    */
   private static boolean  soundEnabled       = false;
   private static boolean  musicEnabled       = false;
   private static boolean  vibrationEnabled   = false;
   private static boolean  keepScreenOn       = false;
	
   // Engine Objects
   private float          touchX     ;
   private float          touchY     ;
   private float          lastTouchX ;
   private float          lastTouchY;
   FontRenderer           fontRenderer;
   public final boolean   isRendererReady   = false;
   public boolean []      enabledFlags      = new boolean[] {true, true, true};
   /**
    * Not set anywhere in this class. While it is false, the ad counter logic runs and handler
    * message 1 is sent once the menus appear. If it were true, onDrawFrame would send message 0
    * instead.
    */
   private boolean        purchased         = false;
   private boolean        databaseCreated   = false;
   private boolean        rateFirstTime     = true;
   private float          fadeAlpha         = 0.0f;
   /**
    * Makes handler message 1 go out only once: it is set when the message is sent, and cleared
    * again only together with message 0.
    */
   private boolean        progressShown     = false;
   @SuppressWarnings("unused")
private int               frameSkipCount    = 0;
   /**
    * Whole days, rounded up, from the stored last-run date to now, as counted by daysBetween in
    * the constructor.
    */
   private long           daysSinceLastRun  = 0;
   int                    pendingLoads     	= 0 ;
   /**
    * Set when the intro hands over to the menu. The menu's first frame uses it up to start the
    * looping track.
    */
   boolean                musicStartPending      	= true;
   /**
    * Set by each transition into a screen whose background must be swapped. That screen's first
    * frame clears it after it releases and reloads the textures, so the reload happens once per
    * entry.
    */
   boolean                needsRefresh     = false;
   /**
    * Set by each mode start and by each move to the next question. The quiz frame clears it when
    * it loads the next picture and options, but never while on the end screen 202.
    */
   boolean                needsQuestionLoad   = false;
   boolean                needsAdReset     = true;
   boolean                firstAdPending	= true;
   /**
    * Persisted under "LB_AD". Handler message 5 is sent only when it is 0 at the moment of the
    * check.
    */
   int                    adCounter        	= 0;
   int                    bannerIndex        = 0;
   boolean                needsBanner     = true;
   Sprite                 bannerSprite      	= new Sprite(640, 100); 
   
   // Debug banner image resource ids
   int bannerIds [] = new int[]{
      R.drawable.tamago,
      R.drawable.galaxy,
      R.drawable.cell
   };

  // Frame speed control
  private final int   targetFps          = 30;
  private final float zoomFactor         = 2.0f;
  /**
   * Integer division: 1000 / 30 gives 33 ms per tick, so a tick runs slightly faster than 30 per
   * second. maxFramesPerTick caps how many missed ticks one frame may catch up.
   */
  private final int   frameIntervalMs    = 1000 / this.targetFps;
  private final int   maxFramesPerTick   = 5;
  private long        nextFrameTime      = 0;
  private int         framesThisTick     = 0;

  // Source scale factor.
  private final float baseScale = 1.0f;    

  // Description of the currently used billing system
    String billingLabel = "GOOGLE BILLING";
    
  // Game Paused State
  boolean paused = false;

  // Does dialog appears
  boolean showingDialog = false;
  
  // Exit Pending
  boolean pendingExit = false;

  // Debug messages 
  String statusText           = "";
   // Timing Logic
   int     tickCount            = 0;
   /**
    * Bookkeeping for the tick loop in the quiz frame. The loop counts ticks and the milliseconds
    * between them, but no animation reads these values.
    */
   long    lastTickMillis       = 0;
   long    accumulatedMillis    = 0;
   float   frameDelta            = 0.0f;

   // Public Global Variables
   boolean isOnline = true;
   // Game data
   int     gameMode       = 0;
   /**
    * frameMillis is read on every frame. frameTime follows it only while not paused, and it is the
    * clock that every animation and answer timer in onDrawFrame compares against.
    */
   long    frameTime      = 0;
   long    frameMillis    = 0;
   long    prevFrameMillis   = 0;
   int     fps            = 0;
   
   // Dev parameters
   int spareCounter  = 0;   // Counter for various checks
   int spareIndex    = 0;   // Global index for various use
   
   // System control
   boolean touchHandled     = false;
   long    lastCheckTime    = 0;
   
   // Intro state
   int      introDelayMs = 3000;
   /**
    * introFadeStart is the frameTime stamp the logo timeline counts from. introPending and
    * introFading make it get stamped on the second intro frame, not the first.
    */
   long     introFadeStart = 0;
   boolean  introPending = true;
   boolean  introFading  = false;
   boolean  needsLayout = true;
   
   // Settings
   SharedPreferences[] prefs = new SharedPreferences[4];           // Local storage
   
   // Game Logic variables
   long           startedAt         = 0;
   /**
    * questionStartTime and answerStartTime are frameTime stamps. A value of 0 means that phase is
    * over or has not begun, and the touch code takes answers only when both are 0.
    */
   long           questionStartTime = 0;
   long           answerStartTime   = 0;
   long           pausedAt          = 0;
   long           resumedAt         = 0;
   boolean        lastAnswerCorrect = false;
   /**
    * Index 0 to 3 of the tapped answer tile for the current question, or -1 while unanswered. It
    * is reset to -1 on every question load.
    */
   int            selectedAnswer    = -1;
   boolean        answerSoundPending  = false;
   boolean        victorySoundPending = true;
   int            correctAnswers    = 0;
   int            totalQuestions    = 0;
   int            score             = 0;
   int            streak            = 0;
   int            longestStreak     = 0;
   /**
    * Set on each tap of an answer and cleared when the score is applied 2000 ms later, so each
    * answer changes the score exactly once.
    */
   boolean        scoreAwardPending = false;
   /**
    * Set on the first accepted tap on an answer tile. Touches that end later are ignored until the
    * next question clears it.
    */
   boolean        answerLocked      = false;
   
   private final int[] scoreSteps = new int[]{
    250, 500, 750, 1000, 1250
   };

   // Screen Variables
   private final int designWidth  = 720;
   private final int designHeight = 1200;
   float            scaleX        = 1.0f;
   float            scaleY        = 1.0f;
   
   // Input Stream control
   boolean inputBlocked = false;
   
   // Menu Builders
   MenuLayout menuAssets    = new MenuLayout();
   
   QuizGame  quizData        = new QuizGame();
   
   // Sound Resource IDs
   MediaPlayer    musicPlayer;
   private final int[] menuMusicIds = new int[]{
      R.raw.mainmenu
   };
   
   // Music Volume
   float  musicVolume        = 0.6f;
   
   // Fade Control
   private float  fadeSpeed        = 0.0f;

   // Text Engine
   float          fontScale         = 1.0f;
   final int      lineHeight        = 32;
   float          textScale         = 1.0f;
   float          smallTextScale    = baseScale;
   float          screenWidthPx     ;
   float          screenHeightPx    ;
   
   // Touch control
   private       int       activePointerId    = -1;
   private final float     minScale           = 2.0f;
   
   // Debug
  public static boolean debugMode               = false;
  /**
   * Ten debug text slots. Each slot that is not the empty literal is drawn over every screen, 32
   * units apart.
   */
  String []          messages                   = new String[]
                                                {"","","","","","","","","",""
                                                 };
   private Handler                handler;
   public  Context                context;
   final String                   fullVersionId = "Full_Version";
   
   // Core Engine Objects
   public boolean        gamesAvailable = true;
   public boolean        signedIn = false;
   public GamesHelper    gameHelper;
   Vibrator              vibrator;
   private Calendar nowCalendar;
   
   // Sign in action
   int                   signInAction    = 0;    // 0 = no action, 1 = achievements, 2 = leaderboard
   
   // Set up screen resolution for all devices
   @SuppressLint("NewApi")
   private static Point getScreenSize(Display d){
           
         // Uses Display.getSize where it exists. On platform levels without it the call throws
         // NoSuchMethodError, and the older getWidth and getHeight give the size instead.
         Point p = new Point();
         try {
            d.getSize(p);
            Log.i("Tamago","display size method new");
         } catch (NoSuchMethodError e) {
            p.x=d.getWidth(); 
            p.y=d.getHeight(); 
            Log.i("Tamago","display size method old");
         }
         
         return p;
   }

   // Screen resolution definer end
   
   // Network availability check
   private static boolean isNetworkAvailable(Context context) {
       // True only when there is an active network and it reports itself connected. No active
       // network gives null, and that counts as offline.
       ConnectivityManager connectivityManager 
         = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
       return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
   }
   // network availability check end
   
   // Constructor
	public CarQuizView(Context context, Handler handler) {

      super(context);

      // Asks for 8 bits of red, green, blue and alpha with no depth or stencil buffer, matching
      // the RGBA_8888 surface format set next. Any failure is only printed and the defaults stay
      // in place.
      try {
         this.setEGLConfigChooser(8,8,8,8,0,0);
         this.getHolder().setFormat(PixelFormat.RGBA_8888);
     }
     catch(Exception e){
         e.printStackTrace();
     }
      
      // A new GL context starts again from the loading state (see onSurfaceCreated), so the
      // context is kept while the view is paused.
      this.setPreserveEGLContextOnPause(true);
      // GLSurfaceView needs the config chooser and the preserve flag set before setRenderer, which
      // starts the render thread. This view is its own renderer, so the three GL callbacks below
      // run on that thread.
      this.setRenderer(this);
      this.requestFocus();
      this.setFocusableInTouchMode(true);

       // Kept for resources, preferences and system services. Later it is also cast to Activity to
       // start intents and to build GamesHelper, so it must be an Activity.
       this.context = context;
       
       this.handler = handler;
       
       // Get Screen resolution FIRST
       
         // Determine screen resolution
         WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
         Display d = w.getDefaultDisplay();
         Point screenSize = getScreenSize(d);
         this.screenWidthPx= screenSize.x;
         this.screenHeightPx= screenSize.y;

         // Swaps the two sizes so the width is always the shorter side, matching the portrait
         // design space whatever the rotation at startup.
         if (this.screenHeightPx<this.screenWidthPx){
            float tempDisp = this.screenWidthPx;
            this.screenWidthPx = this.screenHeightPx;
            this.screenHeightPx = tempDisp;
         }

         // Handle special case Amazon Kindle Fire
         if (((Build.MANUFACTURER.equals("Amazon"))
                   ||(Build.MODEL.equals("Kindle Fire")))
             && (this.screenHeightPx>=1024.0f)){
               // For one maker or model name with a height of at least 1024, 20 pixels are taken
               // off the height before the scale factors are worked out.
               this.screenHeightPx -= 20;
         }
         
         // Scale factors
         scaleX = screenWidthPx/designWidth;
         scaleY = screenHeightPx/designHeight;

      // Setup network availability check
      this.isOnline = isNetworkAvailable(context);
      
      // Setup music player
      this.musicPlayer = MediaPlayer.create(this.context, menuMusicIds[0]);
      musicPlayer.setLooping(true);
      musicPlayer.setVolume(musicVolume, musicVolume);
      musicPlayer.stop();   // Stopping so we can start later 
      
      // Vibrator assign
      vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
      
      // Load Config Info (to get chosen options & settings)
      prefs[0]  = this.context.getSharedPreferences("Settings",0);
      this.databaseCreated = prefs[0].getBoolean("Database", false);
      this.rateFirstTime = prefs[0].getBoolean("Rate_Firsttime", true);
      nowCalendar = Calendar.getInstance();
      
      // Date/time handling
      Calendar oldDate = Calendar.getInstance();
      // When no last-run date has been saved, the stored defaults are used instead. daysBetween
      // then counts from that default moment up to now.
      oldDate.set(
            prefs[0].getInt("Lastrun_Year", 2013)
            ,prefs[0].getInt("Lastrun_Month", 1)
            ,prefs[0].getInt("Lastrun_Day", 1)
            ,prefs[0].getInt("Lastrun_Hour", 0)
            ,prefs[0].getInt("Lastrun_Minute", 0)
      );
      daysSinceLastRun = daysBetween(oldDate,nowCalendar);
      
      //-----------------             Load game preferences and configurations
      
      soundEnabled      =   prefs[0].getBoolean("Sound", true);
      musicEnabled      =   prefs[0].getBoolean("Music",true);
      musicVolume       =   prefs[0].getFloat("MusicVol",0.6f);
      vibrationEnabled  =   prefs[0].getBoolean("Vibration",true);
      keepScreenOn      =   prefs[0].getBoolean("Keepscreen",false);
      if (keepScreenOn){
         // The handler gets message 3 only when the keep-screen option is on. Nothing is sent when
         // it is off.
         handler.sendEmptyMessage(3);
      }
      
      adCounter = prefs[0].getInt("LB_AD", 0);
      
      // Sign in related variable setup (just to be safe)
      signInAction = 0;
      
// =====================================================
//    Setup Google Play Services
// =====================================================
    if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context)
         == ConnectionResult.SUCCESS) {
       Log.i("Google Play Services","isGooglePlayServicesAvailable Success");
       gamesAvailable = true;
    } else {
       Log.w("Google Play Services", "isGooglePlayServicesAvailable Failed. Google Game Services are disabled");
       gamesAvailable = false;
    }
    
    // Setup gameHelper if Google Play Services are available and store in instance variable
    if (gamesAvailable){
       // The cast needs the view to have been created with an Activity context.
       this.gameHelper = new GamesHelper( (Activity) this.context,7);
       
       Log.i("Google Play Services","gameHelper created");
       this.gameHelper.enableDebugLog(false);
       this.gameHelper.setup(this);   // Set reference to local callback object
       Log.i("Google Play Services","gameHelper setup");
       
       this.signedIn = this.gameHelper.getApiClient().isConnected();
    }
   }
 
   @Override
   public final void onSurfaceCreated(GL10 gl, EGLConfig config) {

      // Sets a first viewport in design size. onSurfaceChanged replaces it with the real surface
      // size before drawing starts.
      gl.glViewport(0, 0, designWidth, designHeight);
      gl.glEnable(GL10.GL_TEXTURE_2D);
      gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
      gl.glDisable(GL10.GL_DEPTH_TEST);
      gl.glEnable(GL10.GL_BLEND);
      // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colours that are already multiplied by alpha.
      // That is why tinted draws scale all four channels by the same factor, which fades a sprite
      // toward transparent rather than toward black.
      gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      
      // Load loading background
      menuAssets.background.loadTexture(gl, context, R.drawable.loading);

         // Configure fonts properly according to screen resolution

            fontRenderer = new FontRenderer(context, gl,scaleX,scaleY, designHeight);
            
            // Load font
            Log.i("Font", "Loading fonts...");
            
            // The font file is chosen by the shorter screen side. For example, a width of 1080
            // gives the size 34 file, 600 gives size 23, and 400 gives size 15. A failed load is
            // printed and the renderer is left without that font.
            try {
            if (this.screenWidthPx>=720){
               fontRenderer.loadFont("Verdana34.bff", gl);
               Log.i("Font", "...Success");
            } else if ((this.screenWidthPx<720)&&(this.screenWidthPx>=480)){
               fontRenderer.loadFont("Verdana23.bff", gl);
               Log.i("Font", "...Success");
            } else if ((this.screenWidthPx<480)&&(this.screenWidthPx>=320)){
               fontRenderer.loadFont("Verdana15.bff", gl);
               Log.i("Font", "...Success");
            } else if ((this.screenWidthPx<320)&&(this.screenHeightPx>=400)){
               fontRenderer.loadFont("Verdana12.bff", gl);
               Log.i("Font", "...Success");
            } else if (this.screenHeightPx<=320){
               fontRenderer.loadFont("Verdana10.bff", gl);
               Log.i("Font", "...Success");
            } else {
               fontRenderer.loadFont("Verdana23.bff", gl);
               this.fontScale = this.scaleY;
               this.textScale = this.scaleY;
               Log.i("Font", "...Success");
               } 
         } catch (IOException e) {
            e.printStackTrace();
            Log.i("Font", "...Failed");
         }
            
         Log.i("Tamago", "screen size: "+Float.toString(this.screenWidthPx)+"x"+Float.toString(this.screenHeightPx));
         Log.i("Tamago", "font scale: "+Float.toString(this.fontScale));
         
         // fontScale stays 1.0 unless the fallback branch changed it, so in most cases the chosen
         // font file alone sets the text size.
         this.fontRenderer.scaleX = this.fontScale;
         this.fontRenderer.scaleY = this.fontScale;
         // Fonts end
      
      // Other initialisation 
         // Mark the screen as requiring first time layout
         this.needsLayout = true;
         
         // Set intro
         this.fadeAlpha   = 0.0f;
         // Every new GL surface restarts at state 0, so textures are always reloaded in the new
         // context through loadAssets and the intro.
         menuState =  0;
         this.showingDialog = false;
         
   }
   
   /**
    * Runs once per GL surface, from the second frame of state 0 on the GL thread. It loads every
    * menu and quiz texture, parses the car list, checks the stored version, and ends by starting
    * the intro state 711.
    */
   private void loadAssets(GL10 gl) {
      // Create the menu button sprites
      for (int i=0; i<menuAssets.buttons.count; i++){
         // Each rects row is x, y, width and height in design units. The sprite size uses the last
         // two, and the same rows drive the hit tests in onTouchEvent.
         menuAssets.buttons.sprites[i] = new Sprite(
               menuAssets.buttons.rects[i][2],
               menuAssets.buttons.rects[i][3]
         );
       }
      for (int i=0; i<menuAssets.buttons.count; i++){
         menuAssets.buttons.sprites[i].loadTexture(gl, context, menuAssets.buttons.textureIds[i]);
      }
      // Repopulate the letters
      for (int i=0; i<4; i++){
         // Four letter badges, one per answer tile. Each is 74 x 56 design units times the
         // layout's scale.
         menuAssets.letters[i] =new Sprite(
               (int) (menuAssets.scale*74.0f),
               (int) (menuAssets.scale*56.0f)
               );
      }
      for (int i=0; i<4; i++){
         menuAssets.letters[i].loadTexture(gl, context, menuAssets.letterIds[i]);
      }
      // backgroundIds[0] is the menu background. The quiz frame loads backgroundIds[1] into the
      // same sprite when it is entered.
      this.menuAssets.buttons.background.loadTexture(gl, this.context, this.menuAssets.buttons.backgroundIds[0]);
      this.menuAssets.blackOverlay.loadTexture(gl, this.context, R.drawable.black128);
      this.menuAssets.whiteOverlay.loadTexture(gl, this.context, R.drawable.white128);
      this.menuAssets.quitPopup.loadTexture(gl, this.context, R.drawable.popup_quit);
      this.menuAssets.quitButton.loadTexture(gl, this.context, R.drawable.button_quit);
      this.menuAssets.cancelButton.loadTexture(gl, this.context, R.drawable.button_cancel);
      this.menuAssets.answerTile.loadTexture(gl, this.context, R.drawable.button_answers);
      this.menuAssets.rightTile.loadTexture(gl, this.context, R.drawable.button_ok);
      this.menuAssets.wrongTile.loadTexture(gl, this.context, R.drawable.button_wrong);
      this.menuAssets.continueText.loadTexture(gl, this.context, R.drawable.text_continue);
      this.menuAssets.endFlag.loadTexture(gl, this.context, R.drawable.endgame_flag);
      
      // Load quiz data: one tab separated line per car
      for (int i=0; i<quizData.poolSize; i++){
         // Every slot gets an empty entry before parsing, so slots past the last parsed line hold
         // blank objects, not null.
         this.quizData.choices[i] = this.quizData.new CarEntry();
      }
      // Any exception while reading stops the parse silently at that line. Earlier cars stay
      // loaded and the rest stay as blank entries. At most 100 lines are read, matching the 100
      // slots. The stream is closed however the read ends.
      try (InputStream carStream = this.context.getResources().openRawResource(R.raw.cars)) {
         InputStreamReader carStreamReader = new InputStreamReader(carStream, "UTF-8");
         BufferedReader carReader = new BufferedReader(carStreamReader);
         Log.i("Car Quiz", "File opened");
         int carCount = 0;
         String carLine;
         while (((carLine = carReader.readLine()) != null) && (carCount < quizData.poolSize)) {
            Log.i("Car Quiz", "Line loaded");
            // Runs of tabs count as one separator. The limit of 5 keeps any further tabs inside
            // the description. For example, "12<TAB>Coupe<TAB>Name<TAB>pic_12<TAB>Text" stores
            // index 11, type "Coupe", name "Name", picture pic_12 and description "Text".
            String[] fields = carLine.split("\\t+", 5);
            // The list numbers cars from 1 and the code stores them from 0. The parsed number is
            // then handed to buildOptions as the correct answer's index.
            this.quizData.choices[carCount].index = Integer.parseInt(fields[0]) - 1;
            this.quizData.choices[carCount].type = fields[1];
            this.quizData.choices[carCount].name = fields[2];
            try {
               // getIdentifier returns 0 when no drawable has that name. The inner try makes sure
               // only this field is skipped if the lookup throws, and the line still loads.
               this.quizData.choices[carCount].pictureId = this.context.getResources()
                     .getIdentifier(fields[3], "drawable", this.context.getPackageName());
            } catch (Exception e) {}
            this.quizData.choices[carCount].description = fields[4];
            Log.i("Car Quiz", "J: " + Integer.toString(carCount));
            Log.i("Car Quiz", "car index: " + Integer.toString(this.quizData.choices[carCount].index));
            Log.i("Car Quiz", "car type: " + this.quizData.choices[carCount].type);
            Log.i("Car Quiz", "car name: " + this.quizData.choices[carCount].name);
            Log.i("Car Quiz", "car picture: " + Integer.toString(this.quizData.choices[carCount].pictureId));
            Log.i("Car Quiz", "car description: " + this.quizData.choices[carCount].description);
            carCount++;
         }
         carReader.close();
         carStream.close();
      } catch (Exception e) {}
      
      //-----------------             Load/Create game info
      boolean versionChanged = false;
      // Check version variable with instance saved settings
      if (prefs[0].getInt("Version", 100)<100) {
         prefs[0].edit().putInt("Version", 100).commit();
         versionChanged = true;
      }
      // Check if database needs reloading.
      if ((!this.databaseCreated)||(versionChanged)) {
         this.prefs[0].edit().putBoolean("Database", true).commit();
      }
      
      // Start the intro
      
      this.introPending                        = true;
      this.introFading                      = false;
      menuState               = 711;      
      this.needsRefresh         = true;
   }
   
   /**
    * Reuses the one player: reset, then point it at the raw resource's file descriptor range, then
    * prepare synchronously and start. It always loops at musicVolume. Any exception along the way
    * is printed and playback does not start.
    */
   private void playMusic(int soundRef, boolean looped) {
      AssetFileDescriptor afd = context.getResources().openRawResourceFd(soundRef);

      try {
         musicPlayer.reset();
         musicPlayer.setDataSource(
               afd.getFileDescriptor(),
               afd.getStartOffset(),
               afd.getDeclaredLength()
         );
         
         musicPlayer.prepare();
         musicPlayer.setLooping(true);
         musicPlayer.setVolume(musicVolume,musicVolume);
         afd.close();
         Log.e("MediaPlayer", "media file loaded");
         musicPlayer.start();
         Log.e("MediaPlayer", "media file started");
      } catch (Exception e) {
         e.printStackTrace();
      }  
   }   
   
   /**
    * Steps a copy of the start forward one day at a time while it is before the end, so a part day
    * counts as a whole one. Monday 10:00 to Wednesday 09:00 gives 2. A start at or after the end
    * gives 0.
    */
   private static long daysBetween(Calendar startDate, Calendar endDate) {
      Calendar date = (Calendar) startDate.clone();
      long daysBetween = 0;
      while (date.before(endDate)) {
          date.add(Calendar.DAY_OF_MONTH, 1);
          daysBetween++;
      }
      return daysBetween;
  }      
      
   @Override
   public final void onDrawFrame(GL10 gl) {
	   // The whole frame sits in one try, so any exception skips the rest of that frame only. The
	   // next frame runs normally.
	   try {

         // Update frame counters
         this.frameMillis = System.nanoTime()/1000000;
         this.frameDelta = this.frameMillis - this.prevFrameMillis;
         if ((this.frameDelta == 0)||(this.prevFrameMillis == 0)){
           this.frameDelta = 1.0f;
         }
         this.fps = (int) (1000f / this.frameDelta);
         this.prevFrameMillis = this.frameMillis;
         
         // Update time stamp
         if (!this.paused) this.frameTime = this.frameMillis;
         
      // Clear the back buffer.
          gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
   
          gl.glMatrixMode(GL10.GL_PROJECTION);
          gl.glLoadIdentity();
          
          // Sets the projection again on every frame: x runs 0 to 720 left to right and y runs 0
          // to 1200 from top to bottom, matching the design space.
          gl.glOrthof(0f, designWidth, designHeight, 0f, -1f, 1f);
          
          gl.glMatrixMode(GL10.GL_MODELVIEW);
          
          gl.glLoadIdentity();
         
          // In debug mode a random banner picture is loaded once. It is drawn at the bottom of
          // every screen except loading and intro, and tapping it opens the store page.
          if (this.debugMode) {
          if (this.needsBanner){
             this.needsBanner=false;
             Random bannerRandom = new Random();
             this.bannerIndex = bannerRandom.nextInt(this.bannerIds.length);
             this.bannerSprite.loadTexture(gl, this.context, this.bannerIds[this.bannerIndex]);
          }
          }
          // Notify the handler once the menus are shown, and again when purchased
          if ((!this.purchased)&&(!this.progressShown)
              &&(menuState!=0)&&(menuState!=711)) {
                  this.progressShown=true;
                  this.handler.sendEmptyMessage(1);
              } else if ((this.purchased)&&(this.progressShown)) {
                  this.progressShown = false;
                  this.handler.sendEmptyMessage(0);
              }
      
         
         switch(menuState){
         default: 
         break;
         
         case 0:
             // Draw loading screen
         menuAssets.background.drawAt(gl, 0, 0);
         // The first frame after onSurfaceCreated only draws the loading picture and clears
         // needsLayout. The long loadAssets call runs on the next frame, after that picture has
         // been shown. loadAssets then switches to state 711.
         if (!this.needsLayout) this.loadAssets(gl);
         this.needsLayout = false;
         
         // Keeps the quiz tick loop from starting with a large backlog built up during loading.
         this.nextFrameTime = System.nanoTime()/1000000;
         
         break;
         
         case 1:
         case 101:
         case 102:
            // Handle first entry and refresh
            if (this.needsRefresh){
               Log.i("Car Quiz", "Menu 1 update, menu = "+Integer.toString(menuState));
               this.needsRefresh=false;
               this.menuAssets.background.releaseTexture(gl);
               this.menuAssets.background = new Sprite(designWidth,designHeight);
               this.menuAssets.buttons.background.loadTexture(gl, this.context, this.menuAssets.buttons.backgroundIds[0]);
               
               // Runs on the first refresh after startup only, and only while not purchased.
               // Message 5 goes out when the stored counter is 0. Any positive count is set back
               // to 0, so with the stored default of 0 the value saved is 0.
               if ((!this.purchased)&&(firstAdPending)){
                  firstAdPending=false;
                  if (this.adCounter==0){
                     this.handler.sendEmptyMessage(5);
                  }
                  this.adCounter++;
                  if (this.adCounter>0){
                     this.adCounter=0;
                  }
                  this.prefs[0].edit().putInt("LB_AD", this.adCounter).commit();                  
               }
            }
            
            // Update music
              if (this.musicStartPending&&this.musicEnabled){
                  // musicStartPending is set when the intro ends. It is used up here once, so the track
                  // is started at most once per intro.
                  this.musicStartPending = false;
                  if (!this.musicPlayer.isPlaying()){
                     playMusic(this.menuMusicIds[0],true);
                  }
              }
              
// -------------------   Draw loop -----------------------------//
            
            // Draw main menu
              menuAssets.buttons.background.drawAt(gl, 0, 0);
            // Draw buttons and set flags and other variables
              boolean allowed = true;
              // A green-tinted draw marks a button held under the finger. Its flag is set on touch
              // down and cleared on move-out or release.
              float [] colorFilter  = new float[] {0.6f,1.0f,0.7f,1.0f};
              
              // The rules that hide buttons here must match those in ACTION_DOWN, or hidden
              // buttons could still be pressed. State 102 hides 0, 1 and 10, other states hide 2,
              // 3, 4 and 11, and only one of 5 and 6 shows, chosen by soundEnabled.
              for (int i=0; i<menuAssets.buttons.count; i++){
                 // Reset allowed
                 allowed = true;               
                 
                 // Affected buttons
                 if (menuState==102){
                    if ((i==0)||(i==1)||(i==10))        allowed = false;
                 } else {
                    if ((i==2)||(i==3)||(i==4)||(i==11))   allowed = false;
                 }
                 if ((!this.soundEnabled)&&(i==5))   allowed = false;
                 if ((this.soundEnabled)&&(i==6))    allowed = false;
                 
                 if (allowed) {
                    if ((this.menuAssets.buttons.pressed[i]==true)){
                       this.menuAssets.buttons.sprites[i].drawTinted(gl,
                             menuAssets.buttons.rects[i][0],
                             menuAssets.buttons.rects[i][1],
                             colorFilter[0], colorFilter[1], colorFilter[2], colorFilter[3]);
                    } else {
                       this.menuAssets.buttons.sprites[i].drawAt(gl,
                             this.menuAssets.buttons.rects[i][0],
                             this.menuAssets.buttons.rects[i][1]
                       );
                    }
                 }
              }
              // The quit dialog shares this case, so it is drawn over the menu whenever
              // showingDialog is set. The key and touch handlers set and clear that flag together
              // with states 101 and 201.
              if (showingDialog){
                 this.menuAssets.quitPopup.drawAt(gl, this.menuAssets.popupPos[0], this.menuAssets.popupPos[1]);
                 if (!menuAssets.quitPressed) {
                    this.menuAssets.quitButton.drawAt(gl, this.menuAssets.quitButtonRect[0], this.menuAssets.quitButtonRect[1]);
                 } else {
                    this.menuAssets.quitButton.drawTinted(gl,
                          this.menuAssets.quitButtonRect[0],this.menuAssets.quitButtonRect[1],
                          0.6f,1.0f,0.7f,1.0f);
                 }
                 if (!menuAssets.cancelPressed) {
                    this.menuAssets.cancelButton.drawAt(gl, this.menuAssets.cancelButtonRect[0], this.menuAssets.cancelButtonRect[1]);
                 } else {
                    this.menuAssets.cancelButton.drawTinted(gl,
                          this.menuAssets.cancelButtonRect[0],this.menuAssets.cancelButtonRect[1],
                          0.6f,1.0f,0.7f,1.0f);
                 }
              }
         break;
         
         case 2:
         case 201:
         case 202:
            // Handle first entry and refresh
            if (this.needsRefresh){
               Log.i("Car Quiz", "Menu 2 update, menu = "+Integer.toString(menuState));
               this.needsRefresh=false;
               this.menuAssets.background.releaseTexture(gl);
               this.menuAssets.background = new Sprite(designWidth,designHeight);
               this.menuAssets.buttons.background.loadTexture(gl, this.context, this.menuAssets.buttons.backgroundIds[1]);
            }
            
            // Handle each question load -------------- 
            if ((menuState!=202)&&(this.needsQuestionLoad)){
               this.needsQuestionLoad=false;
               quizData.sprite.releaseTexture(gl);
               // Mode 3 has no end: at position 100 it picks again and starts from 0.
               if ((gameMode==3)&&(quizData.position>=quizData.poolSize)){
                  quizData.position = 0;
                  quizData.pickRandomIds(quizData.poolSize);
               }
               quizData.sprite = new Sprite(quizData.width, quizData.height);
               // Load texture and set option values
               if (this.gameMode == 0) {
               quizData.sprite.loadTexture(gl, this.context, quizData.choices[quizData.position].pictureId);
               quizData.buildOptions(quizData.choices[quizData.position].index);
               } else {
               quizData.sprite.loadTexture(gl, this.context, quizData.choices[quizData.picked.get(quizData.position)].pictureId);
               quizData.buildOptions(quizData.choices[quizData.picked.get(quizData.position)].index);
               }
               // Set flags  and timers for question
               this.questionStartTime = this.frameTime;
               this.answerStartTime = 0;
               this.selectedAnswer = -1;
               this.totalQuestions++;
            }
            
          // Set timings
             if (!this.paused){
                framesThisTick = 0;
                while (((System.nanoTime())/1000000 > (this.nextFrameTime))
                        && this.framesThisTick < this.maxFramesPerTick) {
                     tickCount++;
                     accumulatedMillis   += System.nanoTime()/1000000 - lastTickMillis;
                     lastTickMillis       = System.nanoTime()/1000000;
                     if (this.nextFrameTime == 0) {
                        this.nextFrameTime = System.nanoTime()/1000000;
                     }
                     this.nextFrameTime += this.frameIntervalMs;
                     framesThisTick++;
                }
             }
          
// ---------------------------Drawing Begins Here---------------------------------
             if (menuState!=202) {
                quizData.sprite.drawAt(gl, menuAssets.picturePos[0], menuAssets.picturePos[1]);   }
             else {
                this.menuAssets.endFlag.drawAt(gl, menuAssets.picturePos[0], menuAssets.picturePos[1]);   }
             
             this.menuAssets.buttons.background.drawAt(gl,0.0f,0.0f);
             // Per-tile brightness for tiles 0 to 3. Each starts fully lit and is then lowered by
             // the fade-in or fade-out below, and clamped to 0..1 before the tiles are drawn.
             colorFilter = new float[] {1.0f,1.0f,1.0f,1.0f};
             float alphaRed = 0.0f;
             float alphaGreen = 0.0f;
             
             // Tiles appear one after another, 500 ms apart. At 750 ms tile 0 stays 1.0, tile 1 is
             // (750 - 500) / 500 = 0.5, and tiles 2 and 3 are negative, so they clamp to 0. After
             // 2000 ms questionStartTime becomes 0, which ends the fade and lets answers be
             // tapped.
             if ((this.frameTime - questionStartTime)<2000) {
// ---------------------------Animation In Frames---------------------------------
                if ((this.frameTime - questionStartTime)<500){
                   colorFilter[0]       = (this.frameTime-questionStartTime)/500.0f;}
                if ((this.frameTime - questionStartTime)<1000){
                   colorFilter[1]       = (this.frameTime-questionStartTime-500)/500.0f;}
                if ((this.frameTime-questionStartTime)<1500){
                   colorFilter[2]       = (this.frameTime-questionStartTime-1000)/500.0f;}
                if ((this.frameTime-questionStartTime)<2000){
                   colorFilter[3]       = (this.frameTime-questionStartTime-1500)/500.0f;}
             } else {
// -------------------------------Frames End-------------------------------------
                questionStartTime = 0;
             }
             
// -----------------------------Check for answers--------------------------------
             if ((this.frameTime-this.answerStartTime)<12000){
                
                if (lastAnswerCorrect){
                   alphaGreen        = 1.0f;
                } else {
                   alphaRed        = 1.0f; 
                }
                if ((this.frameTime - this.answerStartTime)>2000){
                
                   // A correct answer adds 100 plus 10 times each earlier streak step. With a
                   // streak of 3 the bonus is 10 + 20 + 30 = 60, so the score rises by 160 and the
                   // streak becomes 4. A wrong answer ends the streak. In mode 3 it also costs
                   // 100, with the score never going below 0.
                   if (this.scoreAwardPending) {
                      this.scoreAwardPending = false;
                      if (this.lastAnswerCorrect){
                         int bonus = 0;
                         for (int i=0; i<streak; i++){
                            bonus+=(i+1)*10;
                         }
                         this.score += 100 + bonus;
                         this.streak++;
                         this.correctAnswers++;
                         if (this.longestStreak<this.streak){
                            this.longestStreak=this.streak;
                         }
                      } else {
                         this.streak = 0;
                         if (this.gameMode==3){
                            this.score = this.score-100;
                         }
                         if (this.score<0){
                            this.score = 0;
                         }
                      }
                      // Campaign progress is saved after each answer. The index is the next
                      // position, so leaving and coming back resumes at the question after the one
                      // just answered.
                      if (this.gameMode==0){
                         this.prefs[0].edit().putInt("Campaign_Index", quizData.position+1).commit();
                         this.prefs[0].edit().putInt("Campaign_Streak", this.streak).commit();
                         this.prefs[0].edit().putInt("Campaign_Longest_Streak", this.longestStreak).commit();
                         this.prefs[0].edit().putInt("Campaign_Score", this.score).commit();
                         this.prefs[0].edit().putInt("Campaign_Correct", this.correctAnswers).commit();
                      }
                   }
                   
                   // The result sound comes 2000 ms after the tap. Sound 3 already played at the
                   // tap itself, in ACTION_UP.
                   if (this.answerSoundPending&&soundEnabled){
                      this.answerSoundPending=false;
                      if (this.lastAnswerCorrect){
                         SoundPlayer.play(4, 1.0f);
                      } else {
                         SoundPlayer.play(5, 1.0f);
                      }
                   }                   
                   
                   // Blink the correct answer, then fade the answers out
                   if ((this.frameTime - this.answerStartTime)<2250) {
                      alphaGreen        = (frameTime - answerStartTime-2000)/ 250.0f; 
                   } else if ((frameTime - answerStartTime)<2500) {
                      alphaGreen        = 1.0f - (frameTime - answerStartTime-2250)/ 250.0f;
                   } else if ((frameTime - answerStartTime)<2750) {
                      alphaGreen        = (frameTime - answerStartTime-2500)/ 250.0f;
                   } else if ((frameTime - answerStartTime)<3000) {
                      alphaGreen        = 1.0f - (frameTime - answerStartTime-2750)/ 250.0f;
                   } else if ((frameTime - answerStartTime)<3250) {
                      alphaGreen        = (frameTime - answerStartTime-3000)/ 250.0f;
                   } else if ((frameTime - answerStartTime)<5000) {
                      alphaGreen        = 1.0f;
                   } else
                   
                   if ((frameTime - answerStartTime)<5500) {

                      colorFilter[3] = (1.0f - (frameTime - answerStartTime-5000)/ 500.0f);
                   } else if ((frameTime - answerStartTime)<6000) {

                      colorFilter[2] = (1.0f - (frameTime - answerStartTime-5500)/ 500.0f);
                      colorFilter[3] = 0.0f;
                   } else if ((frameTime - answerStartTime)<6500) {
                      colorFilter[1] = (1.0f - (frameTime - answerStartTime-6000)/ 500.0f);
                      colorFilter[3] = 0.0f;
                      colorFilter[2] = 0.0f;
                   } else if ((frameTime - answerStartTime)<7000) {
                      colorFilter[0] = (1.0f - (frameTime - answerStartTime-6500)/ 500.0f);
                      colorFilter[3] = 0.0f;
                      colorFilter[2] = 0.0f;
                      colorFilter[1] = 0.0f;

                   } else if (menuState!=202){
                      colorFilter[3] = 0.0f;
                      colorFilter[2] = 0.0f;
                      colorFilter[1] = 0.0f;
                      colorFilter[0] = 0.0f;
                      
                      // Show the description of the car in the question
                      int describedCar = quizData.position;
                      if (this.gameMode != 0) {
                         describedCar = quizData.picked.get(quizData.position);
                      }
                      String [] descriptionWords = quizData.choices[describedCar].description.split(" ");
                      
                      int currentLine = 0;
                      int currentWord = 0;
                      
                      // Word wrap over at most five lines starting at y 660, 60 units apart. Words
                      // are added while the line is still under 500 units wide, so the last word
                      // may run past 500. Any words left after five lines are not drawn.
                      for (int i=0; i<5; i++){
                         String line = "";
                         while(
                                 (
                                       ((currentWord)<descriptionWords.length)
                                          &&((fontRenderer.getTextWidth(line))<500)
                                 )
                         ) {
                            line = line + descriptionWords[currentWord] + " ";
                            currentWord++;
                         }
                         fontRenderer.drawText(gl, line, 60, 660+currentLine*60);
                         currentLine++;
                         
                         
                         if (currentWord>=descriptionWords.length){
                            break;
                         }
                      }
                   }
                }
             } else if (this.answerStartTime>0){
// -----------------------------Check for answers ENDS---------------------------                

               
             // Reset draw properties -------------------
                colorFilter[3] = 0.0f;
                colorFilter[2] = 0.0f;
                colorFilter[1] = 0.0f;
                colorFilter[0] = 0.0f;
                
             // Handle next question -------------------
                quizData.position++;
                if ((this.gameMode==0)&&(quizData.position>=quizData.poolSize)){
                   this.prefs[0].edit().putInt("Campaign_Index", 0).commit();
                   this.prefs[0].edit().putInt("Campaign_Streak", 0).commit();
                   this.prefs[0].edit().putInt("Campaign_Longest_Streak", 0).commit();

                   // Submit campaign highscore
                   if (gamesAvailable==true){
                      // The score goes to a leaderboard only when game services are present and
                      // the client is connected. Otherwise the round still ends with no
                      // submission.
                      if (this.gameHelper.getApiClient().isConnected()){
                        Games.Leaderboards.submitScore(
                                 this.gameHelper.getApiClient()
                                 ,"CAMPAIGN_LEADERBOARD_ID"
                                 ,score
                         );
                      }}
                  menuState = 202;
                } else if ((this.gameMode==1)&&(quizData.position>=10)){

                   // Submit Time Attack highscore
                   if (gamesAvailable==true){
                      if (this.gameHelper.getApiClient().isConnected()){
                        Games.Leaderboards.submitScore(
                                 this.gameHelper.getApiClient()
                                 ,"TIME_ATTACK_LEADERBOARD_ID"
                                 ,score
                         );
                      }}
                  menuState = 202;
                } else if ((this.gameMode==2)&&(quizData.position>=25)){
                   // Submit Time Attack highscore
                   if (gamesAvailable==true){
                      if (this.gameHelper.getApiClient().isConnected()){
                        Games.Leaderboards.submitScore(
                                 this.gameHelper.getApiClient()
                                 ,"TIME_ATTACK_LEADERBOARD_ID"
                                 ,score
                         );
                      }}
                  menuState = 202;
                }
                // Always set, so the next frame loads a question, except on the end screen, where
                // the question load is skipped. answerStartTime returns to 0 here, ending the
                // timeline.
                this.needsQuestionLoad = true;
                answerLocked = false;
                this.answerStartTime = 0;
             }
         
             // Draw title text
                fontRenderer.setColor(0, 0, 0, 1.0f);
                fontRenderer.drawText(gl, "Score: " + Integer.toString(score), 10, 5);
                // Modes 0, 1 and 2 show their fixed question count. Mode 3 has no end and shows
                // "?".
                String maxQuestions = "?";
                if (gameMode==0){
                   maxQuestions = "100";
                } else 
                if (gameMode==1){
                   maxQuestions = "10";
                } else 
                if (gameMode==2){
                   maxQuestions = "25";
                } 
                fontRenderer.drawText(gl, Integer.toString(totalQuestions)+"/"+maxQuestions
                      , 600,
                      5);
                fontRenderer.setColor(1, 1, 1, 1.0f);
                
             
             // Clamping is needed because the fade formulas give values below 0 or above 1 outside
             // their own 500 ms window.
             if (menuState!=202){
                for (int i=0; i<4; i++){
                   if (colorFilter[i]<0.0f) {
                      colorFilter[i] = 0.0f;
                   } else if (colorFilter[i]>1.0f) {
                      colorFilter[i] = 1.0f;
                   }
                   menuAssets.answerTile.drawTinted(gl,
                         menuAssets.tileCoords[i][0],
                         menuAssets.tileCoords[i][1],
                         colorFilter[i],
                         colorFilter[i],
                         colorFilter[i],
                         colorFilter[i]
                         );
                }

// --------------- Highlight the picked and the correct answer
                int pickedButton   = 0;
                int correctButton   = 0;
                
                // When the answer is right, pickedButton stays 0, but alphaRed is 0 then. With
                // this blend mode, the red draw adds nothing.
                if (lastAnswerCorrect){
                   correctButton      = this.selectedAnswer;
                } else {
                   correctButton      = this.quizData.correctIndex;
                   pickedButton  = this.selectedAnswer;
                }

                // Highlights are drawn only after an answer is picked. Each highlight is scaled by
                // its tile's brightness, so it fades out together with its tile.
                if (this.selectedAnswer>=0){
                   menuAssets.wrongTile.drawTinted(gl,
                         this.menuAssets.tileCoords[pickedButton][0],
                         this.menuAssets.tileCoords[pickedButton][1],
                         alphaRed*colorFilter[pickedButton],
                         alphaRed*colorFilter[pickedButton], 
                         alphaRed*colorFilter[pickedButton], 
                         alphaRed*colorFilter[pickedButton]
                         );
                   menuAssets.rightTile.drawTinted(gl,
                         this.menuAssets.tileCoords[correctButton][0],
                         this.menuAssets.tileCoords[correctButton][1],
                         alphaGreen*colorFilter[correctButton],
                         alphaGreen*colorFilter[correctButton], 
                         alphaGreen*colorFilter[correctButton], 
                         alphaGreen*colorFilter[correctButton]
                         );
             
                }

                // Letter badges follow their tile's brightness. Option text is drawn only at full
                // brightness, so it pops in once a tile has faded fully in.
                for (int i=0; i<4; i++){


                   menuAssets.letters[i].drawTinted(gl,
                         menuAssets.tileCoords[i][0]+menuAssets.letterOffset[0],
                         menuAssets.tileCoords[i][1]+menuAssets.letterOffset[1],
                         colorFilter[i],
                         colorFilter[i],
                         colorFilter[i],
                         colorFilter[i]
                        );
                   
                   
                   if (colorFilter[i]>=1.0f) {
                      // Text sits right of the badge, 74 units in. It is centred on the tile using
                      // half the tile height, minus 10, minus half the scaled character height.
                      fontRenderer.drawText(
                            gl, quizData.options[i], 
                            menuAssets.letterOffset[0]+menuAssets.tileCoords[i][0]+74, 
                            menuAssets.tileCoords[i][1]+menuAssets.tileSize[1]/2-10
                                  -((int) (fontRenderer.charHeight*fontRenderer.scaleY/fontRenderer.heightDivisor))/2
                            );
                            }
                }
             } else {
                // victorySoundPending is reset by each mode start, so the end sound plays once per
                // finished round.
                if ((this.victorySoundPending)&&(soundEnabled)){
                   this.victorySoundPending=false;
                   SoundPlayer.play(6, 1.0f);
                }                
// --------------------------Victory text----------------------------------------
                this.menuAssets.continueText.drawAt(gl, this.menuAssets.continuePos[0], this.menuAssets.continuePos[1]);
                fontRenderer.drawText(gl, "Congratulation!", 
                      60, 660);
                fontRenderer.drawText(gl, "Correct Answers: " + Integer.toString(this.correctAnswers),
                      60, 720);
                fontRenderer.drawText(gl, "Total Questions: " + Integer.toString(this.totalQuestions),
                      60, 780);
                fontRenderer.drawText(gl, "Longest Streak: " + Integer.toString(this.longestStreak),
                      60, 840);
                fontRenderer.drawText(gl, "Total Score: " + Integer.toString(this.score),
                      60, 900);
            }
// ------------------------- Quiz Dialogs -------------------------------------------
             if (this.showingDialog){
                this.menuAssets.quitPopup.drawAt(gl, this.menuAssets.popupPos[0], this.menuAssets.popupPos[1]);
                if (!menuAssets.quitPressed) {
                   this.menuAssets.quitButton.drawAt(gl, this.menuAssets.quitButtonRect[0], this.menuAssets.quitButtonRect[1]);
                } else {
                   this.menuAssets.quitButton.drawTinted(gl,
                         this.menuAssets.quitButtonRect[0],this.menuAssets.quitButtonRect[1],
                         0.6f,1.0f,0.7f,1.0f);
                }
                if (!menuAssets.cancelPressed) {
                   this.menuAssets.cancelButton.drawAt(gl, this.menuAssets.cancelButtonRect[0], this.menuAssets.cancelButtonRect[1]);
                } else {
                   this.menuAssets.cancelButton.drawTinted(gl,
                         this.menuAssets.cancelButtonRect[0],this.menuAssets.cancelButtonRect[1],
                         0.6f,1.0f,0.7f,1.0f);
                }
             }
             
          break;
          
          // The first intro frame only turns on introFading. The second stamps introFadeStart,
          // since that check comes first in the next frame. From then on the logo is drawn each
          // frame.
          case 711:
             // Handle first entry and refresh
             if (this.needsRefresh){
                this.needsRefresh=false;
                this.menuAssets.background.releaseTexture(gl);
                this.menuAssets.background.loadTexture(gl, this.context, R.drawable.logo);
                if (this.soundEnabled&&this.musicEnabled){
                   SoundPlayer.play(2, 1.0f);
                }
             }
             
             // Set animation starting time and trigger
             // Begin animation
             if (this.introFading){
                this.introFadeStart = this.frameTime;
                this.introFading = false;
             }
             if (this.introPending){
                this.introPending = false;
                this.introFading = true;
             } else {
                this.menuAssets.background.drawTinted(gl,0,0, 1.0f,1.0f,1.0f,1.0f);
                // The white overlay fades out over the first 700 ms. At 350 ms its alpha is 1 -
                // 350 / 700 = 0.5.
                if ((frameTime - introFadeStart)<=700){
                   float introAlpha = 1.0f - (this.frameTime-introFadeStart)
                                 /700.0f;
                   if (introAlpha<0){
                      introAlpha=0;
                   }
                   this.menuAssets.whiteOverlay.drawSprite(gl,
                     0.0f,0.0f,
                     introAlpha,
                     introAlpha,
                     introAlpha,
                     introAlpha,
                     7.2f,
                     12.0f
                     );
                   
                } else
                   if ((frameTime - introFadeStart)>2700){
                      float introAlpha = (this.frameTime-introFadeStart-2700)
                            /300.0f; 
                   if (introAlpha>1.0f){
                      introAlpha = 1.0f;
                   }
                      this.menuAssets.blackOverlay.drawSprite(gl,
                        0.0f,0.0f,
                        introAlpha,
                        introAlpha,
                        introAlpha,
                        introAlpha,
                        7.2f,
                        12.0f
                        );
                   }
             
                // Going to menu 1 with needsRefresh and musicStartPending set lets the menu release the
                // logo texture and start the music on its first frame.
                if ((frameTime - introFadeStart)>this.introDelayMs){
// -------------------   End animation -----------------------------//
                   
                   fadeAlpha = 0.0f;
                   this.musicStartPending = true;
                   this.menuState = 1;
                   this.needsRefresh = true;
                   
                }
             }
   
            break;
         }
// -------------------   Draw loop end -----------------------------//

          if (this.debugMode&&(menuState!=711)&&(menuState!=0)){
             this.bannerSprite.drawSprite(gl,0.0f,
                   1088.0f,
                   1.0f, 1.0f, 1.0f, 1.0f, 1.125f, 1.125f);
          }
             
// -------------------   Draw debug info over -----------------------------//
          
          for (int i=0; i<10; i++){
             if (!(messages[i]==""))
                this.fontRenderer.drawText(gl, messages[i], 15, 100+i*lineHeight);
          }
          
// -------------------   Draw debug info ends -----------------------------//

	   } catch (Exception e){
	         e.printStackTrace();
	   }
   }

   @Override
   public final void onSurfaceChanged(GL10 gl, int width, int height) {
      // A zero height is changed to 1 for the viewport. The projection is the same design-space
      // orthographic one that onDrawFrame also sets every frame.
      gl.glViewport(0, 0, width, (height == 0) ? 1 : height);

      gl.glMatrixMode(GL10.GL_PROJECTION);
      gl.glLoadIdentity();
      
      gl.glOrthof(0f, designWidth , designHeight, 0f, -1f, 1f);
     
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadIdentity();
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      try {
         // Runs on the UI thread, apart from the render thread. It only sets the state, flags and
         // timer stamps that the next onDrawFrame reads, and any exception is printed with the
         // event still consumed.
         final int action = event.getAction();

         switch (action & MotionEvent.ACTION_MASK) {
         case MotionEvent.ACTION_DOWN: {

            final float x = event.getX();
            final float y = event.getY();
            // Maps view pixels into design units. For example, x = 540 on a 1080-wide view gives
            // 720 * 540 / 1080 = 360.
            this.touchX = designWidth * x / this.getWidth();
            this.touchY = designHeight * y / this.getHeight();

            // Save the ID of this pointer
            this.activePointerId = event.getPointerId(0);
            
            if (inputBlocked==false){
            
            switch (menuState){
            case 1: 
            case 102:
                           // Uses the same hiding rules as the menu drawing. Only the first
                           // allowed button under the finger is marked pressed, and the click
                           // sound plays on that press.
                           for (int i=0; i<menuAssets.buttons.count; i++){
                              boolean allowed = true;
                              
                              // Set disabled buttons
                              if (menuState==102){
                                 if ((i==0)||(i==1)||(i==10))        allowed = false;
                              } else {
                                 if ((i==2)||(i==3)||(i==4)||(i==11))   allowed = false;
                              }
                              if ((!this.soundEnabled)&&(i==5))   allowed = false;
                              if ((this.soundEnabled)&&(i==6))    allowed = false;
                              
                              if (allowed){
                                    if (
                                       (this.touchX>this.menuAssets.buttons.rects[i][0])
                                       &&(this.touchY>this.menuAssets.buttons.rects[i][1])
                                       &&(this.touchX<this.menuAssets.buttons.rects[i][0]+this.menuAssets.buttons.rects[i][2])
                                       &&(this.touchY<this.menuAssets.buttons.rects[i][1]+this.menuAssets.buttons.rects[i][3])
                                    ){
                                             menuAssets.buttons.pressed[i] = true;
                                             if (this.soundEnabled) {
                                                try{
                                          SoundPlayer.play(1, 1.0f);}
                                          catch(Exception e){
                                             e.printStackTrace();
                                          }
                                       } 
                                       break;
                                    }
                              }
                           }
            break;

            case 2:
                           // Answers can be picked only once the question is fully shown
                           if ((this.selectedAnswer<0)&&(this.answerStartTime==0)&&(this.questionStartTime==0)){
                           // Both timers go back to 0 only in onDrawFrame. answerStartTime resets
                           // when the answer sequence ends and at each question load, and
                           // questionStartTime resets when the 2000 ms fade-in ends.
                           for (int i=0; i<4; i++){
                                 if (
                                    (this.touchX>menuAssets.tileCoords[i][0])
                                    &&(this.touchY>menuAssets.tileCoords[i][1])
                                    &&(this.touchX<menuAssets.tileCoords[i][0]+this.menuAssets.tileSize[0])
                                    &&(this.touchY<menuAssets.tileCoords[i][1]+this.menuAssets.tileSize[1])
                                 ){
                                    menuAssets.tilePressed[i]           = true;
                                    break;
                                 }
                           }
                           }
            break;
            
            case 101:
            case 201:
               // The quit button is tested first. Only a touch outside it can mark cancel as
               // pressed.
               if (
                   (this.touchX>menuAssets.quitButtonRect[0])
                   &&(this.touchY>menuAssets.quitButtonRect[1])
                   &&(this.touchX<menuAssets.quitButtonRect[0]+menuAssets.quitButtonRect[2])
                   &&(this.touchY<menuAssets.quitButtonRect[1]+menuAssets.quitButtonRect[3])
               ){
                  this.menuAssets.quitPressed = true; 
                  if (this.soundEnabled) {
                                SoundPlayer.play(1, 1.0f);
                  } 
               } else if (
                     (this.touchX>menuAssets.cancelButtonRect[0])
                     &&(this.touchY>menuAssets.cancelButtonRect[1])
                     &&(this.touchX<menuAssets.cancelButtonRect[0]+menuAssets.cancelButtonRect[2])
                     &&(this.touchY<menuAssets.cancelButtonRect[1]+menuAssets.cancelButtonRect[3])
               ){
                  this.menuAssets.cancelPressed = true;
                  if (this.soundEnabled) {
                                SoundPlayer.play(1, 1.0f);
                  } 
               }
            break;
            }
            }
            this.lastTouchX = x;
            this.lastTouchY = y;
            break;
         }
         case MotionEvent.ACTION_MOVE: {

            // Follows the pointer recorded on touch down. Moving off a pressed button, tile or
            // dialog button clears its flag, so lifting the finger there does nothing.
            final int pointerIndex = event.findPointerIndex(activePointerId);
            final float x = event.getX(pointerIndex);
            final float y = event.getY(pointerIndex);

            this.touchX = designWidth * x / this.getWidth();
            this.touchY = designHeight * y / this.getHeight();
            
            if (inputBlocked==false){
            
            switch (menuState){
            case 1: 
            case 102:
               for (int i=0; i<menuAssets.buttons.count; i++){
                  if (
                           menuAssets.buttons.pressed[i]
                           &&((this.touchX<=this.menuAssets.buttons.rects[i][0])
                           ||(this.touchY<=this.menuAssets.buttons.rects[i][1])
                           ||(this.touchX>=this.menuAssets.buttons.rects[i][0]+this.menuAssets.buttons.rects[i][2])
                           ||(this.touchY>=this.menuAssets.buttons.rects[i][1]+this.menuAssets.buttons.rects[i][3]))
                        ){
                                   menuAssets.buttons.pressed[i] = false;
                              }
               }
            break;

            case 2:
                     for (int i=0; i<4; i++){
                        if (menuAssets.tilePressed[i]){
                           if (
                                  (this.touchX<this.menuAssets.tileCoords[i][0])
                                 ||(this.touchY<this.menuAssets.tileCoords[i][1])
                                 ||(this.touchX>this.menuAssets.tileCoords[i][0]+this.menuAssets.tileSize[0])
                                 ||(this.touchY>this.menuAssets.tileCoords[i][1]+this.menuAssets.tileSize[1])
                              ){
                                 menuAssets.tilePressed[i] = false;
                              }
                        }
                     }
            break;

            case 101:
            case 201:
                  if (this.menuAssets.quitPressed){
                     if (
                           (this.touchX<menuAssets.quitButtonRect[0])
                           ||(this.touchY<menuAssets.quitButtonRect[1])
                           ||(this.touchX>menuAssets.quitButtonRect[0]+menuAssets.quitButtonRect[2])
                           ||(this.touchY>menuAssets.quitButtonRect[1]+menuAssets.quitButtonRect[3])
                     ){
                        this.menuAssets.quitPressed = false; 
                     }
                  }
                  if (this.menuAssets.cancelPressed){
                     if (
                           (this.touchX<menuAssets.cancelButtonRect[0])
                           ||(this.touchY<menuAssets.cancelButtonRect[1])
                           ||(this.touchX>menuAssets.cancelButtonRect[0]+menuAssets.cancelButtonRect[2])
                           ||(this.touchY>menuAssets.cancelButtonRect[1]+menuAssets.cancelButtonRect[3])
                     ){
                        this.menuAssets.cancelPressed = false; 
                     }
                  }
            break;
            }

            }
            this.lastTouchX = x;
            this.lastTouchY = y;
            break;
         }

         case MotionEvent.ACTION_UP: {
            final int pointerIndex = event.findPointerIndex(activePointerId);
            final float x = event.getX(pointerIndex);
            final float y = event.getY(pointerIndex);
            this.touchX = designWidth * x / this.getWidth();
            this.touchY = designHeight * y / this.getHeight();

            // The pointer id is cleared once this event's position has been read, so later move
            // events would need a fresh touch down.
            this.activePointerId = -1;

            
            if (inputBlocked==false){
            try {
            switch (menuState){
            case 1: 
            case 102:
               for (int i=0; i<menuAssets.buttons.count; i++){
                  // A button acts only if it was pressed on touch down and the finger is still
                  // inside it on release. At most one button acts per release.
                  if (
                              menuAssets.buttons.pressed[i]
                              &&(this.touchX>this.menuAssets.buttons.rects[i][0])
                              &&(this.touchY>this.menuAssets.buttons.rects[i][1])
                              &&(this.touchX<this.menuAssets.buttons.rects[i][0]+this.menuAssets.buttons.rects[i][2])
                              &&(this.touchY<this.menuAssets.buttons.rects[i][1]+this.menuAssets.buttons.rects[i][3])
                        ){
                     switch(i) {
                     default:
                     break;
                     
                     // Resumes the campaign from the saved index, score, streaks and correct
                     // count. A saved index equal to the pool size, 100, starts again at 0.
                     case 0:
                     this.gameMode = 0;
                           int startingIndex = this.prefs[0].getInt("Campaign_Index", 0);
                           if (startingIndex==quizData.poolSize){
                              startingIndex=0;
                           }
                           quizData.position = startingIndex;
                           this.needsQuestionLoad=true;
                           this.score = this.prefs[0].getInt("Campaign_Score", 0);
                           this.streak = this.prefs[0].getInt("Campaign_Streak", 0);
                           this.longestStreak = this.prefs[0].getInt("Campaign_Longest_Streak", 0);
                           // The question counter starts at the resumed index. The question load
                           // adds one, so resuming at 40 shows 41 on the first question.
                           totalQuestions = startingIndex;
                           answerLocked = false;
                           this.correctAnswers = this.prefs[0].getInt("Campaign_Correct", 0);
                           this.answerSoundPending = false;
                           this.victorySoundPending = true;
                           
                        menuState = 2;
                        this.needsRefresh = true;
                     break;
                     
                     // Opens the mode submenu, which swaps the visible buttons: 2, 3, 4 and 11
                     // appear and 0, 1 and 10 hide.
                     case 1:
                           menuState = 102;
                     break;
                     
                     // Mode 1: 10 random cars, with score, streaks and counters starting at 0.
                     // This case and the next two differ only in how many cars are picked and the
                     // mode number.
                     case 2:
                        quizData.pickRandomIds(10);
                     this.gameMode = 1;
                     quizData.position = 0;
                     this.needsQuestionLoad=true;
                     this.score = 0;
                     this.streak = 0;
                     this.longestStreak = 0;
                           totalQuestions = 0;
                           correctAnswers = 0;
                           answerLocked = false;
                           this.answerSoundPending = false;
                           this.victorySoundPending = true;
                           
                        menuState = 2;
                        this.needsRefresh = true;
                     break;
                     
                     case 3:
                           quizData.pickRandomIds(25);
                           this.needsQuestionLoad=true;
                           quizData.position = 0;
                           this.gameMode = 2;
                           this.score = 0;
                           this.streak = 0;
                           this.longestStreak = 0;
                           totalQuestions = 0;
                           correctAnswers = 0;
                           answerLocked = false;
                           this.answerSoundPending = false;
                           this.victorySoundPending = true;
                        
                        menuState = 2;
                        this.needsRefresh = true;
                     break;
                     
                     // Mode 3 picks an order over the whole pool and repicks it when that runs
                     // out. The round ends only through the quit dialog.
                     case 4:
                           quizData.pickRandomIds(quizData.poolSize);
                     quizData.position = 0;
                     this.needsQuestionLoad=true;
                     this.gameMode = 3;
                     this.score = 0;
                     this.streak = 0;
                     this.longestStreak = 0;
                           totalQuestions = 0;
                           correctAnswers = 0;
                           answerLocked = false;
                           this.answerSoundPending = false;
                           this.victorySoundPending = true;
                        
                        menuState = 2;
                        this.needsRefresh = true;
                     break;
                     
                     // Buttons 5 and 6 are the two faces of one toggle, only one of them visible
                     // at a time. Music follows sound: on, with volume above 0, starts or resumes
                     // the track; otherwise it is stopped. Both choices are saved.
                     case 5:
                     case 6:
                           
                        if (this.soundEnabled){
                           this.soundEnabled = false;
                        }else {
                           this.soundEnabled = true;
                        }
                        // Kill sound if sound volume = 0 
                        if ((this.soundEnabled)&&(musicVolume>0)){
                           this.musicEnabled = true;
                           if (!musicPlayer.isPlaying()){
                              playMusic(menuMusicIds[0],true);
                           } else {
                              musicPlayer.setVolume(musicVolume, musicVolume);
                           }
                        } else {
                           this.musicEnabled = false;
                           if (musicPlayer.isPlaying()){
                              musicPlayer.stop();
                           }
                        }
                        this.prefs[0].edit().putBoolean("Sound", this.soundEnabled).commit();
                        this.prefs[0].edit().putBoolean("Music", this.musicEnabled).commit();
                     break;
                     
                     case 7:
                        // Link to fan page in Facebook
                        Intent intentFacebook = new Intent(Intent.ACTION_VIEW);
                        intentFacebook.setData(Uri.parse("http://www.facebook.com/ExampleStudio"));
                        this.context.startActivity(intentFacebook);
                     break;
                     
                     // The screen size is passed so the dialog can size itself. The true flag is
                     // the variant that the back key path passes as false.
                     case 8:
                           AppRater.showDialog(context,true,(int) this.screenWidthPx,(int) this.screenHeightPx);
                     break;
                     
                     // Starts sign-in only when not connected. signInAction 2 makes
                     // onSignInSucceeded open a leaderboard afterwards.
                     case 9:
                           Log.i("Google Play Services","gameHelper is NOT Connected. Login required.");
                           if (!this.gameHelper.getApiClient().isConnected()){
                              try {
                                       this.signInAction = 2;   // Set to process leaderboard after signin
                                    this.gameHelper.beginUserInitiatedSignIn();   // Sign in
                              } catch(Exception e){
                                    e.printStackTrace();
                              }
                           }
                     break;
                     
                     // On the main menu this opens the campaign board, and on the submenu the
                     // other board. When not connected, it signs in first and onSignInSucceeded
                     // opens the board with the same choice.
                     case 10:
                     case 11:
                           String leaderBoard = "";
                           if (menuState == 1) {
                                 leaderBoard = "CAMPAIGN_LEADERBOARD_ID";
                              } else {
                                    leaderBoard = "TIME_ATTACK_LEADERBOARD_ID";
                               }
                           if (this.gameHelper.getApiClient().isConnected()){
                                    Log.i("Google Play Services","gameHelper is Connected.");
                                    try{
                                          ((Activity) this.context).startActivityForResult(
                                                Games.Leaderboards.getLeaderboardIntent(this.gameHelper.getApiClient(), leaderBoard),
                                                9001);
                              } catch(Exception e){
                                    e.printStackTrace();
                                 }
                           } else {
                                 Log.i("Google Play Services","gameHelper is NOT Connected. Login required.");
                                 try {
                                          this.signInAction = 2;   // Set to process leaderboard after signin
                                       this.gameHelper.beginUserInitiatedSignIn();   // Sign in
                                 } catch(Exception e){
                                       e.printStackTrace();
                                 }
                              }
                     break;
                     }
                     break;
                  }
               }
                  // Clears every pressed flag after a release, including buttons that were never
                  // acted on.
                  for (int j=0; j<menuAssets.buttons.count; j++){
                     menuAssets.buttons.pressed[j] = false;
                  }
            break;
            case 2:
               for (int i=0; i<4; i++){
                  if (
                           (answerLocked!=true)
                           &&(menuAssets.tilePressed[i])
                           &&(this.touchX>menuAssets.tileCoords[i][0])
                           &&(this.touchY>menuAssets.tileCoords[i][1])
                           &&(this.touchX<menuAssets.tileCoords[i][0]+this.menuAssets.tileSize[0])
                           &&(this.touchY<menuAssets.tileCoords[i][1]+this.menuAssets.tileSize[1])
                        ){
                     answerLocked = true;
                           this.selectedAnswer = i;
                           this.scoreAwardPending = true;
                           
                           // Scoring, sounds and highlights all go by lastAnswerCorrect and
                           // answerStartTime, which the quiz frame reads on the frames that
                           // follow.
                           if (quizData.correctIndex==this.selectedAnswer){
                              this.lastAnswerCorrect = true;
                           } else {
                              this.lastAnswerCorrect = false;
                           }
                           this.answerStartTime = this.frameTime;

                           if (soundEnabled) {
                         SoundPlayer.play(3, 1.0f);
                           }
                           this.answerSoundPending = true;
                           menuAssets.tilePressed[i] = false;
                           break;
                        }
                        // Every tile scanned loses its flag, the chosen one too, so no flag is
                        // left over for the next question.
                        menuAssets.tilePressed[i] = false;
                     }
            break;
            
            case 101:
            case 201:
                  if (this.menuAssets.quitPressed){
                     if (
                           (this.touchX>menuAssets.quitButtonRect[0])
                           &&(this.touchY>menuAssets.quitButtonRect[1])
                           &&(this.touchX<menuAssets.quitButtonRect[0]+menuAssets.quitButtonRect[2])
                           &&(this.touchY<menuAssets.quitButtonRect[1]+menuAssets.quitButtonRect[3])
                     ){
                           showingDialog = false;
                           
                        // Quit from the main menu finishes the Activity. Quit from the quiz
                        // depends on the mode: mode 3 submits its score and shows the end screen,
                        // campaign returns to the menu with the ad counter step, and other modes
                        // return to the mode submenu.
                        if (menuState==101){
                           menuState = 1;
                           ((Activity) this.getContext()).finish();
                        } else {
                           if (this.gameMode==3){
                              if (gamesAvailable==true){
                                 if (this.gameHelper.getApiClient().isConnected()){
                                    Games.Leaderboards.submitScore(
                                             this.gameHelper.getApiClient()
                                             ,"TIME_ATTACK_LEADERBOARD_ID"
                                             ,score
                                     );
                                 }
                              }
                              menuState = 202;
                           } else 
                           if (this.gameMode==0){
                                 menuState = 1;
                                 if (!this.purchased){
                                    this.needsAdReset = false;
                                    if (this.adCounter==0){
                                       this.handler.sendEmptyMessage(5);
                                    }
                                    this.adCounter++;
                                    if (this.adCounter>0){
                                       this.adCounter=0;
                                    }
                                    this.prefs[0].edit().putInt("LB_AD", this.adCounter).commit();
                                 }
                              this.needsRefresh = true;
                           } else {
                                 menuState = 102;
                                 this.needsRefresh = true;
                           }
                        }
                     }
                     // Both dialog flags are cleared on any release, so a press that slid off its
                     // button is dropped.
                     this.menuAssets.quitPressed = false; 
                  } else if (this.menuAssets.cancelPressed){
                     if (
                           (this.touchX>menuAssets.cancelButtonRect[0])
                           &&(this.touchY>menuAssets.cancelButtonRect[1])
                           &&(this.touchX<menuAssets.cancelButtonRect[0]+menuAssets.cancelButtonRect[2])
                           &&(this.touchY<menuAssets.cancelButtonRect[1]+menuAssets.cancelButtonRect[3])
                     ){
                           showingDialog = false;
               
                        if (menuState==101){
                           menuState = 1;
                        } else {
                           menuState = 2;
                        }
                     }
                     this.menuAssets.cancelPressed = false; 
                  }
            break;   
            
            // Any tap on the end screen returns to the main menu and reloads its background.
            case 202:
             
                  this.showingDialog = false;
               this.menuState = 1;
               this.needsRefresh = true;
            break;
            }
         
                  // Only active in debug mode. A release inside the bottom band, below y 1090,
                  // opens the developer's store page.
                  if ((this.debugMode)&&(menuState!=711)&&(menuState!=0)){
                  if ( 
                        (this.touchX>0.0f)
                        &&(this.touchY>1090.0f)
                        &&(this.touchX<designWidth)
                        &&(this.touchY<designHeight)
                        ){
                     Intent viewIntent =
                             new Intent("android.intent.action.VIEW",
                             Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                        this.context.startActivity(viewIntent);
                  }
                  }
                  
            } catch(Exception e){
                  e.printStackTrace();
               }
            }
           
            this.lastTouchX = x;
            this.lastTouchY = y;
            break;
         }
         
         case MotionEvent.ACTION_POINTER_DOWN: {
            // The index of the pointer that changed is packed into the action bits and pulled out
            // with the platform mask and shift.
            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = event.getPointerId(pointerIndex);
            event.getX(pointerId);
            event.getY(pointerId);
            // Continues with the shared pointer handling below
         }
         
         case MotionEvent.ACTION_POINTER_UP: {
            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = event.getPointerId(pointerIndex);

            if (pointerId == this.activePointerId) {
               // Active pointer has gone up. Choose a new active pointer and adjust accordingly.
               final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
               this.lastTouchX = event.getX(newPointerIndex);
               this.lastTouchY = event.getY(newPointerIndex);
               this.activePointerId = event.getPointerId(newPointerIndex);
            }
            
            event.getX(pointerId);
            event.getY(pointerId);
            
            break;
         }
         }   // switch_event.end

      } catch (Exception e){
            e.printStackTrace();
      }
      // Every event is reported as handled, so the view keeps receiving the move and up events of
      // each gesture.
      return true;
   }
   
   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      
   // Menu variables
   boolean processed = true;
      
    // The back key steps the state machine backward. From the menu or quiz it opens the quit
    // dialog. From a dialog or the submenu it returns to the screen beneath. From the end screen
    // it returns to the menu with a refresh. Home is swallowed and other keys go to the base
    // class.
    switch(keyCode) {
       default:
       processed = super.onKeyDown(keyCode, event);
       break;
       
       case KeyEvent.KEYCODE_HOME :
       break;
       
       case KeyEvent.KEYCODE_BACK:
Log.i("Car Quiz","KEYCODE BACK, MENU: "+Integer.toString(menuState));
          switch(menuState){
          default:
          break;
          
          // Both branches open the quit dialog. The "apprater" preference only decides whether the
          // more-games dialog is shown on top of it.
          case 1:
                if (this.soundEnabled) {
                   SoundPlayer.play(1, 1.0f);
                } 
                // Show the more games dialog unless the user chose not to see it again
                SharedPreferences prefsCheck = this.context.getSharedPreferences(
                      "apprater", 0);    
                if (!prefsCheck.getBoolean("dontshowagain_moregames", false)) {
                   Log.i("Tamago","Show more games dialog");
                      AppRater.showDialog(this.context,
                            false,
                            (int) this.screenWidthPx
                            ,(int) this.screenHeightPx
                      );   
                      this.showingDialog = true;
                      menuState = 101; 
                } else { 
                   Log.i("Tamago","Openglrenderer returning false"); 
                   this.showingDialog = true;
                   menuState = 101;
                }
                   
          break;
          
          case 2:
             if (this.soundEnabled) {
                SoundPlayer.play(1, 1.0f);
             } 
             this.showingDialog = true;
             menuState = 201;
          break;
          
          case 101:
             if (this.soundEnabled) {
                SoundPlayer.play(1, 1.0f);
             }   
             this.showingDialog = false;
             menuState = 1;
          break;
          
          case 102:
             if (this.soundEnabled) {
                SoundPlayer.play(1, 1.0f);
             }   
             this.showingDialog = false;
             menuState = 1;
          break;
          
          case 201:
             if (this.soundEnabled) {
                SoundPlayer.play(1, 1.0f);
             }
             this.showingDialog = false;
             menuState = 2;
          break;
          
          case 202:
             if (this.soundEnabled) {
                SoundPlayer.play(1, 1.0f);
             }
             this.showingDialog = false;
             menuState = 1;
             this.needsRefresh = true;
          break;
          
          }
       break;
       
   }
   
   return processed;
   }   
   
   @Override
   public final void onPause() {
      super.onPause();
      // All known states do the same: mark paused so frameTime freezes, note the time in the
      // layout, and pause the music if it is playing.
      switch(menuState){
      default:
      break;
      
      case 0:
      case 1:
      case 2:
      case 101:
      case 102:
      case 201:
      case 202:
      case 711:
         this.paused = true;
         this.menuAssets.lastTouchTime = System.nanoTime()/1000000;
         if (musicEnabled&&musicPlayer.isPlaying()){
            musicPlayer.pause();
         }
      break;
      }
      System.gc();
   }
   
   @Override
   public final void onResume() {
      // Focus and touch mode are requested again so key and touch events reach the view after
      // resume. The online flag is also refreshed.
      requestFocus();
      setFocusableInTouchMode(true);

      this.isOnline = isNetworkAvailable(this.context);
      
      switch(menuState){
      default:
      break;
      
      case 0:
      case 1:
      case 2:
      case 101:
      case 102:
      case 201:
      case 202:
      case 711:
         this.paused = false;
         // reset frames to render queue (by setting the timer)
         this.nextFrameTime = System.nanoTime()/1000000;
         // Resumes the paused track only when music is on and the player is not already playing.
         if (this.musicEnabled&&!this.musicPlayer.isPlaying()){
            this.musicPlayer.start();
         }
      break;
      }
      // The base class resumes the render thread only after the paused flag and timers are reset,
      // so the first frame after resume sees the fresh stamps.
      super.onResume();
   }
   
   public final void releaseMusic(){
      // Afterwards the player cannot be used, so any later playMusic or pause call would fail.
      // This belongs at the end of the view's life.
      this.musicPlayer.release();
      System.gc();
   }
   
//------------------------------------------------
//     Google Play Services sign-in callbacks
//----------------------------------------------- 
@Override
public final void onSignInSucceeded() {
   // signInAction decides what opens after sign-in: 1 opens achievements and 2 opens a
   // leaderboard. The action is always cleared afterwards, so one sign-in triggers at most one
   // screen.
   Log.i("Google Play Services", "Sign in Succeeded.");
   signedIn = true;         // Mark signed in
   // Process actions that were waiting for signin
   if (this.signInAction==1){
      try{
         ((Activity) this.context).startActivityForResult(
               Games.Achievements.getAchievementsIntent(this.gameHelper.getApiClient()),
               9001);
      } catch(Exception e){
         e.printStackTrace();
      }
   }
   if (this.signInAction==2){
      String leaderBoard = "";
      // Chooses the board as the leaderboard button does, from menuState at the time the callback
      // runs.
      if (menuState==1) {
            leaderBoard = "CAMPAIGN_LEADERBOARD_ID";
         } else {
               leaderBoard = "TIME_ATTACK_LEADERBOARD_ID";
          }
               try{
                     ((Activity) this.context).startActivityForResult(
                           Games.Leaderboards.getLeaderboardIntent(this.gameHelper.getApiClient(), leaderBoard),
                           9001);
         } catch(Exception e){
               e.printStackTrace();
            }
         } 
   this.signInAction = 0;
}
@Override
public final void onSignInFailed() {
   Log.i("Google Play Services", "Sign in Failed.");
   // The pending action is dropped, so a later sign-in from another source does not open a screen.
   signedIn = false;
   this.signInAction = 0;      // Clear signin action to avoid unintended consequences
}
//------------------------------------------------
//     Google Play Services sign-in callbacks end
//-----------------------------------------------  
}
