/*
 * Runs the application's screen flow: startApp shows a splash, and a background thread switches to
 * the menu after about two seconds. The menu then hands off to either the dictionary or a help
 * section. Only the screen on display stays referenced; the others are nulled and a collection is
 * requested.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class DictionaryMIDlet extends MIDlet
{
        private Display display;
        private SplashCanvas splash;
        private DictionaryCanvas dictionaryScreen;
        private MenuCanvas menuScreen;
        private DefinitionCanvas definitionScreen;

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


                   // display is assigned in startApp before this thread starts, so showMenuScreen
                   // can use it here.
                   showMenuScreen();
                }
            }.start();
        }


        public void pauseApp()
        {

        }


        public void destroyApp(boolean unconditional)
        {

        }

        public final void showMenuScreen()
        {
            menuScreen = new MenuCanvas(this);
            display.setCurrent(menuScreen);
            // Dropping the other screens lets them be reclaimed; System.gc only requests a
            // collection.
            dictionaryScreen = null;
            definitionScreen = null;
            System.gc();
        }

        // 0 opens the dictionary screen; any other value opens help section (menuItem - 1)
        public final void showDictionaryOrDefinition(int menuItem)
        {
            if(menuItem==0)
            {
                dictionaryScreen = new DictionaryCanvas(this);
                display.setCurrent(dictionaryScreen);
            }
            else
            {
                // For example, menuItem 2 opens help section 1.
                definitionScreen = new DefinitionCanvas(this,menuItem-1);
                display.setCurrent(definitionScreen);
            }

            menuScreen = null;
            System.gc();
        }
}
