package com.wm.app.b2b.server.debugger;

import com.wm.app.b2b.server.debugger.command.DebuggerCommand;
import com.wm.data.IData;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowState;

import java.util.List;

/**
 * A flow debugging session: the breakpoints a debugger client has set (each with a status and,
 * while the service runs at it, its pipeline), the call stack of the debugged flow and its
 * flow states.
 */
public interface BreakPointSession extends java.io.Serializable {

	BreakPointClientData getBreakPointClientData();

	void breakPointActivated(BreakPoint bp);

	String getSessionId();

	DebuggerCommand execute(DebuggerCommand command) throws BreakPointNotFoundException, BreakPointException;

	IData getPipeline(BreakPoint bp) throws BreakPointNotFoundException;

	void setPipeline(BreakPoint bp, IData pipeline);

	int getStatus(BreakPoint bp) throws BreakPointNotFoundException;

	void setStatus(BreakPoint bp, int status) throws BreakPointNotFoundException;

	boolean hasBreakPoint(BreakPoint bp);

	void insertBreakPoint(BreakPoint bp, int status);

	void insertBreakPoint(BreakPoint bp);

	void insertEnabledBreakPoints(List<BreakPoint> breakpoints, boolean clear);

	void insertBreakPoints(List<BreakPoint> breakpoints, int status, boolean clear);

	BreakPoint removeBreakPoint(BreakPoint bp);

	void removeBreakPoints(List<BreakPoint> breakPoints);

	void removeAllBreakPoints();

	void close();

	void close(boolean forceful);

	BreakPointStack getCallStack();

	void push(BreakPoint bp);

	BreakPoint pop();

	boolean isInMap();

	FlowElement getCurrentFlowElement();

	void setCurrentFlowElement(FlowElement element);

	long getCurrentLifecycleHandlerID();

	void setCurrentLifecycleHandlerID(long id);

	FlowState getFlowState(String flowStateId);

	void insertFlowState(String flowStateId, FlowState flowState);

	FlowState removeFlowState(String flowStateId);
}
