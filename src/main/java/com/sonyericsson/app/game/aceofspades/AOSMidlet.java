/*
 * Bootstraps the game on its first start: it builds a GameScreen, initializes it and makes it the
 * current display. It then fills shared static fields in AppStorage and ScoreUploader from
 * application and system properties, using a fallback when a property is absent. pauseApp only
 * records that a pause happened. destroyApp saves and releases the canvas when one exists.
 */
package com.sonyericsson.app.game.aceofspades;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppStorage;
import unnamed.GameScreen;
import unnamed.ScoreUploader;

public class AOSMidlet extends MIDlet {

    /** Main game canvas */
    private GameScreen canvas;

    /** Whether the app has been paused */
    private boolean paused = false;

    public AOSMidlet() {
    }

    /**
     * Called when MIDlet is started.
     */
    public void startApp() {
        // paused is never cleared, so after any pause a later startApp call leaves the existing
        // canvas and settings untouched.
        if (!paused) {
            canvas = new GameScreen(this, Display.getDisplay(this));
            canvas.initGame();
            Display.getDisplay(this).setCurrent(canvas);

            AppStorage.midletName = getAppProperty("MIDlet-1");
            if (AppStorage.midletName != null) {
                // The MIDlet-1 attribute is a comma-separated list of name, icon and class, and
                // only the first part, the name, is kept.
                AppStorage.midletName = AppStorage.splitString(AppStorage.midletName, ",")[0];
            } else {
                AppStorage.midletName = "AceOfSpades";
            }
            AppStorage.midletVersion = getAppProperty("MIDlet-Version");
            ScoreUploader.userAgent = System.getProperty("microedition.platform");

            try {
                if (ScoreUploader.userAgent != null) {
                    // Keeps the text before the first slash, then drops its first twelve
                    // characters; if that substring call throws, the catch leaves the unshortened
                    // part in platform.
                    AppStorage.platform = AppStorage.splitString(ScoreUploader.userAgent, "/")[0];
                    AppStorage.platform = AppStorage.platform.substring(12);
                }
            } catch (Exception e) {
            }
            if (AppStorage.platform == null) {
                AppStorage.platform = "K700";
            }

            ScoreUploader.url = getAppProperty("UploadURL");
            if (ScoreUploader.url == null) {
                ScoreUploader.url = "http://highscores.example/index.jsp";
            }
        }
    }

    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        paused = true;
    }

    /**
     * Called when MIDlet is destroyed and performs resource cleanup.
     * 
     * @param unconditional
     *            Whether cleanup should be done unconditionally
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // canvas is only set by startApp, so it is null if destroyApp runs before any start.
        if (canvas != null) {
            canvas.saveAll();
            canvas.releaseResources();
        }
    }
}
