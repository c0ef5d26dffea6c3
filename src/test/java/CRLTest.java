import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class CRLTest {
    static InMemoryDirectoryServer server;
    static Path cainfo = Paths.get(CAInfo.cainfoFilename);
    static Path crlder = Paths.get(CAInfo.crlDerFilename);

    @BeforeClass
    public static void startServer() throws Exception {
	InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=internet,c=us");
	config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
	server = new InMemoryDirectoryServer(config);
	server.importFromLDIF(true, "stubs/ca.ldif");
	server.startListening();
	Files.createDirectories(cainfo.getParent());
    }

    @AfterClass
    public static void stopServer() {
	server.shutDown(true);
    }

    /*
     * Writes cainfo.txt (removes it for null), runs CRL in a JVM of its own
     * as a user does and returns its status, a space and what it printed.
     */
    static String run(String info) throws Exception {
	if (info == null) {
	    Files.deleteIfExists(cainfo);
	} else {
	    Files.writeString(cainfo, info);
	}
	Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
	    "-cp", "target/classes", "CRL").redirectErrorStream(true).start();
	String out = new String(p.getInputStream().readAllBytes());
	return p.waitFor() + " " + out;
    }

    // the example cainfo.txt, pointed at this server and at the entry named by filter
    static String info(String filter) throws Exception {
	return Files.readString(Paths.get("stubs/cainfo.txt")).replace("ldapport: 1389", "ldapport: " + server.getListenPort())
	    .replace("cn=Test CA", filter);
    }

    @Test
    public void writesTheCRLOfTheCAEntry() throws Exception {
	Files.deleteIfExists(crlder);
	assertEquals("0 ", run(info("cn=Test CA")));
	assertArrayEquals(server.getEntry("cn=Test CA,o=internet,c=us")
	    .getAttributeValueBytes("certificateRevocationList;binary"), Files.readAllBytes(crlder));
    }

    @Test
    public void failsWithStatus255() throws Exception {
	assertTrue(run(null).startsWith("255 CA info file does not exist\n"));
	String unavailable = "255 CA or LDAP server information is not available\n";
	assertEquals(unavailable, run(info("cn=Test CA").replace("ldapserver: localhost", "ldapserver:")));
	// without search base and filter lines both stay ""
	assertEquals(unavailable, run(info("cn=Test CA").replaceAll("ldapsearch.*\n", "")));
	// without an end line no field is read, and they all stay ""
	assertEquals(unavailable, run("begin\ncaserver: ca\nldapserver: localhost\n"));

	Files.write(crlder, new byte[] {1});
	String out = run(info("cn=No CA"));
	assertTrue(out, out.startsWith("255 javax.naming.NameNotFoundException")
	    && out.endsWith(", Check the LDAP server info entered\n"));
	assertFalse(Files.exists(crlder));
    }
}
