/*
 * Writes a setenv script at the standard "setEnvScript" location that points JAVA_HOME and
 * JRE_HOME at the install JVM directory, as a batch file on Windows and a sh script elsewhere. On
 * non-Windows systems the script is then given mode 755. writeSetEnv builds the text in the sb
 * field and writeOut writes it, so sb must be built before writeOut runs.
 */
package com.wm.distman.install;

import com.wm.distman.helpers.IFileHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class InstallSetEnv {

    private IInstallerAccess installerAccess;

    private StringBuilder sb;
	
	public InstallSetEnv(IInstallerAccess installerAccess) {
		this.installerAccess = installerAccess;
	}

    public void writeSetEnv() throws IOException{		
		File setEnvFile = installerAccess.getStandardLocation("setEnvScript");
		// Without a script location or a JVM directory, nothing is written and no error is raised.
		if(setEnvFile == null) {
			return;
        }

        String jvmPath = installerAccess.getInstallJVMDir(false);
		if (jvmPath == null) {
			return;
		}

		sb = new StringBuilder();

		boolean isWin = DistManUtils.isAnyWindows();
		if (isWin) {
            sb.append("@ECHO OFF").append(System.lineSeparator());
            sb.append("SET JAVA_HOME=").append(jvmPath).append(System.lineSeparator());
			
            // For example, with jvmPath C:\jvm, JRE_HOME becomes C:\jvm\jre only when jreCheck is
            // enabled and a JRE is present; otherwise it equals JAVA_HOME.
            if(installerAccess.isFeatureEnabled("jreCheck") && installerAccess.hasJre(null)) {
                sb.append("SET JRE_HOME=").append(jvmPath).append(File.separator).append("jre").append(System.lineSeparator());
            } else {
                sb.append("SET JRE_HOME=").append(jvmPath).append(System.lineSeparator());
            }
        } else {
            sb.append("#!/bin/sh").append(System.lineSeparator());
            // Quoting keeps paths containing spaces intact in sh.
            sb.append("JAVA_HOME=\"").append(jvmPath).append("\"").append(System.lineSeparator());
            sb.append("export JAVA_HOME").append(System.lineSeparator());
		
            if(installerAccess.isFeatureEnabled("jreCheck") && installerAccess.hasJre(null)) {
                sb.append("JRE_HOME=\"").append(jvmPath).append(File.separator).append("jre").append("\"").append(System.lineSeparator());
            } else {
                sb.append("JRE_HOME=\"").append(jvmPath).append("\"").append(System.lineSeparator());
            }
            sb.append("export JRE_HOME").append(System.lineSeparator());
		}	
		writeOut(setEnvFile);

        if (!isWin) {
            IFileHelper setEnvFileHelper = installerAccess.createFileHelper(setEnvFile);
            // The octal literal 0755 is rwxr-xr-x, so the script can be executed.
            final int perm755 = 0755;
            if (setEnvFileHelper == null) {
                ClientLog.warning("FileHellper is null. Could not change file permissions.");
            } else {
                ClientLog.println("Setting 755 permission to the file: " + setEnvFile.getAbsolutePath());
                if (!setEnvFileHelper.chmod(perm755)) {
                    ClientLog.println("Could not change permissions on file: " + setEnvFile.getAbsolutePath());
                }
            }
        }
		
	}
	
	private void writeOut(File envFile) throws IOException {
        ClientLog.println("ISE> write out setenv file: ", envFile.getAbsolutePath());

        File pFile = envFile.getParentFile();
        if (pFile != null) {
            pFile.mkdirs();
            // A failed mkdirs is only logged; the FileWriter below then fails with an IOException.
            if (!pFile.exists()) {
                ClientLog.warning("ISE> Failed to create directory: ", pFile.getAbsolutePath());
            }
        }
        // FileWriter replaces any existing file and uses the platform default charset.
        BufferedWriter bw = new BufferedWriter(new FileWriter(envFile));
        try {
            bw.append(sb);
        } finally {
            bw.close();
        }
	}

}
