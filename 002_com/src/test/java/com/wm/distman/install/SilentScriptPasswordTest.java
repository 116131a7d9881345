/*
 * Tests the silent-install script round trip through SilentInstallManager. Passwords are written
 * as "@secure@" values and read back in clear under the same master password, and -scriptVar
 * values override script entries. Read scripts can pull in other script files and environment
 * values. Each test first calls installer, which puts a fresh InstallerAccess into the static
 * DistMan.installerAccess and sets up the password manager; a SilentInstallManager is built only
 * after that, since it is created against that shared state. The tests also check that a different
 * master password gives no plain text and what -scriptErrorInteract no sets.
 */
package com.wm.distman.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SilentScriptPasswordTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call replaces what an earlier call set up, so a test can write with one installer and
	 * read with a second. The master password is set before initPasswordManager;
	 * otherMasterPasswordDoesNotDecrypt shows the password manager's results depend on it.
	 */
	private InstallerAccess installer(String master, String... argv) throws Exception {
		InstallerAccess ia = new InstallerAccess();
		// The code under test finds the installer through this static field.
		DistMan.installerAccess = ia;
		ia.setCommandLineArgs(new CommandLineArgs(true, argv));
		ia.setMasterPassword(master.toCharArray());
		DistManUtils.initPasswordManager(true, true, true);
		return ia;
	}

	@Test
	public void writesPasswordsSecuredAndReadsThemBackWithScriptVars() throws Exception {
		File script = new File(tmp.getRoot(), "install.script");
		// The boolean given to SilentInstallManager is false here for writing and true below for
		// reading, matching the -writeScript and -readScript switches.
		installer("master", "-writeScript", script.getPath());
		SilentInstallManager writer = new SilentInstallManager(false, script.getPath());
		writer.getSilentProperties().setProperty("Password", "secret");
		writer.getSilentProperties().setProperty("InstallDir", "/opt/a");
		writer.writeScript();
		// Only the @secure@ prefix of the stored password is checked, not the text after it.
		assertTrue(new String(Files.readAllBytes(script.toPath()), "UTF-8").contains("Password=@secure@"));

		// The same master password is used again, so the secured value can be turned back into
		// "secret". The -scriptVar InstallDir=/opt/b replaces the /opt/a stored in the script.
		installer("master", "-readScript", script.getPath(), "-scriptVar", "InstallDir=/opt/b");
		SilentInstallManager reader = new SilentInstallManager(true, script.getPath());
		assertEquals("secret", reader.getSilentProperties().getProperty("Password"));
		assertEquals("/opt/b", reader.getSilentProperties().getProperty("InstallDir"));
	}

	@Test
	public void installerWithNoScriptToReadWritesOne() throws Exception {
		File script = new File(tmp.getRoot(), "written.script");
		// setInstaller(true) marks the run as the installer. The test expects the script to be
		// written even though no script is given to read.
		installer("m", "-writeScript", script.getPath()).setInstaller(true);
		// The cast selects the constructor taking a String for the script to read, here null,
		// rather than the boolean one.
		SilentInstallManager writer = new SilentInstallManager((String) null, script.getPath());
		writer.getSilentProperties().setProperty("InstallDir", "/opt/a");
		writer.writeScript();
		assertTrue(new String(Files.readAllBytes(script.toPath()), "UTF-8").contains("InstallDir=/opt/a"));
	}

	@Test
	public void otherMasterPasswordDoesNotDecrypt() throws Exception {
		String secured = installer("master").getInstallerPasswordManager().encrypt("secret".toCharArray());
		// A value encrypted under "master" and decrypted under "other" gives null rather than text
		// or an exception.
		assertNull(installer("other").getInstallerPasswordManager().decrypt(secured));
	}

	@Test
	public void scriptErrorInteractNoExitsWithoutWaiting() throws Exception {
		InstallerAccess ia = installer("m", "-scriptErrorInteract", "no");
		// With "no", the installer waits zero seconds on a script error and exits.
		assertEquals(0, ia.getScriptErrorSeconds());
		assertTrue(ia.isScriptErrorExit());
	}

	@Test
	public void scriptJoinsIncludedFilesEnvironmentValuesAndDecodedScriptVars() throws Exception {
		File part = tmp.newFile("products.script");
		Files.write(part.toPath(), "InstallProducts=e2ei/11/WIR_10.11/Samples/Beta\nInstallDir=/ignored\n".getBytes("UTF-8"));
		File script = tmp.newFile("main.script");
		// the first value of a property counts, but for the product lists, which are joined
		Files.write(script.toPath(), ("# comment\nInstallDir=/opt/a\nInstallProducts=e2ei/11/WIR_10.11/Samples/Alpha\nPath=$PATH$\n"
			+ part.getPath() + "\n").getBytes("UTF-8"));
		// "local%40user" is decoded to local@user. "broken" has no '=', and reading is still
		// expected to succeed.
		installer("m", "-readScript", script.getPath(), "-scriptVar", "Username=local%40user", "-scriptVar", "broken");
		SilentInstallManager reader = new SilentInstallManager(true, script.getPath());
		// Alpha from the main script comes first, then Beta from the included file, joined with a
		// comma.
		assertEquals("e2ei/11/WIR_10.11/Samples/Alpha,e2ei/11/WIR_10.11/Samples/Beta", reader.getSilentProperties().getProperty("InstallProducts"));
		assertEquals("/opt/a", reader.getSilentProperties().getProperty("InstallDir"));
		// $PATH$ in the script is replaced by the PATH environment variable.
		assertEquals(System.getenv("PATH"), reader.getSilentProperties().getProperty("Path"));
		assertEquals("local@user", reader.getSilentProperties().getProperty("Username"));
		// True here because the main script names another script file to include.
		assertTrue(reader.getCombinedScript());
	}
}
