/*
 * Runs the installer's create container-image command against a local HTTPS server fixture, with a
 * docker program from the docker folder put first on the PATH. Each test calls create first, which
 * fills out and log. The log has the home path replaced by HOME and each 12-hex-digit word by ID,
 * so the tests compare fixed strings. calls() keeps only log lines starting with "docker ".
 */
package com.zallador.stubs.installserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** "create container-image" against the stand-in installer server, with the docker stand-in first on the PATH */
public class ContainerImageJobTest {

	static final String PRODUCTS = "e2ei/11/WIR_10.11/Samples/Alpha,e2ei/11/WIR_10.11/Samples/Beta";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** with its fix service on HTTPS the server announces the fix feature like the real one */
	@Rule
	public StandInServer server = new StandInServer("httpsPort", "443");
	private String out;
	private List<String> log;

	/** runs the job as a user starts it; root/opt/zallador stands for what the base image installed */
	private int create(boolean installedInBaseImage, String products) throws Exception {
		File root = tmp.newFolder("root"), home = tmp.newFolder("home"), logFile = new File(tmp.getRoot(), "docker.log");
		if (installedInBaseImage) {
			new File(root, "opt/zallador/bin").mkdirs();
			Files.copy(new File("catalog/bms/AlphaCore/bin/alpha.sh").toPath(), new File(root, "opt/zallador/bin/alpha.sh").toPath());
		}
		Files.write(new File(home, "installer.bin").toPath(), new byte[1]);
		InstallerRun installer = new InstallerRun(tmp.getRoot());
		installer.options.add("-Djavax.net.ssl.trustStore=" + server.server.settings.getProperty("trustStore"));
		installer.env.put("PATH", new File("docker").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		installer.env.put("DOCKER_STUB_LOG", logFile.getPath());
		installer.env.put("DOCKER_STUB_ROOT", root.getPath());
		installer.env.put("INSTALLER_SCRIPT_HOME", home.getPath());
		installer.env.put("INSTALLER_SCRIPT_NAME", "installer.bin");
		int rc = installer.run("DistManInstallMain", "create", "container-image", "--name", "demo", "--products", products,
			"--base-image", "ubuntu:22.04", "--server", "https://127.0.0.1/cgi-bin/dataserveLOCAL.cgi", "--username", "localuser",
			"--password", "localpass", "--docker-file-snippet", "docker/Dockerfile.snippet", "--dockerignore", "docker/dockerignore",
			"--fakePlatform", "LNXAMD64");
		out = installer.out;
		log = new ArrayList<String>();
		for (String line : Files.readAllLines(logFile.toPath())) {
			log.add(line.replace(home.getPath(), "HOME").replaceAll("\\b[0-9a-f]{12}\\b", "ID"));
		}
		return rc;
	}

	private List<String> calls() {
		List<String> calls = new ArrayList<String>();
		for (String line : log) if (line.startsWith("docker ")) calls.add(line);
		return calls;
	}

	@Test
	public void buildsTheImageFromTheInstallationOfTheBaseImage() throws Exception {
		assertEquals(out, 0, create(true, PRODUCTS));
		assertEquals(Arrays.asList("docker version", "docker build -f HOME/containerWorkDir/Dockerfile-base -t demo-base"
			+ " --secret id=containerImageStageTwo.script,src=HOME/containerWorkDir/containerImageStageTwo.script .",
			"docker image ls -q demo-base", "docker create ID", "docker cp ID:/opt/zallador/ ./installation_tmp", "docker rm ID",
			"docker build -f HOME/containerWorkDir/installation_tmp/Dockerfile -t demo .", "docker image rm ID"), calls());
		String base = "    RUN --mount=type=secret,id=containerImageStageTwo.script,target=/tmp/containerImageStageTwo.script"
			+ " /tmp/installer.bin -console  -readScript /tmp/containerImageStageTwo.script -scriptErrorInteract no -debugOut";
		assertEquals(Arrays.asList("    FROM ubuntu:22.04", "    ENV SAG_HOME /opt/zallador/", "    COPY installer.bin /tmp/installer.bin",
			base), log.subList(2, 6));
		assertEquals(Arrays.asList("    FROM ubuntu:22.04", "    ENV SAG_HOME /opt/zallador/", "    ENV JAVA_HOME /opt/zallador/jvm/jvm/",
			"    ENV JRE_HOME /opt/zallador/jvm/jvm/jre/", "    COPY . /opt/zallador/"), log.subList(11, 16));
		assertTrue(log.toString(), log.contains("    ENTRYPOINT [\"/opt/zallador/bin/alpha.sh\"]"));
		assertTrue(log.toString(), log.contains("    .dockerignore: install/logs"));
	}

	@Test
	public void unknownProductStopsBeforeDocker() throws Exception {
		assertEquals(1, create(true, "e2ei/11/WIR_10.11/Samples/Gamma"));
		assertTrue(out, out.contains("The product e2ei/11/WIR_10.11/Samples/Gamma of the script is not on the installer server"));
		assertEquals(Arrays.asList("docker version"), calls());
	}

	@Test
	public void failedCopyOutOfTheBaseContainerEndsWithAnErrorAndRemovesTheBaseImage() throws Exception {
		assertEquals(1, create(false, PRODUCTS));
		assertTrue(out, out.contains("The container image demo could not be built"));
		assertTrue(out, out.contains("Could not find the file /opt/zallador/ in container"));
		assertEquals("docker image rm ID", calls().get(calls().size() - 1));
	}
}
