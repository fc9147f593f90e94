/*
 * Runs the applet in a texualHost and checks its drawing through screen shots, telling text from
 * background by its exact red colour. Each test starts a host with parameters, then polls captures
 * with Ink until the red pixels meet a condition, so motion is proved by later bounds that differ
 * from earlier ones. A few tests read private fields by reflection instead of the screen. The
 * @After method closes the host a test leaves, while the ticker test closes each of its hosts
 * itself before starting the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Test;

// The applet's jobs, seen on the screen as its host shows them; its text is drawn in red (FRGB)
public class texualTest {
   /**
    * Must equal the FRGB value the tests pass, since Ink compares pixels exactly.
    */
   private static final int   RED = 0xFF0000;
   private texualHost         host;

   @After
   public void Close() throws InterruptedException {
      // Null when a test builds no host, and on the first round of the ticker loop.
      if ( host != null ) host.Close();
   }

   //----------------------------------------------------------------------------------------------
   private void Start( String... pairs ) throws Exception {
      host = new texualHost();
      host.Start( pairs );
   }

   //----------------------------------------------------------------------------------------------
   // The bounds of the text when it is drawn as wanted
   //----------------------------------------------------------------------------------------------
   private Rectangle Ink( Predicate<Rectangle> wanted ) throws InterruptedException {
      // Each try takes a new capture and scans it, so a condition that never comes true costs ten
      // seconds before the AssertionError.
      return texualHost.WaitFor( () -> texualHost.Ink( host.Capture(), RED ), ink -> ink != null && wanted.test( ink ) );
   }

   //----------------------------------------------------------------------------------------------
   @Test
   public void TickerDrawsTheFirstLineInItsColoursMovingLeft() throws Exception {
      // A null MOVE is stored as a null value, so getParameter returns null as for an absent name;
      // each of the three rounds must pass the same checks.
      for ( String move : new String[] { "TICKER", null, "SIDEWAYS" } ) {
         // Closes the previous round's host; on the first round host is still null and nothing
         // happens.
         Close();
         Start( "TEXT", "MMMMMMMM|i", "MOVE", move, "FRGB", "FF0000", "BRGB", "0000FF", "FPIT", "20", "SPEED", "2" );

         // Waits for a frame where the text lies wholly inside, clear of the left edge and 20
         // pixels from the right, so its width is not cut off.
         Rectangle   whole = Ink( ink -> ink.x > 0 && ink.x + ink.width < texualHost.WIDTH - 20 );

         // The message names the MOVE value of the failing round.
         assertTrue( move + ": " + whole, whole.width > 40 );
         // Pixel (0,0) of the capture is the applet's top left corner, which shows the BRGB
         // background.
         assertEquals( 0x0000FF, host.Capture().getRGB( 0, 0 ) & 0xFFFFFF );
         // A later frame whose ink starts further left at the same top shows movement to the left
         // along one line.
         assertEquals( whole.y, Ink( ink -> ink.x < whole.x ).y );
      }
   }

   //----------------------------------------------------------------------------------------------
   @Test
   public void TeletypeTypesAtTheBottomThenScrollsUp() throws Exception {
      // A first line of 25 M's is long enough to be seen growing across several captures.
      Start( "TEXT", "MMMMMMMMMMMMMMMMMMMMMMMMM|MM", "MOVE", "TTP", "FRGB", "FF0000", "VGAP", "20" );

      Rectangle   typed = Ink( ink -> true );
      // typed is the first ink seen, more a later and wider one; the same top left corner shows
      // characters added to the right of a fixed start.
      Rectangle   more  = Ink( ink -> ink.width > typed.width );

      // The top of the first typed text lies in the lowest 20 pixels of the 100-pixel height, at y
      // 80 or below.
      assertTrue( typed.toString(), typed.y >= texualHost.HEIGHT - 20 );
      assertEquals( typed.getLocation(), more.getLocation() );
      Ink( ink -> ink.y < typed.y );
   }

   //----------------------------------------------------------------------------------------------
   @Test
   public void MovieDrawsTheLinesCentredVgapApartMovingUp() throws Exception {
      Start( "TEXT", "MMMMMMMMMM|MM", "MOVE", "MOVIE", "FRGB", "FF0000", "VGAP", "30" );

      // Waits for a shot where the red lies wholly inside vertically and is more than 30 pixels
      // tall, so both lines are in view.
      BufferedImage  image = texualHost.WaitFor( host::Capture, shot -> {
                                Rectangle ink = texualHost.Ink( shot, RED );

                                return ink != null && ink.y > 0 && ink.height > 30 && ink.y + ink.height < texualHost.HEIGHT;
                             } );
      Rectangle      both  = texualHost.Ink( image, RED );

      // The five-row strip starts 30 pixels below the top of the ink; red in its first row is
      // taken as the second line starting one VGAP below the first, and a strip with no red gives
      // null, so the test errors.
      assertEquals( 0, texualHost.Ink( image.getSubimage( 0, both.y + 30, texualHost.WIDTH, 5 ), RED ).y );
      // The centre of the ink is within 2 pixels of the middle: with x 150 and width 100, 2*150 +
      // 100 - 400 = 0.
      assertTrue( both.toString(), Math.abs( both.x * 2 + both.width - texualHost.WIDTH ) <= 4 );
      Ink( ink -> ink.y < both.y );
   }

   //----------------------------------------------------------------------------------------------
   @Test
   public void CaptionWithoutTextIsTheVersion() throws Exception {
      Start();
      // With no parameters, line holds a single caption string and nothing else.
      assertArrayEquals( new String[] { "Texual V1.05" }, (String[]) host.Field( "line" ) );
   }

   //----------------------------------------------------------------------------------------------
   @Test
   public void AppletInfoNamesTheVersionAndAuthor() {
      // Built without a host, since only the info string is checked.
      String   info = new texual().getAppletInfo();

      assertTrue( info, info.contains( "Texual V1.05" ) && info.contains( "Robin" ) );
   }

   //----------------------------------------------------------------------------------------------
   // The animation ends by itself: one stopped from outside in the middle of drawing can leave
   // AWT's lock held, and the host hangs
   //----------------------------------------------------------------------------------------------
   @Test
   public void StopEndsTheAnimationAndStartResumesIt() throws Exception {
      // A Vector, because the handler adds to it from the animation thread while this thread reads
      // it.
      Vector<Throwable>   thrown = new Vector<Throwable>();

      Start( "FRGB", "FF0000", "SPEED", "4" );
      Ink( ink -> true );

      Thread   animation = (Thread) host.Field( "m_Texual" );

      // Set after the thread is running, so it sees only exceptions thrown from here on.
      animation.setUncaughtExceptionHandler( ( thread, e ) -> thrown.add( e ) );
      host.applet.stop();
      animation.join( 10000 );
      assertFalse( animation.isAlive() );
      // The list's text puts any exception that escaped into the failure message.
      assertEquals( "[]", thrown.toString() );

      // May be null if no red is on screen at the stop; any later ink then differs from it, so the
      // wait still passes once red shows.
      Rectangle   stopped = texualHost.Ink( host.Capture(), RED );

      host.applet.start();
      // A change from the stopped picture shows that start() has set the animation going again.
      Ink( ink -> !ink.equals( stopped ) );
   }

   //----------------------------------------------------------------------------------------------
   @Test
   public void FontStyleTakesBoldAndItalicTogether() throws Exception {
      // The two styles are joined by | and written in different case.
      Start( "FSTYLE", "bold|Italic" );
      assertEquals( Font.BOLD | Font.ITALIC, ( (Font) host.Field( "texual_font" ) ).getStyle() );
   }
}
