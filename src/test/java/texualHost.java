/*
 * Plays the part of a browser around the texual applet so tests can run it on a real screen. Start
 * stores name and value pairs that getParameter hands back, sets this object as the stub, lays the
 * applet out in a Frame and calls init() and then start(). Close stops the applet, waits for its
 * animation thread and removes the temporary folder that serves as document and code base. Capture
 * takes a screen shot of the applet through a Robot, and the static Ink and WaitFor let tests poll
 * shots until the drawing is as wanted. Field reads the applet's private fields by reflection.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

// Hosts texual as its host does: the parameters and a document base (a temporary folder) through
// an AppletStub, the applet shown in a Frame, then init(), start() and stop()
public class texualHost implements AppletStub {
   public static final int         WIDTH  = 400;
   public static final int         HEIGHT = 100;
   public File                     folder = Files.createTempDirectory( "texual" ).toFile();
   public texual                   applet = new texual();
   /**
    * Field initialisers run in order, so folder exists before base is made from it; a directory's
    * file URI ends in a slash, so a relative name such as lines.txt resolves inside folder.
    */
   private URL                     base   = folder.toURI().toURL();
   private HashMap<String, String> params = new HashMap<String, String>();
   private Frame                   frame  = new Frame();
   /**
    * Robot needs a display; in a headless environment its constructor throws and no host can be
    * built.
    */
   private Robot                   robot  = new Robot();

   /**
    * The empty constructor exists to declare the checked exceptions that the field initialisers
    * throw.
    */
   public texualHost() throws Exception { }

   //----------------------------------------------------------------------------------------------
   public void Start( String... pairs ) throws InterruptedException {
      // pairs alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException; a
      // null value is stored, and getParameter then returns null just as for an absent name. A
      // later pair with the same name overwrites an earlier one.
      for ( int loop = 0; loop < pairs.length; loop += 2 ) params.put( pairs[ loop ], pairs[ loop + 1 ] );

      // The stub is set before init() so that the applet's parameter and document-base lookups
      // reach this object.
      applet.setStub( this );
      applet.setPreferredSize( new Dimension( WIDTH, HEIGHT ) );
      frame.add( applet );
      // pack() sizes the frame around the preferred 400 by 100, so every capture is that size.
      frame.pack();
      applet.init();
      frame.setVisible( true );
      // start() is called only once the applet is showing, with an AssertionError after ten
      // seconds, so the animation begins on a visible component and Capture can find its location.
      WaitFor( applet::isShowing, showing -> showing );
      applet.start();
   }

   //----------------------------------------------------------------------------------------------
   public void Close() throws InterruptedException {
      // Read before stop() so the thread can still be joined whatever stop() does with the field;
      // null when no animation was started.
      Thread   animation = (Thread) Field( "m_Texual" );

      applet.stop();
      // join gives up after ten seconds without failing, and the frame is disposed either way.
      if ( animation != null ) animation.join( 10000 );
      frame.dispose();

      // Files go first because a directory must be empty before File.delete can remove it; only
      // entries directly inside folder are deleted.
      for ( File file : folder.listFiles() ) file.delete();
      folder.delete();
   }

   //----------------------------------------------------------------------------------------------
   public BufferedImage Capture() {
      // The rectangle is the applet's on-screen area, so pixel (0,0) of the image is the applet's
      // top left corner; getLocationOnScreen needs the applet showing.
      return robot.createScreenCapture( new Rectangle( applet.getLocationOnScreen(), applet.getSize() ) );
   }

   //----------------------------------------------------------------------------------------------
   // The bounds of the pixels in colour rgb, or null
   //----------------------------------------------------------------------------------------------
   public static Rectangle Ink( BufferedImage image, int rgb ) {
      Rectangle   ink = null;

      // The alpha byte is masked off, so rgb is given as 0xRRGGBB and only exact matches count,
      // which leaves blended edge pixels out; matches at (3,5) and then (7,2) give x 3, y 2, width
      // 5, height 4.
      for ( int y = 0; y < image.getHeight(); y++ )
         for ( int x = 0; x < image.getWidth(); x++ )
            if ( ( image.getRGB( x, y ) & 0xFFFFFF ) == rgb ) {
               if ( ink == null ) ink = new Rectangle( x, y, 1, 1 );
               else               ink.add( new Rectangle( x, y, 1, 1 ) );
            }
      return ink;
   }

   //----------------------------------------------------------------------------------------------
   // Looks until what is seen is wanted, for ten seconds at the most
   //----------------------------------------------------------------------------------------------
   public static <T> T WaitFor( Supplier<T> look, Predicate<T> wanted ) throws InterruptedException {
      // look runs at least once and then about every 10 ms; the deadline is checked only after a
      // failed test, and the error carries the last value seen.
      long   end = System.currentTimeMillis() + 10000;
      T      seen;

      while ( !wanted.test( seen = look.get() ) ) {
         if ( System.currentTimeMillis() > end ) throw new AssertionError( "not seen: " + seen );
         Thread.sleep( 10 );
      }
      return seen;
   }

   //----------------------------------------------------------------------------------------------
   public Object Field( String name ) {
      try {
         // getDeclaredField finds only fields declared in texual itself, not inherited ones; a
         // missing name becomes an AssertionError that carries the cause.
         Field field = texual.class.getDeclaredField( name );

         field.setAccessible( true );
         return field.get( applet );
      } catch ( ReflectiveOperationException e ) { throw new AssertionError( e ); }
   }

   //----------------------------------------------------------------------------------------------
   public boolean       isActive()                            { return true; }
   /**
    * Both bases are the temporary folder, so files named relative to either are read from there.
    */
   public URL           getDocumentBase()                     { return base; }
   public URL           getCodeBase()                         { return base; }
   public AppletContext getAppletContext()                    { return null; }
   /**
    * Resize requests are ignored; the size comes from the preferred size and pack().
    */
   public void          appletResize( int width, int height ) { }
   /**
    * Returns null for any name not passed to Start.
    */
   public String        getParameter( String name )           { return params.get( name ); }
}
