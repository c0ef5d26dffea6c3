import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class CRL {
    public static void main(String args[]){
	getCRL();
    }

    /**
     * Always ends the process, with status 0 once the CRL is written and -1 on any failure.
     */
    public static void getCRL() {
	/*
	 * The CA info is to be read from the cainfo.txt file.
	 * If no such file exists, we issue an error message and exit.
	 */

	File cainfo = new File(CAInfo.cainfoFilename);
	if (!cainfo.exists()) {
	    System.out.println("CA info file does not exist");
	    System.out.println("Enroll certificate before requesting CRL");
	    System.exit(-1);
	}
	CAInfo.readCAInfo(CAInfo.cainfoFilename);

	/*
	 * If the CA or the LDAP info is not available, we exit.
	 */
	
	if (CAInfo.caserver.equals("") ||
	    CAInfo.ldapserver.equals("") ||
	    (CAInfo.ldapsearchbase.equals("") &&
	     CAInfo.ldapsearchfilter.equals(""))
	    ) {
	    System.out.println("CA or LDAP server information is not available");
	    System.exit(-1);
	}

	/*
	 * If ldapsearchbase is not "", it may contain some special
	 * characters which have the potential to mess up. The strings
	 * representing the special characters need to be encoded.
	 * ldapsearchbase could be of the form "o=internet,c=us"
	 */

	CAInfo.encodeSearchbase();

	/*
	 * If ldapsearchbase is "", the URL has the form
	 * ldap://host:port/ and the ldapsearchfilter alone
	 * names the entry to look up. Without an ldapport the URL
	 * has no port, and LDAP's default port is used.
	 */

	StringBuffer ldapserverurl = new StringBuffer();
	ldapserverurl.append("ldap://").append(CAInfo.ldapserver).append(CAInfo.ldapport.equals("") ? "" : ":" + CAInfo.ldapport).append("/").append(CAInfo.ldapsearchbase);

        Hashtable env = new Hashtable(11);
	env.put(Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory");
	env.put(Context.PROVIDER_URL, ldapserverurl.toString());

	File fcrlder = new File(CAInfo.crlDerFilename);

	try {
	    DirContext ictx = new InitialDirContext(env);

	    String crlAttribute = "certificaterevocationlist;binary";

	    // fetch the binary CRL attribute and write it to the DER file
	    Attributes attrs = ictx.getAttributes(CAInfo.ldapsearchfilter);
	    Attribute attr = attrs.get(crlAttribute);
	    byte[] val = (byte[]) attr.get();
	    try (FileOutputStream fout = new FileOutputStream(CAInfo.crlDerFilename)) {
		(new DataOutputStream(fout)).write(val,0,val.length);
	    }

	    ictx.close();
	} catch(Exception e) {
	    try {
		// Removes any earlier or partly written crl.der, so a failed fetch leaves no CRL file
		// behind.
		fcrlder.delete();
	    } catch(Exception e2) {}
	    System.out.println(e.toString()+", Check the LDAP server info entered");

	    System.exit(-1);
	}
	
	System.exit(0);
    }

}
