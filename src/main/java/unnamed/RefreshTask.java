/*
 * Timer task whose every run calls update on the MainScreen it was given.
 */
package unnamed;

import java.util.TimerTask;

public class RefreshTask extends TimerTask
{
    private MainScreen table;

    public RefreshTask( MainScreen table )
    {
        this.table = table;
    }
    
    public void run()
    {
        table.update();  
    }

}
