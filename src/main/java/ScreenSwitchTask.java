import java.util.TimerTask;

final class ScreenSwitchTask extends TimerTask
{
    private DictionaryCanvas owner;
    // true: scroll the message, false: run the search
    private boolean flag;

    public ScreenSwitchTask( DictionaryCanvas parent,
            boolean switchFlag)
    {
            owner = parent;
            flag = switchFlag;
    }


    public final void run()
    {
        if(flag)
            owner.scrollMessage();
        else
            owner.search();
    }


}
