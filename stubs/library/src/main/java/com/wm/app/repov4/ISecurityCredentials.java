package com.wm.app.repov4;

/**
 * Stands in for the Integration Server repository engine's logon credentials; the standalone
 * repository asks for none.
 */
public interface ISecurityCredentials {
}
