/*
 * Checks that the applet takes its lines from a text file named by TEXT, found beside the host's
 * document base. Each test builds a texualHost, writes lines.txt into its temporary folder before
 * the applet starts, then reads the applet's private line array by reflection while the animation
 * runs. Cycles are told apart by the array being replaced, not by its contents, and
 * LinesOfALaterCycle relies on this. The @After method closes whichever host was started last, so
 * a test that restarts must close the first host itself.
 */
import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;

// TEXT=@lines.txt: the lines that the applet reads from a text file beside the page
public class texualFileTest {
   private static final String[]   FIRST  = { "Alpha", "Beta" };
   private static final String[]   SECOND = { "Gamma", "Delta" };
   private texualHost              host;
   private File                    file;

   @After
   public void Close() throws InterruptedException {
      // Guarded because host stays null if texualHost's constructor throws before the first
      // assignment.
      if ( host != null ) host.Close();
   }

   //----------------------------------------------------------------------------------------------
   // Writes the file, then starts the applet on it, its cycles short
   //----------------------------------------------------------------------------------------------
   private void Start( String[] lines, String... pairs ) throws Exception {
      host = new texualHost();
      // The file sits in the host's folder, which is also the document base, so the relative name
      // in TEXT=@lines.txt finds it.
      file = new File( host.folder, "lines.txt" );
      Write( lines );
      // Any pairs given replace the defaults wholly rather than adding to them, so a test that
      // needs the file and short cycles repeats TEXT, MOVE and SPEED itself.
      host.Start( pairs.length > 0 ? pairs : new String[] { "TEXT", "@lines.txt", "MOVE", "MOVIE", "SPEED", "20" } );
   }

   //----------------------------------------------------------------------------------------------
   private void Write( String... lines ) throws Exception {
      // Files.write creates or truncates the file and ends every line with the platform line
      // separator.
      Files.write( file.toPath(), Arrays.asList( lines ) );
   }

   //----------------------------------------------------------------------------------------------
   private String[] Lines() {
      return (String[]) host.Field( "line" );
   }

   //----------------------------------------------------------------------------------------------
   // The lines of a cycle that began after this call, once the next has begun
   //----------------------------------------------------------------------------------------------
   private String[] LinesOfALaterCycle() throws InterruptedException {
      String[]   older = null;
      String[]   newer = Lines();

      // With L0 the array at the call, three replacements give L1, L2 and L3, and L2 is returned:
      // L1 is skipped because its cycle may have begun before the call, and waiting for L3 makes
      // sure L2's cycle is over.
      for ( int loop = 0; loop < 3; loop++ ) {
         String[] last = older = newer;

         // last is a fresh variable each time round because the lambda needs one that is
         // effectively final; != compares references, so only a new array stored by the applet
         // counts, even when its contents are equal.
         newer = texualHost.WaitFor( this::Lines, lines -> lines != last );
      }
      return older;
   }

   //----------------------------------------------------------------------------------------------
   @Test
   public void LinesComeFromTheFileLessCommentsAndChangesShowNextCycle() throws Exception {
      Start( new String[] { "! a comment", "Alpha", "! another", "Beta" } );
      // By the time Start returns the lines are already read, with the lines that begin with !
      // left out.
      assertArrayEquals( FIRST, Lines() );
      Write( SECOND );
      // Fails with an AssertionError if the new contents do not show within ten seconds.
      texualHost.WaitFor( this::Lines, lines -> Arrays.equals( lines, SECOND ) );
   }

   //----------------------------------------------------------------------------------------------
   @Test
   public void ReadOnceKeepsTheFirstLines() throws Exception {
      // The defaults are repeated here because explicit pairs replace them.
      Start( FIRST, "TEXT", "@lines.txt", "MOVE", "MOVIE", "SPEED", "20", "READONCE", "" );
      Write( SECOND );
      assertArrayEquals( FIRST, LinesOfALaterCycle() );
   }

   //----------------------------------------------------------------------------------------------
   @Test
   public void MissingFileKeepsTheLastLinesOrShowsTheCaption() throws Exception {
      Start( FIRST );
      file.delete();
      assertArrayEquals( FIRST, LinesOfALaterCycle() );
      Close();
      // A new host has a new empty folder, so none.txt cannot exist there, and line holds the TEXT
      // value itself.
      Start( FIRST, "TEXT", "@none.txt" );
      assertArrayEquals( new String[] { "@none.txt" }, Lines() );
   }
}
