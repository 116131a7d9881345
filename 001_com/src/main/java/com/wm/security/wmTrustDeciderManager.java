package com.wm.security;

/**
 * Default TrustDeciderManager: keeps the credentials in memory.
 */
public class wmTrustDeciderManager implements TrustDeciderManager
{
    private volatile Object kac;

    public void setKeyAndCert (Object kac)
    {
	this.kac = kac;
    }

    public Object getKeyAndCert ()
    {
	return kac;
    }
}
