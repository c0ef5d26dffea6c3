/*
 * Loads CA and LDAP settings from a text block into static fields that other code reads
 * afterwards. readCAInfo reads the file through readFile, keeps the lines up to the first end
 * line, and hands them to getCAInfo, which sets the fields. encodeSearchbase then percent-escapes
 * ldapsearchbase in place, so it must run after parsing.
 */
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.StringTokenizer;

class CAInfo {
    public static final String fileRoot = "/var/adm/ipsec";
    public static final String cainfoFilename = fileRoot + "/cainfo.txt";
    public static final String crlDerFilename = fileRoot + "/crl.der";
    public static final String NONE = "none";
    public static String catype;
    /**
     * Parsing assigns only the fields whose lines appear, so values from an earlier parse stay
     * when a later block omits them.
     */
    public static String caserver = "", ldapserver = "", ldapport = "", ldapsearchbase = "",
	ldapsearchfilter = "";

    public static final String BEGIN_TOKEN = "begin";
    public static final String END_TOKEN = "end";
    public static final String CASERVER_TOKEN = "caserver:";
    public static final String LDAPSERVER_TOKEN = "ldapserver:";
    public static final String LDAPPORT_TOKEN = "ldapport:";
    public static final String LDAPSEARCHBASE_TOKEN = "ldapsearchbase:";
    public static final String LDAPSEARCHFILTER_TOKEN = "ldapsearchfilter:";

    public static void getCAInfo(String cainfo) {
	String str;
        StringTokenizer st = new StringTokenizer(cainfo,"\n");

	// default CA type until a begin line names one
	catype = NONE;

	while (st.hasMoreTokens()) {
            // Lines are trimmed before matching, so indented keys still count here, unlike in
            // readCAInfo.
            str = st.nextToken().trim();
	    if (str.startsWith(BEGIN_TOKEN)) {
		// For "begin  myca" this gives "myca"; a bare "begin" yields "" and falls back to NONE.
		catype = (str.substring(BEGIN_TOKEN.length())).trim();
		if (catype.equals("")) {
		    catype = NONE;
		}
	    }
	    if (str.startsWith(CASERVER_TOKEN)) {
		caserver =
		    (str.substring(CASERVER_TOKEN.length())).trim();
	    }
	    if (str.startsWith(LDAPSERVER_TOKEN)) {
		ldapserver =
		    (str.substring(LDAPSERVER_TOKEN.length())).trim();
	    }
	    if (str.startsWith(LDAPPORT_TOKEN)) {
		ldapport =
		    (str.substring(LDAPPORT_TOKEN.length())).trim();
	    }
	    if (str.startsWith(LDAPSEARCHBASE_TOKEN)) {
		ldapsearchbase =
		    (str.substring(LDAPSEARCHBASE_TOKEN.length())).trim();
	    }
	    if (str.startsWith(LDAPSEARCHFILTER_TOKEN)) {
		ldapsearchfilter =
		    (str.substring(LDAPSEARCHFILTER_TOKEN.length())).trim();
	    }
	    // The end check comes after the key checks, so a matching line is still applied before the
	    // loop stops and later lines are ignored.
	    if (str.startsWith(END_TOKEN)) {
		break;
	    }
	}
    }
    
    /*
     * This routine encodes a number of special characters in
     * ldapsearchbase.
     */

    public static void encodeSearchbase() {
	// The escaping is not idempotent because '%' is escaped too: "o=a b" becomes "o=a%20b", and a
	// second call turns that into "o=a%2520b".
	StringBuffer encodedSearchbase = new StringBuffer();

        StringCharacterIterator iter =
                new StringCharacterIterator(ldapsearchbase);
        for (char c = iter.first(); c != CharacterIterator.DONE;
	     c = iter.next()) {
	    switch(c) {
	    case ' ':
	    case '\t':
		encodedSearchbase.append("%20");
		break;
	    case '<':
		encodedSearchbase.append("%3c");
		break;
	    case '>':
		encodedSearchbase.append("%3e");
		break;
	    case '~':
		encodedSearchbase.append("%7e");
		break;
	    case '`':
		encodedSearchbase.append("%60");
		break;
	    case '{':
		encodedSearchbase.append("%7b");
		break;
	    case '}':
		encodedSearchbase.append("%7d");
		break;
	    case '#':
		encodedSearchbase.append("%23");
		break;
	    case '|':
		encodedSearchbase.append("%7c");
		break;
	    case '[':
		encodedSearchbase.append("%5b");
		break;
	    case ']':
		encodedSearchbase.append("%5d");
		break;
	    case '^':
		encodedSearchbase.append("%5e");
		break;
	    case '\\':
		encodedSearchbase.append("%5c");
		break;
	    case '"':
		encodedSearchbase.append("%22");
		break;
	    case '%':
		encodedSearchbase.append("%25");
		break;
	    default:
		encodedSearchbase.append(c);
		break;
	    }
	}
	ldapsearchbase = encodedSearchbase.toString();
    }

    public static void readCAInfo(String cafile) {
       	StringBuffer cainfo = new StringBuffer();
	String str;
	String strfile;

	strfile = readFile(cafile);
	if (strfile != null) {
	    StringTokenizer st = new StringTokenizer(strfile,"\n");
	
	    // the CA info is only used once its end line has been read
	    while (st.hasMoreTokens()) {
		// Lines are not trimmed here, so an indented end line does not close the block; with no
		// closing line getCAInfo is never called and every field keeps its earlier value.
		str = st.nextToken();
		cainfo.append(str + "\n");
		if (str.startsWith(END_TOKEN)) {
		    getCAInfo(cainfo.toString());
		    return;
		}
	    }
	}
    }

    public static String readFile(String filename) {
	StringWriter sw = new StringWriter();
	int i;

	try {
	    File file = new File(filename);
	    if (!file.exists()) {
		// Callers get null both for a missing file and for a read error, so they cannot tell the
		// two apart.
		return null;
	    }
	    FileReader fr = new FileReader(file);
	    // Reads one character at a time with the platform default charset until read returns -1.
	    while ((i = fr.read()) != -1) {
		sw.write(i);
	    }
	    fr.close();
	    sw.close();
	} catch (IOException e) {
	    System.out.println(e.toString());
	    return null;
	}

	return sw.toString();
    }

}
