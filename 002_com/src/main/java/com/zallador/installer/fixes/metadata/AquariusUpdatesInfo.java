/*
 * Holds an updates repository name and the set of products disabled in it, filled all at once
 * through the setter or one entry at a time.
 */
package com.zallador.installer.fixes.metadata;

import java.util.HashSet;
import java.util.Set;

public class AquariusUpdatesInfo {

    private String repositoryName;
    private Set<DisabledProduct> disabledProducts = new HashSet<>();

    public String getRepositoryName()
    {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName)
    {
        this.repositoryName = repositoryName;
    }

    public Set<DisabledProduct> getDisabledProducts()
    {
        return disabledProducts;
    }

    public void setDisabledProducts(Set<DisabledProduct> disabledProducts)
    {
        this.disabledProducts = disabledProducts;
    }

    /**
     * Adds to whichever set is held now; DisabledProduct does not override equals, so two entries
     * with the same build and code are both kept.
     */
    public void addDisabledProduct(DisabledProduct disabledProduct){
        this.disabledProducts.add(disabledProduct);
    }
}
