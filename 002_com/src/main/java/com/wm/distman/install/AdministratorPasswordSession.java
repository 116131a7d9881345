/*
 * Holds the encrypted administrator password, the key associated with it, and a flag for whether
 * the password must be changed at first login. The class has plain getters and setters and
 * performs no encryption or validation itself. The constructor stores all three values through
 * their setters.
 */
package com.wm.distman.install;

public class AdministratorPasswordSession
{
	private String encryptedAdminPassword;
	private boolean isChangeAdminPasswordAtFirstLogin;
	private String encryptKey;

	public AdministratorPasswordSession( String encryptedAdminPassword,
			boolean isChangeAdminPasswordAtFirstLogin, String encryptKey )
	{
		this.setEncryptedAdminPassword( encryptedAdminPassword );
		this.setChangeAdminPasswordAtFirstLogin( isChangeAdminPasswordAtFirstLogin );
		this.setEncryptKey( encryptKey );
	}

	public String getEncryptedAdminPassword()
	{
		return encryptedAdminPassword;
	}

	public void setEncryptedAdminPassword( String encryptedAdminPassword )
	{
		this.encryptedAdminPassword = encryptedAdminPassword;
	}

	public void setChangeAdminPasswordAtFirstLogin(
			boolean isChangeAdminPasswordAtFirstLogin )
	{
		this.isChangeAdminPasswordAtFirstLogin = isChangeAdminPasswordAtFirstLogin;
	}

	public boolean isChangeAdminPasswordAtFirstLogin()
	{
		return isChangeAdminPasswordAtFirstLogin;
	}

	public String getEncryptKey()
	{
		return encryptKey;
	}

	public void setEncryptKey( String encryptKey )
	{
		this.encryptKey = encryptKey;
	}

}
