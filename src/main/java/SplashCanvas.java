/*
 * A full-screen splash that loads title.jpg once in the constructor, then paints a black
 * background, a short coloured caption at the top-left and the image centred.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas
{
     private Image splashImage;
     private int width;
     private int height;

     public SplashCanvas()
     {
            try
            {
                splashImage = Image.createImage("/title.jpg");
                
            }
            catch (IOException exception)
            {
                
            }

            // Full-screen mode is set before reading the size so that width and height cover the
            // whole display.
            setFullScreenMode(true);

            width = getWidth();
            height = getHeight();
     }

     public final void paint(Graphics g)
     {
         g.setColor(0,0,0);
         g.fillRect(0,0,width,height);
         g.setColor( 180, 110, 255 );
         g.drawString( "Jane", 0, 0, 0 );
         // Centring example: a width of 240 and an image 100 wide give x = 120 - 50 = 70.
         g.drawImage( splashImage, (width/2) - splashImage.getWidth()/2, (height/2) - splashImage.getHeight()/2, 0 );
     }

}
