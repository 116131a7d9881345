package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;

/**
 * <P>The canonical value of an anyURI: its text, which is a URI reference once
 * the characters a URI escapes (spaces, non-ASCII and the excluded ones) are
 * escaped.</P>
 */
public class VAnyURI extends VString
{
    public void setCanonicalValue(String lexRep) throws NSException
    {
        StringBuilder sb = new StringBuilder();
        // Bytes of 128 and above are negative, so they fail b > ' ' and are escaped. For example,
        // a space gives %20 and é gives %C3%A9.
        for (byte b : lexRep.getBytes(StandardCharsets.UTF_8))
            if (b > ' ' && b < 127 && "<>\"{}|\\^`".indexOf(b) < 0)
                sb.append((char) b);
            else
                sb.append(String.format("%%%02X", b & 0xff));
        try {
            new URI(sb.toString());
        } catch (URISyntaxException e) {
            throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
        }
        // The text is stored as written, not in its escaped form.
        super.setCanonicalValue(lexRep);
    }

    public int getType()
    {
        return 16;
    }
}
