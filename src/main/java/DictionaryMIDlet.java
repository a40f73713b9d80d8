import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DictionaryMIDlet extends MIDlet
{
        private Display display;
        private SplashCanvas splash;
        private DictionaryCanvas menuScreen;
        private MenuCanvas searchScreen;
        private DefinitionCanvas resultScreen;

        public void startApp()
        {
            display = Display.getDisplay(this);
            splash = new SplashCanvas();
            display.setCurrent(splash);

            // wait on a thread of its own, so that the phone can draw the splash
            new Thread()
            {
                public void run()
                {
                    try
                    {
                        Thread.sleep(2000);
                    }
                    catch( InterruptedException ie)
                     {}


                   showSearchScreen();
                }
            }.start();
        }


        public void pauseApp()
        {

        }


        public void destroyApp(boolean unconditional)
        {

        }

        public final void showSearchScreen()
        {
            searchScreen = new MenuCanvas(this);
            display.setCurrent(searchScreen);
            menuScreen = null;
            resultScreen = null;
            System.gc();
        }

        // 0 opens the dictionary screen; any other value opens entry (startIndex - 1)
        public final void showMenuOrResult(int startIndex)
        {
            if(startIndex==0)
            {
                menuScreen = new DictionaryCanvas(this);
                display.setCurrent(menuScreen);
            }
            else
            {
                resultScreen = new DefinitionCanvas(this,startIndex-1);
                display.setCurrent(resultScreen);
            }

            searchScreen = null;
            System.gc();
        }
}
