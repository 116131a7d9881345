/*
 * Holds the Docker-related command-line values for one image build, copied at construction, plus
 * the directory the installer runs from. DockerClient uses that directory as its default working
 * directory, and its base image and registry credentials for login. DockerProgressPanel reads the
 * image name and base image from here. Only the Dockerfile snippet and dockerignore paths can be
 * changed afterwards.
 */
package com.zallador.installer.docker;

import com.zallador.installer.utils.Util;
import com.wm.distman.install.CommandLineArgs;

import java.nio.file.Path;

public class DockerSession {

    private Path installerExecutableDir;
    private String imageName;
    private String baseImage;
    private String registryUser;
    private String registryPwd;
    private String imageUser;
    private String imagePermissions;
    private Path dockerfileSnippet;
    private Path dockerignore;
    
    public DockerSession(CommandLineArgs cla) {
        // Uses the installer script home as the executable directory.
        this(cla, Util.getInstallerScriptHome());
    }
    
    /**
     * Lets subclasses or code in this package supply the directory instead of the script home.
     */
    protected DockerSession(CommandLineArgs cla, Path installerExecutableDir) {
        this.installerExecutableDir = installerExecutableDir;
        this.imageName = cla.getDockerImageName();
        this.baseImage = cla.getDockerBaseImage();
        this.registryUser = cla.getDockerRegistryUser();
        this.registryPwd = cla.getDockerRegistryPwd();
        this.imageUser = cla.getDockerImageUser();
        this.imagePermissions = cla.getDockerImagePermissions();
        this.dockerfileSnippet = cla.getDockerfileSnippet();
        this.dockerignore = cla.getDockerignore();
    }
    
    public Path getInstallerExecutableDir() {
        return installerExecutableDir;
    }

    public String getBaseImage() {
        return baseImage;
    }

    public String getRegistryUser() {
        return registryUser;
    }

    public String getRegistryPwd() {
        return registryPwd;
    }

    public String getImageUser() {
        return imageUser;
    }

    public String getImagePermissions() {
        return imagePermissions;
    }

    public String getImageName() {
        return imageName;
    }

    public Path getDockerfileSnippet() {
        return dockerfileSnippet;
    }

    public void setDockerfileSnippet(Path dockerfileSnippet) {
        this.dockerfileSnippet = dockerfileSnippet;
    }

    public Path getDockerignore() {
        return dockerignore;
    }

    public void setDockerignore(Path dockerignore) {
        this.dockerignore = dockerignore;
    }
}
