/*
 * Gives the program one shared holder for an IHotDeployment implementation; callers set it and
 * read it back, and it reads null until something sets it.
 */
package com.zallador.client;

public class HotDeploymentProxy {

	private IHotDeployment hotDeploymentManager;
	
	private HotDeploymentProxy(){
		
	}
	
	/**
	 * The JVM runs this class's initializer once, on the first getInstance call, so one instance
	 * exists.
	 */
	private static class HotDeploymentProxyHolder {
        private static final HotDeploymentProxy instance = new HotDeploymentProxy();
    }

    public static HotDeploymentProxy getInstance() {
        return HotDeploymentProxyHolder.instance;
    }
	
	public IHotDeployment getHotDeploymentManager() {
		return hotDeploymentManager;
	}
	
	public void setHotDeploymentManager(IHotDeployment hotDeploymentManager) {
		this.hotDeploymentManager = hotDeploymentManager;
	}
	
	

}
