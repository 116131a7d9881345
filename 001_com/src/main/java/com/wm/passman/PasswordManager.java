package com.wm.passman;

/**
 * Keeps the passwords the server stores under handles.
 */
public interface PasswordManager {
}
