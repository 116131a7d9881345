package com.wm.distman.install;

import java.util.ArrayList;

/**
 * <p>
 * Represents a product that is to be installed or uninstalled.  It informs the 
 * installer about the product's name, id and special actions.
 * </p>
 */
public class SudoProduct {

	private String id;
	private boolean isLocal;
	private ArrayList actions;
	private InstallerProductProps ipp;
	private SudoProduct localToUpgrade;
	private IInstallerAccess installerAccess;
	
	/**
	 * 	Returns the full id of this product.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * 	Returns a stripped version of the product id containing only the part 
	 *  after the last "/".
	 */
	public String getName() {
		// Keeps only the text after the last "/", so "a/b/c" gives "c". With no "/", lastIndexOf
		// gives -1 and the substring starts at 0, so the whole id comes back. An id ending in "/"
		// gives an empty name.
		return id.substring(id.lastIndexOf("/") + 1);	
	}
	
	/**
	 *  Answer question "is this a local product or remote"?
	 */
	public boolean isLocal() {
		return isLocal;	
	}

	/**
	 *	Constructor.  Stores a handle to the product properties so that they can be used to
	 *  obtain additional information about how to handle the product.
	 */
	public SudoProduct(String id, boolean isLocal, IInstallerAccess installerAccess) {
		this.id = id;
		this.isLocal = isLocal;
		this.installerAccess = installerAccess;
		// The product properties are fetched once here, and every later dependency check uses this
		// reference.
		this.ipp = installerAccess.getInstallerProductProps();
		actions = new ArrayList();
	}
	
	/**
	 * Adds an action to the list of actions that are available for this product. 
	 */
	void addAction(SudoAction action) {
		actions.add(action);	
	}

	/**
	 * Returns the actions array list
	 */
	ArrayList getActions() {
		return actions;
	}

   /**
    * Obtains the "State" pre-uninstall action (type 1) of this product.
	*/
    public SudoAction getPreUninstallAction() {
	   // Actions are searched in the order they were added, and only the first match is returned.
	   // Null means there is none. The other getters below follow the same rule for their own
	   // type.
	   for (int i=0; i<actions.size(); i++) {
		  SudoAction action = (SudoAction)actions.get(i);
		  if (action.getType() == 1 && action.isStateAction()) {
			return action;
		  }
	   }
	
	   return null;
    }
	
   /**
    * Obtains the "script" pre-uninstall action (type 1) of this product.
	*/
	public SudoAction getPreUninstallScript() {
	   for (int i=0; i<actions.size(); i++) {
		  SudoAction action = (SudoAction)actions.get(i);
		  if (action.getType() == 1 && !action.isStateAction()) {
			return action;
		  }
  	   }
	
	   return null;
	}
	
	/**
	 * Obtains the "State" post-install action (type 0) of this product.
	 */
	 public SudoAction getPostInstallAction() {
		for (int i=0; i<actions.size(); i++) {
			SudoAction action = (SudoAction)actions.get(i);
			if (action.getType() == 0 && action.isStateAction()) {
				return action;
			}
		}
	
		return null;
	 }	
	
	/**
	 * Obtains the "Script" post-install action (type 0) of this product.
	 */
	public SudoAction getPostInstallScript() {
	   for (int i=0; i<actions.size(); i++) {
		  SudoAction action = (SudoAction)actions.get(i);
		  if (action.getType() == 0 && !action.isStateAction()) {
			return action;
		  }
	   }
	
	   return null;		
	}
	
	/**
	 * Obtains the post-update action (type 3) of this product.
	 */
	public SudoAction getPostUpdateAction() {
		for (int i=0; i<actions.size(); i++) {
			SudoAction action = (SudoAction)actions.get(i);
			if (action.getType() == 3) {
				return action;
			}
		}
	
		return null;		
	}
	
	/**
	 * Enables the pre-uninstall state actions of this product, unless the product has a
	 * post-update action.  (Note: we use the term *Enable* rather than *Execute* since the
	 * real work happens later on.)
	 */
	public void enablePreInstallAction() {
	   /* 
	    * If there is a post-update action for this product, nothing is enabled.
		*/
      for (int i=0; i<actions.size(); i++) {
		// Any type 3 action, enabled or not, stops all enabling below.
		SudoAction action = (SudoAction)actions.get(i);
		if (action.getType() == 3) {
		   return;
		}
	  }
	   
	  // Enables the same type 1 state actions as enablePreUninstallAction. It enables every match,
	  // not only the first.
	  for (int i=0; i<actions.size(); i++) {
		SudoAction action = (SudoAction)actions.get(i);
		if (action.getType() == 1 && action.isStateAction()) {
		   action.setEnabled(true);
		}
	  }
	}
	
