/*
 * Picocli subcommand that turns container-image options into settings on the inherited cla object.
 * Annotated setters run while the command line is parsed and forward their values to cla straight
 * away. After parsing, run checks credentials, sets the container flags and creates the silent
 * script, then applies the proxy and the admin password. Invalid input is reported through picocli
 * exceptions.
 */
package com.wm.distman.install;

import com.zallador.installer.exception.InvalidPasswordException;
import com.zallador.installer.utils.AdministratorPasswordUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;

import picocli.CommandLine.Command;
import picocli.CommandLine.HelpCommand;
import picocli.CommandLine.InitializationException;
import picocli.CommandLine.Model.CommandSpec;
import picocli.CommandLine.Option;
import picocli.CommandLine.ParameterException;
import picocli.CommandLine.Spec;

/**
 * Option descriptions come from the named resource bundle, and a help subcommand is attached.
 */
@Command(name = "container-image", subcommands = HelpCommand.class, customSynopsis = "", resourceBundle = "com.wm.distman.install.containerImageCommand", optionListHeading = "container-image options%n")
class ContainerImageCommand extends BaseCommand implements Runnable {
    @Spec
    CommandSpec spec;

    @Option(names = { "--admin-password" }, required = false)
    public String adminPassword;

    @Option(names = "--base-image", paramLabel = "image-name:tag")
    public String baseImage;

    @Option(names = "--registry-user", paramLabel = "user")
    String registryUser;

    /**
     * interactive lets picocli prompt for the password when the option is given without a value.
     */
    @Option(names = "--registry-password", interactive = true)
    char[] registryPwd;

    @Option(names = "--configuration", paramLabel = "OpenShift")
    String configuration;

    @Option(names = "--image-user", paramLabel = "image-user", hidden = true)
    String imageUser;

    @Option(names = "--image-permissions", paramLabel = "image-permissions", hidden = true)
    String imagePermissions;

    public ContainerImageCommand() {}

    @Override
    public void run() {
        debugOptions();
        // Validation runs first, so missing credentials fail before any container settings are
        // written to cla.
        afterParseValidation();

        dockerOptions();
        setProxy();
        setAdminPassword();
    }

    void setProxy() {
        if(proxy!=null && proxy.proxyURL!=null) {
            URL pr = proxy.proxyURL;
            String prUser = proxy.proxyUser;
            String prPass = proxy.proxyPass;
            // This local variable hides the inherited proxy field; only the new NetworkProxy,
            // built from URL, password and user in that argument order, is passed to cla.
            NetworkProxy proxy = new NetworkProxy(pr, prPass, prUser);
            this.cla.setHttpProxy(proxy);
        }
    }

    void dockerOptions() {
        // mark this run as container image creation
        cla.setDockerCreateImage(true);
        // fail on first error
        cla.setFailFast(true);

        cla.setDockerBaseImage(baseImage);
        cla.setDockerRegistryUser(registryUser);
        cla.setConfiguration(configuration);
        
        // Without the option, cla's registry password is left unset rather than set to an empty
        // string.
        if(registryPwd!=null) cla.setDockerRegistryPwd(new String(registryPwd));
        
        cla.setDockerImageUser(imageUser);
        cla.setDockerImagePermissions(imagePermissions);
        
        // Runs after the setters above, so the script helper receives cla with those values
        // already in place.
        try {
            // let the helper class create the silent script
            File silentFile = ContainerImageHelper.createContainerEnvironmentSilentScript(cla);
            // set the silent script to install/create the image in the container
            cla.setSilentFilename(silentFile.getAbsolutePath());
        }catch(IOException e) {
            // An I/O failure becomes picocli's InitializationException, keeping the cause.
            throw new InitializationException("Cannot prepare container command: ", e);
        }

        cla.setIsDummyInstall(true);
    }

    /**
     * Checks that credentials were given when no image file is used.
     */
    void afterParseValidation() {     
        // if previously finding an image, we don't need to check again for user/pass credentials
        if(cla.imageFile==null) {
            // Applies only when no image file is set; the user and pass switches are both
            // required, and either one missing fails with a usage error.
            if((cla.getSwitch("user")==null)||(cla.getSwitch("pass")==null))
                throw new ParameterException(spec.commandLine(), "Please provide --username and --password options.");
        }
    }

    private void setAdminPassword() {
        // The option takes precedence over the INSTALLER_ADMIN_PASSWORD environment variable; with
        // neither, null reaches cla without validation.
        if(adminPassword==null) adminPassword=System.getenv("INSTALLER_ADMIN_PASSWORD");

        if(adminPassword!=null) {
            try {
                AdministratorPasswordUtil.validatePassword(adminPassword.toCharArray());
            } catch (InvalidPasswordException e) {
                // The validator's own message is dropped in favour of the localized
                // password-requirements text.
                throw new ParameterException(spec.commandLine(), DistManUtils.msg(cla.rb,"AdministratorPasswordWizardPanel.passwordRequirements"));
            }
        }  

        cla.setAdminPassword(adminPassword);
    }

    /* 
     * SETTERS (DELEGATES)
     */

    @Option(names = "--name", arity = "1", paramLabel = "image-name:tag", required = true)
    void setImageName(String imgName) {
        // Passes the name with cla and spec to ContainerImageHelper; this setter stores nothing
        // itself.
        ContainerImageHelper.validateContainerName(imgName, cla, spec);
    }

    /**
     * Without --fixes the value is spro:all; --fixes with no value gives an empty string.
     */
    @Option(names = "--fixes", paramLabel = "[<fix1>,<fix2>,...]", hideParamSyntax = true, arity = "0..*", defaultValue = "spro:all", fallbackValue = "")
	void setFixes(String fixes) {
        this.cla.setFixes(fixes);
    }

    @Option(names = "--products", paramLabel = "[<product1>,...]", hideParamSyntax = true, arity = "0..*", required = true)
    void setProducts(String products) {
        this.cla.setProducts(products);
    }

	@Option(names = "--docker-file-snippet", hidden = true)
    void setDockerfileSnippet(Path val) {
        this.cla.setDockerfileSnippet(val);
    }

    @Option(names = "--dockerignore", hidden = true)
    void setDockerignore(Path val) {
        this.cla.setDockerignore(val);
    }

    @Option(names = "--updateManagerRepository", hidden = true)
    void setUpdateManagerRepository(String val) {
        this.cla.setUpdateManagerRepository(val);
    }

    /**
     * Hidden option.
     */
    @Option(names = "--scriptErrorInteract", hidden = true, defaultValue="no")
    void setScriptErrorInteract(String val) {
        // Stored as a raw switch, defaulting to no when the option is absent.
        this.cla.setSwitch("scriptErrorInteract",val);
    }

    /**
     * Hidden option.
     */
    @Option(names = { "--loadJar", "--loadJars" }, hidden = true)
    void setJars(String val) {
        // Both option spellings feed this one setter.
        this.cla.setLoadJar(val);
    }
}
