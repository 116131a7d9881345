/*
 * Gives read access to a readme's text, the only member callers need.
 */
package com.zallador.installer.fixes.readme;

public interface IFormattedReadme
{
    String getText();
}
