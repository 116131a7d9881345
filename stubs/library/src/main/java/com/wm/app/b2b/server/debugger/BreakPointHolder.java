package com.wm.app.b2b.server.debugger;

/**
 * Stands in for the Integration Server flow debugger's record of a breakpoint in a session: its
 * status (1 enabled, 2 inserted, 3 removed while still running) and the pipeline (an IData) of
 * the service while it runs at it.
 */
public class BreakPointHolder {
	private final BreakPoint bp;
	private int status;
	private Object pipeline;

	public BreakPointHolder(BreakPoint bp, int status) {
		this(bp, status, null);
	}

	public BreakPointHolder(BreakPoint bp, int status, Object pipeline) {
		this.bp = bp;
		this.status = status;
		this.pipeline = pipeline;
	}

	@SuppressWarnings("unchecked")
	public <T> T getPipeline() {
		return (T) pipeline;
	}

	public void setPipeline(Object pipeline) {
		this.pipeline = pipeline;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
