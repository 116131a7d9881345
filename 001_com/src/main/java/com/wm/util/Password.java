package com.wm.util;

public class Password {

    String gStrPasswd;
    byte [] gPasswd;
    int gEncoding;
    byte [] gKey;

    public static final int PASSWORD_BASE64 = 1;

    public Password (String passwd) {
    	// watt.password.encrypt must parse as an int, or the constructor throws
    	// NumberFormatException.
    	this (passwd, Integer.parseInt(System.getProperty("watt.password.encrypt", Integer.toString(PASSWORD_BASE64))));
    }
    public Password (String passwd, int encoding) {
	    gStrPasswd = passwd;
	    gEncoding = encoding;
	    encode(gStrPasswd);
    }

    /**
     * Convert password using the correct encoding and 
     * set <i>gPasswd</i>
     * @param passwd unencoded password.
     */
    protected void encode(String passwd) {
        // For null or empty input, gPasswd is cleared but execution continues into the switch
        // below.
        if (passwd==null || 
            passwd.length()==0) {

            gPasswd = null;
        }
        // Only a default branch exists, so every gEncoding value uses Base64.
        switch (gEncoding) {
        default:
            String temp = Base64.encode(passwd);
            // gPasswd is left as it was when encoding yields null or empty.
            if (temp != null && temp.length() != 0) {
                gPasswd = EncUtil.getNetBytes(temp);
            }
            return;
        }
    }
    /**
     * Set the internal passwd and the decoded gStrPasswd.
     * @param passwd encoded password
     */
    protected void decode(String passwd) {
        if (passwd==null || 
            passwd.length()==0) {

            gStrPasswd = "";
            gPasswd = null;
         }
        switch (gEncoding) {
        default:
            // gStrPasswd holds the decoded text and gPasswd the encoded form as bytes.
            gStrPasswd = Base64.decode(passwd);
            gPasswd = EncUtil.getNetBytes(passwd);
            return;
        }
    }
    /**
     * Return Password unencoded, used for display purpose.
     */
    public String getClearPasswd() {
	    return gStrPasswd;
    }
    /**
     * Return Password encoded.
     */
    public String getPasswd() {
	    if (gPasswd == null) {
	        return "";
	    }
	    // Uses the platform default charset.
	    return new String(gPasswd);
    }
    /**
     * Set Password from its encoded form.
     * Sets internal gPasswd and the decoded gStrPasswd.
     * @param passwd encoded password
     */
    public void setPasswd(String passwd) {
	    decode(passwd);
    }
    /**
     * Set Unencoded password, set gStrPasswd internally.
     * @param passwd unencoded password
     */
    public void setClearPasswd(String passwd) {
	    gStrPasswd = passwd;
	    encode(gStrPasswd);
    }
}
