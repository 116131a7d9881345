package com.zallador.installer.products;

import com.zallador.installer.docker.ExecResult;
import com.zallador.installer.exception.ExecuteScriptException;
import com.zallador.installer.utils.CommandExecutor;
import com.wm.distman.install.DistManUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * An installed product with an administrator user (flag hasAdminUser). Its product data names the script
 * that sets the administrator password: entry "passwordScript" with the keys "unix" and "windows".
 * The script is called with the encrypted password, the key and whether the password must be changed at
 * first login ("true"/"false"); it decrypts the password with com.zallador.installer.security.Main.
 */
public class AdminPasswordProduct {

    private static final String HIDDEN = "*****";

    private final String canonicalId;
    private final ProductData productData;

    public AdminPasswordProduct(String canonicalId, ProductData productData) {
        this.canonicalId = canonicalId;
        this.productData = productData;
    }

    public String getCanonicalId() {
        return canonicalId;
    }

    public void executeAdminPasswordScript(String encryptedAdminPassword, boolean isChangeAdminPasswordAtFirstLogin,
            String encryptKey) throws ExecuteScriptException {
        String script = productData.getPasswordScriptData().getValue(DistManUtils.isAnyWindows() ? "windows" : "unix");
        if (script.isEmpty()) {
            throw new ExecuteScriptException("No administrator password script for " + canonicalId);
        }
        File scriptFile = new File(script);
        String changeAtFirstLogin = String.valueOf(isChangeAdminPasswordAtFirstLogin);
        CommandExecutor executor = new CommandExecutor();
        executor.command(Arrays.asList(script, HIDDEN, HIDDEN, changeAtFirstLogin),
                script, encryptedAdminPassword, encryptKey, changeAtFirstLogin);
        ExecResult result;
        try {
            result = executor.execute(scriptFile.getAbsoluteFile().getParentFile(), null);
        } catch (IOException e) {
            throw new ExecuteScriptException("Cannot run " + script, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ExecuteScriptException("Interrupted while running " + script, e);
        }
        if (result.getExitCode() != 0) {
            throw new ExecuteScriptException(script + " ended with exit code " + result.getExitCode() + ": " + result.getCommandOutput());
        }
    }
}
