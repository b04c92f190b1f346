/*
 * Game canvas that owns a 176x220 off-screen buffer, the play and back commands and the current
 * KeyHandler. Game, MenuController, InstructionsScreen and MainScreen draw into the buffer's
 * Graphics, and paint only copies the buffer out. Raw key codes become game actions and go to
 * whichever handler setKeyHandler installed last. commandAction decides what each command means
 * from that same handler. The constructor must run before initGame, which loads texts and builds
 * the screens.
 */
package unnamed;

import com.sonyericsson.app.game.aceofspades.AOSMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements CommandListener
{
    public MainScreen     table;
    public ScoreUploader  uploader;

    private Game          game;
    private AOSMidlet       midlet;
    private Display       display;
    private Graphics      gr;
    private Image         buffer;
    private boolean       firstRun;
    private boolean       imagesLoaded;

    private Command       playCommand;
    private Command       backCommand;

    private KeyHandler    keyHandler;
    private MenuController      dealScreen;
    private HelpScreen    helpScreen;
    private InstructionsScreen instructionsScreen;

    public GameScreen( AOSMidlet midlet, Display display )
    {
        // false keeps normal key events, so keyPressed and the other key overrides receive every
        // key.
        super( false );
        this.midlet = midlet;
        this.display = display;
        buffer = Image.createImage( 176, 220 );
        gr = buffer.getGraphics();
        game = new Game( this, gr );
        // Saved data is read here, before initGame, so initGame can ask game whether a saved game
        // exists.
        game.loadSave();
        uploader = new ScoreUploader( this );
    }

    public void initGame()
    {
        // A failure during loading is passed on, so startApp fails and the phone reports it.
        try
        {
            /*
             * Images
             */
            Images.loadSplash();            
            /*
             * Settings
             */
            AppStorage.loadLanguages();
            /*
             * Deal Screen
             */
            dealScreen = new MenuController( this, gr );
            // On the first run the language list opens first, without the play command.
            firstRun = dealScreen.load();
            dealScreen.setActive( game.hasSavedGame() );

            /*
             * Strings
             */
            AppStorage.loadTexts();

            // Commands are built only after loadTexts, since their labels come from
            // AppStorage.strings; the play command uses the BACK type and the back command SCREEN.
            playCommand = new Command( AppStorage.strings[36], Command.BACK, 1 );
            backCommand = new Command( AppStorage.strings[46], Command.SCREEN, 1 );
            addCommand( backCommand );
            if( !firstRun )
                addCommand( playCommand );
            /*
             * Help Screen
             */
            helpScreen = new HelpScreen( this );
            /*
             * Instructions Screen
             */            
            instructionsScreen = new InstructionsScreen( this, gr); 
            /*
             * Set current key handler
             */
            setKeyHandler( dealScreen );
            setCommandListener( this );
            /*
             * Table
             */
            table = new MainScreen( this, gr );
            table.loadData();
            /*
             * Refresh Deal screen.
             */            
            dealScreen.refresh(); 
        }
        catch( Exception e )
        {
            throw new RuntimeException( e.toString() );
        }
    }

    public void paint( Graphics g )
    {        
        // Drawing goes to the buffer image through gr; paint only shows it.
        g.drawImage( buffer, 0, 0, Graphics.TOP | Graphics.LEFT );
    }

    public void keyPressed( int keyCode )
    {
        // MicroEmulator hands the left soft key (-6) to a full-screen canvas as a key, not as the
        // command the phone shows on it.
        if( keyCode == -6 )
        {
            commandAction( playCommand, this );
            return;
        }
        // getGameAction turns device key codes into Canvas.UP, FIRE and the like, which every
        // KeyHandler switches on. keyHandler must be set, as initGame does, before keys arrive.
        keyHandler.onKeyPressed( getGameAction( keyCode ) );
    }

    public void keyReleased( int keyCode )
    {        
        keyHandler.onKeyReleased( getGameAction( keyCode ) );
    }

    public void keyRepeated( int keyCode )
    {
        keyHandler.onKeyRepeated( getGameAction( keyCode ) );
    }

    public void setScreen( Displayable d )
    {
        display.setCurrent( d );
    }

    /*
     * 0: deal screen, 1: table, 2: help.
     */
    public void handleMenuCommand( int action )
    {
        switch( action )
        {            
            case 0:

                // Back is added again here because case 1, case 2 and startGameplay remove it.
                addCommand( backCommand );
                setKeyHandler( dealScreen );
                setFullScreenMode( false );
                dealScreen.refresh();
                break;

            case 1:

                removeCommand( backCommand );
                setPlayCommandVisible( false );
                setKeyHandler( table );
                table.startEntry();
                table.repaint();
                break;

            case 2:

                removeCommand( backCommand );
                helpScreen.show();
                break;

        }
        repaintScreen();
    }
  
    public void endGame()
    {              
        setPlayCommandVisible( true );
        setFullScreenMode( false );
        
        // The score goes to the table before saveGame(false) runs and the deal screen is made
        // inactive; the table is then shown through case 1.
        table.insertScore(game.getCredits());

        game.saveGame( false );
        dealScreen.setActive( false );

        handleMenuCommand( 1 );
    }

    public void showDealScreen()
    {
        setFullScreenMode( false );
        dealScreen.setActive( true );
        // Unlike endGame, this path saves with true and marks the deal screen active.
        game.saveGame( true );        
        handleMenuCommand( 0 );
        dealScreen.refresh();        
        setPlayCommandVisible( true );        
    }

    public void saveAll()
    {       
        game.saveGame( true );
        dealScreen.save();
        table.saveData();
    }

    public void exitGame()
    {
        try
        {           
            // If destroyApp throws, notifyDestroyed is skipped and the exception is dropped.
            midlet.destroyApp( true );
            midlet.notifyDestroyed();
        }
        catch( Exception e )
        {
        }
    }
    
    public void commandAction( Command c, Displayable d )
    {
        if( c == playCommand )
        {           
            // The play command's meaning depends on the current handler. From an ActionPanel it
            // opens the instructions with back shown. On the deal screen it runs update and exits
            // the app when that returns false. On the help screen it returns to the deal screen.
            if( keyHandler instanceof ActionPanel )
            {                               
                setPlayCommandVisible( false );
                setFullScreenMode( false );
                addCommand( backCommand );
                setKeyHandler( instructionsScreen );
                instructionsScreen.repaint();                
            }
            else if( keyHandler == dealScreen )
            {
                if( !dealScreen.update() )
                    exitGame();
            }
            else if( keyHandler == helpScreen )
            {
                handleMenuCommand( 0 );
            }
            
        }
        else if( c == backCommand && (keyHandler == dealScreen || keyHandler == instructionsScreen) )
        {
            // Back on the deal or instructions screen is handled as a FIRE press on that handler.
            keyHandler.onKeyPressed( Canvas.FIRE );
        }
    }

    /*
     * Start game.
     */  
    public void startGameplay( boolean deal )
    {        
        // imagesLoaded stops later rounds from reloading the gameplay images, while MIDI is still
        // loaded on every start.
        if( !imagesLoaded ) // Gameplay images are loaded only once.
        {
            /*
             * Images - load gameplay data
             */
            Images.loadImages();
            
            imagesLoaded = true;
        }

        setFullScreenMode( true );

        AppStorage.loadMidi();
        removeCommand( backCommand );
        dealScreen.setActive( false );
        game.startRound( deal );
    }

    public void releaseResources()
    {
        // This leaves game null, so no method that reaches game may run after it.
        dealScreen = null;
        helpScreen = null;
        instructionsScreen = null;

        playCommand = null;
        backCommand = null;
        game.releaseScreens();
        game = null;
        Images.releaseImages();
        AppStorage.releaseResources();
    }

    public void setKeyHandler( KeyHandler handler )
    {
        keyHandler = handler;
    }

    public void resetCommands()
    {        
        // Old commands are removed only if they exist. New ones are built after loadTexts, so
        // their labels follow the current texts, and both are added, unlike initGame on a first
        // run.
        if( playCommand != null )
        {
            removeCommand( playCommand );
            removeCommand( backCommand );
        }

        AppStorage.loadTexts();

        playCommand = new Command( AppStorage.strings[36], Command.BACK, 1 );
        backCommand = new Command( AppStorage.strings[46], Command.SCREEN, 1 );
        addCommand( playCommand );
        addCommand( backCommand );
    }

    /*
     * Hide/Show play command
     */
    public void setPlayCommandVisible( boolean visible )
    {
        if( visible )
            addCommand( playCommand );
        else
            removeCommand( playCommand );
    }

    private void repaintScreen()
    {
        paint( gr );
    }

    public void vibrate( int duration )
    {
        // Vibration happens only when AppStorage.vibrationMode is 0.
        if( AppStorage.vibrationMode == 0 )
            display.vibrate( duration );
    }
}
