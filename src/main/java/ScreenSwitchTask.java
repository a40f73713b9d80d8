/*
 * A TimerTask that calls back into a DictionaryCanvas when it fires, either scrolling its message
 * or running its search.
 */
import java.util.TimerTask;

final class ScreenSwitchTask extends TimerTask
{
    private DictionaryCanvas owner;
    // true: scroll the message, false: run the search
    private boolean scrollMessage;

    public ScreenSwitchTask( DictionaryCanvas parent,
            boolean scrollMessage)
    {
            owner = parent;
            this.scrollMessage = scrollMessage;
    }


    public final void run()
    {
        // The flag is fixed at construction, so each scheduled instance always does the same
        // action.
        if(scrollMessage)
            owner.scrollMessage();
        else
            owner.search();
    }


}