   /*
	* Enables the post-install state actions of this product.  (Note: we use the term
	* *Enable* rather than *Execute* since the real work happens later on.)
	*/
	public void enablePostInstallAction() {
	   for (int i=0; i<actions.size(); i++) {
			SudoAction action = (SudoAction)actions.get(i);
			if (action.getType() == 0 && action.isStateAction()) {
				action.setEnabled(true);
			}
		}
	}
	
	/*
	 * Enable's the execution of any post-install script(s) for this product.
	 */
	public void enablePostInstallScript() {
	    for (int i=0; i<actions.size(); i++) {
			SudoAction action = (SudoAction)actions.get(i);
			if (action.getType() == 0 && !action.isStateAction()) {
				action.setEnabled(true);
			}
		}
	}
	
	/*
	 * Enables the execution of any pre-uninstall state action(s) for this product.
	 */
	public void enablePreUninstallAction() {
		for (int i=0; i<actions.size(); i++) {
		   SudoAction action = (SudoAction)actions.get(i);
		   if (action.getType() == 1 && action.isStateAction()) {
			  action.setEnabled(true);
		   }
		}
	}
	
	/**
	 * Enable's execution of any pre-uninstall script for this product to 
	 * be executed before the uninstall proceeds.
	 */
	public void enablePreUninstallScript() {
		for (int i=0; i<actions.size(); i++) {
		   SudoAction action = (SudoAction)actions.get(i);
		   if (action.getType() == 1 && !action.isStateAction()) {
			  action.setEnabled(true);
		   }
		}
	}
	

	/**
	 * Checks to see if the target product is a product that this product needs.  The dependency
	 * info is provided by InstallerProductProps.
	 */
	public boolean dependsOn(SudoProduct targetProduct) {
		return dependsOn(targetProduct.getId());
	}
	
	/**
	 * Checks to see if the targetProductId is a product that this product needs.  The dependency
	 * info is provided by InstallerProductProps.
	 */
	public boolean dependsOn(String targetProductId) {
		// The dependency counts only when the first element of the answer is the target id. A null
		// answer means no dependency. a.dependsOn(b) asks the same question as b.isRequiredBy(a).
		String[] result = ipp.getTargetDependProducts(new String[] {targetProductId}, getId());
		if (result != null && result[0].equals(targetProductId)) {
			return true;
		}
		return false;
	} 
	
	/**
	 * Checks to see if this product is needed by the source product.  The dependency
	 * info is provided by InstallerProductProps.
	 */
	public boolean isRequiredBy(SudoProduct sourceProduct) {
		return isRequiredBy(sourceProduct.getId());
	}
	
	/**
	 * Checks to see if this product is needed by the product with the sourceProductId.  The
	 * dependency info is provided by InstallerProductProps.
	 */
	public boolean isRequiredBy(String sourceProductId) {
		// Same query as dependsOn with the roles swapped: this product is the target and
		// sourceProductId is the dependent.
		String[] result = ipp.getTargetDependProducts(new String[] {getId()}, sourceProductId);
		if (result != null && result[0].equals(getId())) {
			return true;
		}
		return false;
	} 

	/**
	 * Passing null makes isUpgrade false again.
	 */
	public void setLocalToUpgrade(SudoProduct localToUpgrade) {
		this.localToUpgrade = localToUpgrade;
	}
	
	/**
	 * If we are not running as the installer then this will always be false.
	 */
	public boolean isUpgrade() {
		// A stored localToUpgrade counts only while running as the installer.
		if (installerAccess.isInstaller()) {
		  return localToUpgrade != null;
		}
		return false;		
	}
	
	public SudoProduct getLocalToUpgrade() {
		return localToUpgrade;
	}

	@Override
	public int hashCode() {
		// Hash and equality use only the id, so a local and a remote product with the same id are
		// equal and collide in sets and maps. A null id hashes to 31 (31 * 1 + 0).
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a SudoProduct with the same
		// id.
		if (getClass() != obj.getClass())
			return false;
		final SudoProduct other = (SudoProduct) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	

}
