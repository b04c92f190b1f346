/*
 * Receives the game-action codes that GameScreen gets from getGameAction for each key event.
 */
package unnamed;

public interface KeyHandler
{
    public void onKeyPressed(int key);

    public void onKeyReleased(int key);

    public void onKeyRepeated(int key);
}
