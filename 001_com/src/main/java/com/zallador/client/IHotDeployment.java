/*
 * Declares a hot-deployment manager's settings and status getters, plus blockIfHotDeploy with and
 * without a timeout and boolean result.
 */
package com.zallador.client;

public interface IHotDeployment {
	
	boolean isEnableHotDeployment();
	int getHotDeploymentTimeout();
	boolean isHotDeploymentAutoRecover();
	boolean isHotDeploymentInProgress();
	String getHotDeploymentPackageName();
	void blockIfHotDeploy(String traceCorrelationId);
	boolean blockIfHotDeploy(String traceCorrelationId, long timeOut);
}
