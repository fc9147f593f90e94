/*
 * Scrolls text across the applet area in one of three modes: a one-line horizontal ticker, a
 * typewriter that types each line and then scrolls it up, or a block of centred lines rising
 * upward. init reads the applet parameters, builds the font and calls one Initialise...Mode
 * method, which splits the text into lines, sizes an off-screen image and sets the start position
 * and wrap limit. A thread created in start loops every 20 ms in run, moving the position and
 * copying the off-screen image to the Graphics captured in init. When the position passes the wrap
 * limit, the same Initialise method runs again, which can also reload text from a file.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

public class texual extends Applet implements Runnable {
   //----------------------------------------------------------------------------------------------
   // Variables
   //----------------------------------------------------------------------------------------------
   private String         version		   = "V1.05";
   /**
    * Measures the applet font; set in init before any mode is initialised, because every mode uses
    * it for sizes and baselines.
    */
   private FontMetrics     font_metrics;
   private String         font_name;
   private int            font_style;
   private int            font_height	   = 11;
   private Color          colour_back	   = Color.white;
   private Color          colour_font	   = Color.black;
   private String         caption;
   /**
    * Current text lines; old_line keeps a copy so the previous text can be restored when a reload
    * yields nothing.
    */
   private String         line[];
   private String         old_line[];
   private int            num_lines;
   private float          text_x;
   private float          text_y;
   /**
    * Position at or below which run restarts the current mode: negative, so the text has fully
    * left the top or left edge.
    */
   private float          text_wrap_limit;
   private int            vspace;
   private int            current_line;
   private int            current_char;
   private int            scroll_count;
   private float          speed		   = (float) 1.0;
   /**
    * Mode selector for run: 0 ticker, 2 typewriter, 3 rising block.
    */
   private int            move;
   private Font           texual_font;
   private Thread         m_Texual;
   private Graphics       m_Graphics;
   private Graphics       gfx_backbuffer;
   private boolean        m_fAllLoaded;
   private Image          img_backbuffer;

   //----------------------------------------------------------------------------------------------
   // Stop the applet
   //----------------------------------------------------------------------------------------------
   public void stop() {
      if ( m_Texual != null ) {
         // Interrupting wakes the Thread.sleep in run, whose InterruptedException handler returns
         // and ends the loop; nulling the field lets start create a fresh thread.
         m_Texual.interrupt();
         m_Texual = null;
      }
   }

   //----------------------------------------------------------------------------------------------
   private int MaxTextHeight() {
      // Full line height in pixels; with ascent 10 and descent 3 this gives 13.
      return ( font_metrics.getMaxAscent() + font_metrics.getMaxDescent() );
   }

   //----------------------------------------------------------------------------------------------
   private String ReadLine( DataInputStream stream ) {
      String new_line;

      try {
         while ( true ) {
            // At end of stream the null result makes startsWith throw, and the catch turns that
            // into null, which ends the caller's read loop.
            new_line = stream.readLine();

            // Lines starting with '!' are skipped, so they never reach the line array.
            if ( !new_line.startsWith( "!" ) ) return new_line;
         }
      } catch ( Exception e ) { return null; }
   }

   //----------------------------------------------------------------------------------------------
   private void InitialiseTickerMode() {
      move               = 0;
      // Rebuilding the lines on every wrap lets file-based text change between passes.
      BreakDownLines();
      img_backbuffer     = createImage( size().width, size().height );
      gfx_backbuffer     = img_backbuffer.getGraphics();
      gfx_backbuffer.clipRect( 0, 0, size().width, size().height );
      // Starts with the text just inside the right edge.
      text_x             = size().width - 1;
      // Centres the line vertically and converts to a baseline: height 40, ascent 10, descent 3
      // gives (40-13)/2 + 10 = 23.
      text_y             = ( size().height - MaxTextHeight() ) / 2 + font_metrics.getMaxAscent();
      // Only line[0] is shown in this mode; the wrap fires once the whole line plus a 32-pixel gap
      // has moved past the left edge.
      text_wrap_limit    = -( font_metrics.stringWidth( line[ 0 ] ) + 32 );
   }

   //----------------------------------------------------------------------------------------------
   private void InitialiseTTPMode() {
      move               = 2;
      // vspace must be known before the image height is computed below.
      DetermineVerticalSpacing();
      BreakDownLines();
      // Tall enough for every line plus one blank screen, so the last line can scroll fully out of
      // view.
      img_backbuffer     = createImage( size().width, vspace * num_lines + size().height );
      gfx_backbuffer     = img_backbuffer.getGraphics();
      gfx_backbuffer.clipRect( 0, 0, size().width, vspace * num_lines + size().height );
      scroll_count       = 0;
      current_char       = 0;
      current_line       = 0;
      // The image is drawn at text_y, so its first row starts at the bottom line position of the
      // visible area.
      text_y             = size().height - vspace;
      text_wrap_limit    = -vspace * num_lines;
      InitialiseGraphics( gfx_backbuffer );
   }

   //----------------------------------------------------------------------------------------------
   private void InitialiseMovieMode() {
      move               = 3;
      DetermineVerticalSpacing();
      BreakDownLines();
      img_backbuffer     = createImage( size().width, vspace * num_lines );
      gfx_backbuffer     = img_backbuffer.getGraphics();
      gfx_backbuffer.clipRect( 0, 0, size().width, vspace * num_lines );
      InitialiseGraphics( gfx_backbuffer );

      // Pre-renders all lines centred horizontally, one every vspace pixels, so run only has to
      // copy the image.
      for ( int loop = 0; loop < num_lines; loop++ )
         gfx_backbuffer.drawString( line[ loop ], ( size().width - font_metrics.stringWidth( line[ loop ] ) ) / 2,
                                    loop * vspace + font_metrics.getMaxAscent() );
      // Starts the block at the bottom edge, from where it rises by speed pixels each tick.
      text_y             = size().height - 1;
      text_wrap_limit    = -vspace * num_lines;
   }

   //-------------------------------------------------------------------------------------------
   public void paint( Graphics g ) {
      // Only clears the visible area to the background; the animation thread draws the text on its
      // next tick.
      InitialiseGraphics( m_Graphics );
   }

   //-------------------------------------------------------------------------------------------
   private void ReadLinesFromFile( boolean keep_lines ) {
      URL               in_url;
      String            new_line;
      InputStream       inps;
      DataInputStream   datainps;

      // In the second pass, num_lines still holds the count from the first pass, so the array fits
      // the file exactly.
      if ( keep_lines ) line = new String[ num_lines ];

      num_lines = 0;

      try {
         // The caption after its leading '@' is a path resolved against the page's document base.
         in_url         = new URL( getDocumentBase(), caption.substring( 1 ) );
         inps           = in_url.openStream();
         datainps       = new DataInputStream( inps );

         while ( true ) {
            new_line = ReadLine( datainps );

            if ( new_line == null ) break;
            if ( keep_lines )       line[ num_lines ] = new_line;
            num_lines++;
         }
         datainps.close();
         inps.close();
      } catch ( Exception e ) { num_lines = 0; }
   }

   //-------------------------------------------------------------------------------------------
   public void destroy() { }

   //----------------------------------------------------------------------------------------------
   private void BreakDownLines() {
      int      last_num_lines = num_lines;

      if ( last_num_lines > 0 ) {
         old_line = new String[ last_num_lines ];

         for ( int loop = 0; loop < last_num_lines; loop++ )
            old_line[ loop ] = line[ loop ];
      }

      num_lines = 0;

      // An '@' caption means the text comes from a file: one pass counts the lines and a second
      // stores them. With READONCE set, the file is read only while no lines are loaded yet.
      if ( caption.charAt( 0 ) == '@' ) {
         if ( ( getParameter( "READONCE" ) == null ) || ( last_num_lines <= 0 ) ) {
            ReadLinesFromFile( false );

            if ( num_lines > 0 ) ReadLinesFromFile( true );
         }

         // If the file gave no lines but earlier text exists, the earlier lines are kept.
         if ( ( num_lines == 0 ) && ( last_num_lines > 0 ) ) {
            num_lines = last_num_lines;
            line = new String[ num_lines ];

            for ( int loop = 0; loop < num_lines; loop++ )
               line[ loop ] = old_line[ loop ];
            return;
         }
      }

      // Fallback and normal path: the caption is split on '|', so "Hello|World" becomes two lines.
      if ( num_lines == 0 ) {
         StringTokenizer tokens = new StringTokenizer( caption, "|" );

         num_lines      = tokens.countTokens();
         line           = new String[ num_lines ];

         for ( int loop = 0; loop < num_lines; loop++ )
            line[ loop ] = tokens.nextToken();
      }
   }

   //-------------------------------------------------------------------------------------------
   private void displayImage( Graphics g ) {
      InitialiseGraphics( g );

      if ( num_lines > 0 )
         g.drawString( line[ 0 ], (int) text_x, (int) text_y );
   }

   //----------------------------------------------------------------------------------------------
   // Start the applet
   //----------------------------------------------------------------------------------------------
   public void start() {
      if ( m_Texual == null ) {
         // The m_Texual null check keeps a second start call from launching a second animation
         // thread.
         m_Texual =  new Thread( this );
         m_Texual.start();
      }
   }

   //----------------------------------------------------------------------------------------------
   // Returns information about this applet.
   //----------------------------------------------------------------------------------------------
   public String getAppletInfo() {
      return ( "Name: Texual " + version + "\r\n" +
               "Author: Robin\r\n" + "Contact : robin@mail.example" );
   }

   //----------------------------------------------------------------------------------------------
   // Main animation thread
   //----------------------------------------------------------------------------------------------
   public void run() {
      m_fAllLoaded = true;
      repaint();

      while ( true ) {
         try {
            switch ( move ) {
               case 0: displayImage( gfx_backbuffer );
                       // Drawing into the back buffer first and then copying it in one step avoids
                       // visible flicker from the clear.
                       m_Graphics.drawImage( img_backbuffer, 0, 0, null );
                       text_x -= speed;

                       if ( text_x <= text_wrap_limit ) InitialiseTickerMode();
                       break;

               // Each typed line is followed by scroll_count one-pixel scroll steps before typing
               // resumes.
               case 2: if ( scroll_count > 0 ) {
                          scroll_count--;
                          text_y -= (float) 1.0;

                          if ( text_y <= text_wrap_limit ) InitialiseTTPMode();
                       } else {
                          // Draws one more character of the current line per tick, on that line's
                          // row in the back buffer.
                          if ( current_char < line[ current_line ].length() )
                             gfx_backbuffer.drawString( line[ current_line ].substring( 0, ++current_char ),
                                                        0 , current_line * vspace + font_metrics.getMaxAscent() );
                          else {
                             current_char = 0;
                             current_line++;
                             // After the last line the scroll is lengthened by the screen height,
                             // so text_y reaches the wrap limit before current_line is used again.
                             // With height 50, vspace 15 and two lines: text_y goes 35, then 20,
                             // and the wrap at -30 fires during the final scroll.
                             scroll_count = ( current_line < num_lines ) ? vspace : vspace + size().height;
                          }

                       }
                       m_Graphics.drawImage( img_backbuffer, 0, (int) text_y, null );
                       break;

               // The image is copied before moving, so the first frame shows the block at its
               // start position.
               case 3: m_Graphics.drawImage( img_backbuffer, 0, (int) text_y, null );
                       text_y -= speed;

                       if ( text_y <= text_wrap_limit ) InitialiseMovieMode();
                       break;
            }
            Thread.sleep( 20 );
         } catch ( InterruptedException e ) { return; }
      }
   }

   //----------------------------------------------------------------------------------------------
   // Initializes the applet...Gets parameters
   //----------------------------------------------------------------------------------------------
   public void init() {
      String      move_text;

      // All drawing goes through this single Graphics rather than through paint; the clip makes
      // InitialiseGraphics clear the whole applet.
      m_Graphics     = getGraphics();
      m_Graphics.clipRect( 0, 0, size().width, size().height );

      // Caption
      if ( ( caption     = getParameter( "TEXT" ) )     == null ) caption = "Texual " + version;

      // Speed
      String      speed_text;
      if ( ( speed_text  = getParameter( "SPEED" ) )    != null ) speed         = Float.valueOf( speed_text ).floatValue();

      // Background colour
      String      back_rgb;
      // Colours are hexadecimal RGB, so "FF0000" gives red.
      if ( ( back_rgb    = getParameter( "BRGB" ) )     != null ) colour_back   = new Color( Integer.parseInt( back_rgb, 16 ) );

      // Font colour
      String      font_rgb;
      if ( ( font_rgb    = getParameter( "FRGB" ) )     != null ) colour_font   = new Color( Integer.parseInt( font_rgb, 16 ) );

      // Font name
      if ( ( font_name   = getParameter( "FONT" ) )     == null ) font_name     = "Courier";

      // Font pitch
      String      font_pit;
      if ( ( font_pit    = getParameter( "FPIT" ) )     != null ) font_height   = Integer.parseInt( font_pit );

      // Font style
      String      font_style_text;
      // 0 is plain; BOLD and ITALIC tokens in FSTYLE, separated by '|', are OR-ed in, and other
      // tokens are ignored.
      font_style = 0;

      if ( ( font_style_text = getParameter( "FSTYLE" ) ) != null ) {
         StringTokenizer tokens = new StringTokenizer( font_style_text, "|" );
         String          token_read;

         int   num_styles = tokens.countTokens();

         for ( int loop = 0; loop < num_styles; loop++ ) {
            token_read = tokens.nextToken();

            if ( token_read.equalsIgnoreCase( "BOLD" ) )   font_style |= Font.BOLD;
            if ( token_read.equalsIgnoreCase( "ITALIC" ) ) font_style |= Font.ITALIC;
         }
      }

      // Create the font
      texual_font    = new Font( font_name, font_style, font_height );
      font_metrics   = getFontMetrics( texual_font );

      // Motion method
      if ( ( move_text = getParameter( "MOVE" ) ) == null ) move_text = "TICKER";

      // An unknown MOVE value falls through to ticker mode below.
      if ( move_text.equalsIgnoreCase( "TICKER" ) ) { InitialiseTickerMode(); return; }
      if ( move_text.equalsIgnoreCase( "TTP" ) )    { InitialiseTTPMode();    return; }
      if ( move_text.equalsIgnoreCase( "MOVIE" ) )  { InitialiseMovieMode();  return; }

      InitialiseTickerMode();
   }


   //----------------------------------------------------------------------------------------------
   private void DetermineVerticalSpacing() {
      String   vgap;

      // The default gap is 1.25 line heights, so a 16-pixel line gives 20; VGAP sets it in pixels.
      if ( ( vgap = getParameter( "VGAP" ) ) == null ) vspace = MaxTextHeight() * 5 / 4;
      else                                             vspace = Integer.parseInt( vgap );
   }

   //-------------------------------------------------------------------------------------------
   private void InitialiseGraphics( Graphics g ) {
      // The clip rectangle set in init or in the mode setup decides the area cleared, so the whole
      // target surface is reset to the background.
      Rectangle   r = g.getClipRect();

      g.setColor( colour_back );
      g.setPaintMode();
      g.fillRect( r.x, r.y, r.width, r.height );
      g.setFont( texual_font );
      g.setColor( colour_font );
   }
}
