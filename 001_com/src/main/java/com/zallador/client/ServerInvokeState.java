/*
 * Carries tenant, stage and user name for the current thread; each constructor registers the new
 * object as the thread's current state, which getCurrentState then returns.
 */
package com.zallador.client;

public class ServerInvokeState {
	
	/**
	 * Inheritable, so threads started after a state is set begin with the same object, shared
	 * rather than copied.
	 */
	private static InheritableThreadLocal<ServerInvokeState> currentThreadState = new InheritableThreadLocal<ServerInvokeState>();     

	private String tenantId;
	private String stage;
	private String userName;
	
	public ServerInvokeState (){
		currentThreadState.set(this);
	}
	
	public ServerInvokeState (String tenantId, String stage, String userName){
		this.tenantId = tenantId;
		this.stage = stage;
		this.userName = userName;
		currentThreadState.set(this);
	}
	
	public static ServerInvokeState getCurrentState(){
		return currentThreadState.get();
	}
	
	public String getTenantId() {
		return tenantId;
	}
	
	public String getStage() {
		return stage;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
	
	public void setStage(String stage) {
		this.stage = stage;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
}
