/*
 * Shows the help text in a Form and, on its command, returns to the canvas's deal screen. The Form
 * is built once. show rebuilds its title, text and command only when AppStorage.version has
 * changed since the last build.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpScreen implements CommandListener
{
    private Form form;
    private GameScreen canvas;
    private Command okCommand;
    private String title;
    private int version;

    public HelpScreen( GameScreen canvas )
    {
        this.canvas = canvas;
        version = AppStorage.version;
        title = AppStorage.strings[4];
        okCommand = new Command( AppStorage.strings[36], Command.BACK, 1 );
        form = new Form( title );
        form.append( AppStorage.multilineText );
        form.addCommand( okCommand );
        form.setCommandListener( this );
    }

    public void show()
    {
        if( version != AppStorage.version )
        {
            // The old command is removed before a new one is made, so the Form does not end up
            // with two.
            form.removeCommand( okCommand );
            clearForm();

            title = AppStorage.strings[4];
            form.setTitle( title );
            okCommand = new Command( AppStorage.strings[36], Command.BACK, 1 );
            form.append( AppStorage.multilineText );
            form.addCommand( okCommand );
            form.setCommandListener( this );

            version = AppStorage.version;
        }

        canvas.setScreen( form );
    }

    private void clearForm()
    {
        while( form.size() > 0 )
            form.delete( 0 );
    }

    public void commandAction( Command c, Displayable d )
    {
        if( c == okCommand )
        {
            // The canvas is made current again before handleMenuCommand(0) sets up the deal
            // screen.
            canvas.setScreen( canvas );
            canvas.handleMenuCommand( 0 );
        }
    }
}
