/*
 * Creates an inventory JSON file through a staged builder: newBuilder, then create with the file
 * name, then noMoreParameters, then build. A single Step object backs every stage and holds the
 * installer access and the file name. build gathers the hostname, platform, Update Manager version
 * and remote-enabled products and hands them to InventoryGenerator, which writes the file. It then
 * returns that generator.
 */
package com.zallador.installer.updatemanager;

import com.zallador.installer.utils.EnvironmentUtil;
import com.zallador.installer.utils.ProductUtil;
import com.wm.distman.install.DebugLog;
import com.wm.distman.install.DistManUtils;
import com.wm.distman.install.IInstallerAccess;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Optional;
import java.util.Set;

public final class InventoryFileBuilder {

	public interface InventoryFileBuilderStep {
		InventoryFileBuilderStep create(String fileName);

		BuildStep noMoreParameters();
	}

	public interface BuildStep {
		Optional<InventoryGenerator> build();
	}

	public static InventoryFileBuilderStep newBuilder(IInstallerAccess installerAccess) {
		return new Step(installerAccess);
	}

	/**
	 * create is the only setter of fileName, so calling noMoreParameters without it leaves the
	 * name null when build runs.
	 */
	public static class Step implements InventoryFileBuilderStep, BuildStep {

		private IInstallerAccess installerAccess;
		private String fileName;

		/**
		 * Generic builder class.
		 * 
		 * @param installerAccess
		 */
		Step(IInstallerAccess installerAccess) {
			this.installerAccess = installerAccess;
		}

		@Override
		public BuildStep noMoreParameters() {
			return this;
		}

		@Override
		public InventoryFileBuilderStep create(String fileName) {
			this.fileName = fileName;
			return this;
		}

		@Override
		public Optional<InventoryGenerator> build() {
			String hostname = generateHostname();
			File f = null;

			try {
				f = installerAccess.getTempFilesUtils().createFile(fileName);
			} catch (IOException e) {
				DebugLog.debug(DebugLog.SEVERITY_ERROR,
						"IFB >> Creation of an InventoryFile used for retrieving fixes metadata fails!");
				return Optional.empty();
			}

			File updateManagerDir = new File(installerAccess.getInstallDir(),
					"SAGUpdateManager");
			// Image reader installs take the platform from the image; other installs use the
			// current package string.
			String platform = installerAccess.isImageReaderInstall() ? installerAccess
					.getImagePlatform() : DistManUtils.pkgString();

			final Set<ProductDtoInventoryFile> products = ProductUtil
					.convertPassedStringProductsToProductDTOs(
							installerAccess,
							installerAccess.getInstallerProductProps().getRemoteEnabledProductsSet());

			InventoryGenerator inventoryGenerator = new InventoryGenerator(f, platform,
					EnvironmentUtil.getUpdateManagerVersion(updateManagerDir), hostname, products);
			inventoryGenerator.inventoryGenerate();
			return Optional.of(inventoryGenerator);
		}

		/**
		 * Falls back to "unknown" when the local host name cannot be resolved.
		 */
		private String generateHostname() {
			String hostname = null;
			try {
				hostname = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				hostname = "unknown";
				e.printStackTrace();
			}
			return hostname;
		}
	}

	private InventoryFileBuilder() {

	}
}
