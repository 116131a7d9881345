package com.zallador.installer.services;

import com.zallador.installer.products.AdminPasswordProduct;
import com.zallador.installer.products.DockerProduct;
import com.zallador.installer.products.ProductData;
import com.wm.distman.install.CommandLineArgs;
import com.wm.distman.install.IInstallerAccess;
import com.wm.distman.install.InstallerProductProps;
import com.wm.distman.install.props.Flags;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Answers questions about the installed and the selected products.
 */
public class ProductInventoryFacade {

    // product property holding the product data JSON; %installDir% in it stands for the installation directory
    private static final String PRODUCT_DATA = "productData";

    private final IInstallerAccess installerAccess;

    public ProductInventoryFacade(IInstallerAccess installerAccess) {
        this.installerAccess = installerAccess;
    }

    /**
     * @return true if an installed product or a product selected for installation has the flag
     */
    public boolean hasFlagInstalledSelectedProduct(Flags flag) {
        InstallerProductProps ipp = installerAccess.getInstallerProductProps();
        return Stream.concat(ipp.getLocalProductsSet().stream(), ipp.getRemoteEnabledProductsSet().stream())
                .anyMatch(product -> ipp.productIsOfType(product, flag.getName()));
    }

    /**
     * @return the selected container runtime products: flagged DockerRuntime or chosen as runtime product
     */
    public Set<DockerProduct> getRemoteEnabledDockerProducts() {
        InstallerProductProps ipp = installerAccess.getInstallerProductProps();
        CommandLineArgs cla = installerAccess.getCommandLineArgs();
        Set<String> products = new TreeSet<>(ipp.getCanonicalNamesOfSelectedRuntimeProduct());
        ipp.getRemoteEnabledProductsSet().stream()
                .filter(product -> ipp.productIsOfType(product, Flags.DOCKERRUNTIME_FLAG.getName()))
                .forEach(products::add);
        return products.stream()
                .map(product -> new DockerProduct(product, cla.getDockerfileSnippet(), cla.getDockerignore()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * @return the products among the given ones that have an administrator user
     */
    public Set<AdminPasswordProduct> mapCanonicalIdsToAdminPasswordProducts(Set<String> canonicalIds) {
        InstallerProductProps ipp = installerAccess.getInstallerProductProps();
        Properties placeholders = new Properties();
        if (installerAccess.getInstallDir() != null) {
            placeholders.setProperty("installDir", installerAccess.getInstallDir());
        }
        return canonicalIds.stream()
                .filter(ipp::isAdminUserProduct)
                .map(product -> {
                    String json = ipp.getProp(product, PRODUCT_DATA);
                    return new AdminPasswordProduct(product, json == null ? new ProductData() : new ProductData(json, placeholders));
                })
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
