package com.zallador.installer.updatemanager;

import java.util.Objects;

/**
 * A product as written into the inventory file that is sent to the fix service.
 */
public class ProductDtoInventoryFile {

	private final String productId;
	private final String version;
	private final String displayName;

	public ProductDtoInventoryFile(String productId, String version, String displayName) {
		this.productId = productId;
		this.version = version;
		this.displayName = displayName;
	}

	public String getProductId() {
		return productId;
	}

	public String getVersion() {
		return version;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the display group; products of the inventory are not grouped, so it is empty
	 */
	public String getDiplayGroup() {
		return "";
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ProductDtoInventoryFile)) {
			return false;
		}
		ProductDtoInventoryFile product = (ProductDtoInventoryFile) other;
		return Objects.equals(productId, product.productId) && Objects.equals(version, product.version)
				&& Objects.equals(displayName, product.displayName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(productId, version, displayName);
	}

	@Override
	public String toString() {
		return productId + " " + version;
	}
}
