package com.zallador.installer.updatemanager;

import com.zallador.installer.fixes.metadata.DisabledProduct;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

/**
 * equals and hashCode use only the base uri field and the concrete class. Subclasses keep their
 * own uri field and must copy it into super.uri, or equality sees null.
 */
public abstract class FixRepoDesc {

	public enum FixRepoType {
		/**
		 * Both constants start as non-production. isProduction is a mutable field on the shared
		 * constant, so a change is seen by every holder of that value.
		 */
		IMAGE(false), EMPOWER(false);

		boolean isProduction = false;

		FixRepoType(boolean isProduction) {
			this.isProduction = isProduction;
		}

		public boolean isProduction() {
			return isProduction;
		}
	}

	public static final String SDC_PREFFIX = "sdc";

	protected String displayName;

	protected URI uri;
	private Set<DisabledProduct> disabledProducts = new HashSet<>();

	private File updatesMetadataFile;

	public String getDisplayName() {
		return displayName;
	}

	public abstract URI getId();

	public boolean isLocal() {
		return false;
	}

	/**
	 * Get the file location for the repo. Applies only for local repos and SDC
	 * 
	 * @return the file location, or null if it is a remote repo
	 */
	public abstract File getLocation();

	/**
	 * Get the repo type
	 * 
	 * @return
	 */
	public abstract FixRepoType getRepoType();

	/**
	 * Get the full metadata repo URI
	 * 
	 * @return the full metadata repo URI
	 */
	public abstract URI getFullMetadataID();

	/**
	 * Return if ssl is enabled over the fix repository URL
	 * 
	 * @return true if ssl is enabled, otherwise false
	 */
	public boolean isSslEnabled() {
		// The default is no SSL. The remote subclass derives it from its URI scheme.
		return false;
	}

	@Override
	public String toString() {
		return "FixRepoDesc [displayName=" + displayName + ", getId=" + getId() + ", getLocation="
				+ getLocation() + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((uri == null) ? 0 : uri.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match means a local and a remote descriptor are never equal, even with the
		// same URI.
		if (getClass() != obj.getClass()) {
			return false;
		}
		FixRepoDesc other = (FixRepoDesc) obj;
		if (uri == null) {
			if (other.uri != null) {
				return false;
			}
		} else if (!uri.equals(other.uri)) {
			return false;
		}
		return true;
	}

	public Set<DisabledProduct> getDisabledProducts() {
		return disabledProducts;
	}

	public void setDisabledProducts(Set<DisabledProduct> disabledProducts) {
		this.disabledProducts = disabledProducts;
	}

	public File getUpdatesMetadataFile() {
		return updatesMetadataFile;
	}

	public void setUpdatesMetadataFile(File updatesMetadataFile) {
		this.updatesMetadataFile = updatesMetadataFile;
	}
}
