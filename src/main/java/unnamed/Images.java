/*
 * Loads the shared bitmaps from JAR resources into static fields. Any load failure is swallowed,
 * leaving the fields not yet assigned as they were. releaseImages drops all three references.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class Images {
    // Separate, directly accessible images
    public static Image backgroundImage;
    public static Image elementsImage;
    public static Image splashImage;

    public Images() {
    }

    public static void loadImages() {
        try {
           backgroundImage = Image.createImage("/game_background.png");
           elementsImage = Image.createImage("/elements.png");
        } catch (Exception e) {}
    }

    public static void loadSplash() {
        try {
           splashImage = Image.createImage("/splash.png");
        } catch (Exception e) {}
    }

    public static void releaseImages() {
        backgroundImage = null;
        elementsImage = null;
        splashImage = null;
    }
}
