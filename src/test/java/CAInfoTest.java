/*
 * Tests CAInfo's text parsing and search base encoding; its fields are shared statics, so each
 * test seeds the values it checks.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CAInfoTest {
    @Test
    public void getCAInfoTrimsLinesKeepsTheLastValueAndStopsAtEnd() {
	// Seeded so the check below shows the ldapport line after end is ignored.
	CAInfo.ldapport = "389";
	CAInfo.getCAInfo("  begin  X509 \n caserver: a\ncaserver:  b \n\tend\nldapport: 1\n");
	assertEquals("X509", CAInfo.catype);
	assertEquals("b", CAInfo.caserver);
	assertEquals("389", CAInfo.ldapport);
	// A begin line without a type resets catype to NONE.
	CAInfo.getCAInfo("begin \n");
	assertEquals(CAInfo.NONE, CAInfo.catype);
    }

    @Test
    public void readCAInfoNeedsAnUnindentedEndLine() throws Exception {
	File file = File.createTempFile("cainfo", ".txt");
	file.deleteOnExit();
	// readCAInfo needs an unindented end line, so this file sets nothing and caserver keeps its
	// old value.
	Files.writeString(file.toPath(), "begin\ncaserver: new\n  end\n");
	CAInfo.caserver = "old";
	CAInfo.readCAInfo(file.getPath());
	assertEquals("old", CAInfo.caserver);
	CAInfo.readCAInfo(file.getPath() + ".missing");
	assertEquals("old", CAInfo.caserver);
    }

    @Test
    public void encodeSearchbaseEncodesURLSpecialCharacters() {
	// The tab becomes %20, and the literal %20 becomes %2520.
	CAInfo.ldapsearchbase = "o=a b,\tc=<>~`{}#|[]^\\\"%20";
	CAInfo.encodeSearchbase();
	assertEquals("o=a%20b,%20c=%3c%3e%7e%60%7b%7d%23%7c%5b%5d%5e%5c%22%2520", CAInfo.ldapsearchbase);
    }
}
