package com.wm.app.b2b.server.debugger;

import com.wm.app.b2b.server.debugger.command.DebuggerCommand;
import com.wm.data.IData;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * This class is the implementation of the {@link BreakPointSession}
 * 
 */
public class BreakPointSessionImpl implements BreakPointSession {

    /** Serialization id */
	private static final long serialVersionUID = 1L; 

	/** {@link Map} containing the holders of breakpoints, stored by the breakpoint */ 
    private Map<BreakPoint, BreakPointHolder> _holders;

    /** {@link Map} containing the FlowState instances, stored by flow state id. */
    private Map<String, FlowState> _flowStates;
    
    /** stack containing the callstack of a session */
    private BreakPointStack _callStack;

    /** store the private BreakPointClientData */
    private BreakPointClientData _clientData;

    /** internal FlowElement variable containing the  current flow element */
    private FlowElement _flowElement;

    /** internal Lifecyclehandler id */
    private long _lifeCycleHandlerID = -1L;
    
    /** unique string identifier of this session */
	private String _id;
	
	/**
     * Constructor
     * 
     * @param id
     *               unique session id.

     * @param clientData
     *               data used to identify the client (debugger)
     */
    public BreakPointSessionImpl(String id, BreakPointClientData clientData) {
    	// The holder map starts empty, so every breakpoint lookup fails until a breakpoint is
    	// inserted or a pipeline is set for it.
    	_id = id;
        _holders = new HashMap<BreakPoint, BreakPointHolder>();
        _callStack = new BreakPointStack();
        _clientData = clientData;
        _flowStates = new HashMap<String, FlowState>();
    }

    /**
     * Get the {@link BreakPointClientData} assigned to this {@link BreakPointSession}
     * 
     * @return
     *              the clientdata of the debugging session
     */
    @Override
    public BreakPointClientData getBreakPointClientData() {
        return _clientData;
    }
    
    @Override
    public void breakPointActivated(BreakPoint bp) {
        //Not implemented
    }

    @Override
    public String getSessionId() {
    	return _id;
    }

    /**
     * Get a {@link BreakPointHolder} from the sessions' internal holders
     * 
     * @param bp
     *               the {@link BreakPoint}
     * 
     * @return
     *              the internal {@link BreakPointHolder}
     * 
     * @throws BreakPointNotFoundException
     *              when the holder for the breakpoint was not found
     */
    private BreakPointHolder getBreakPointHolder(BreakPoint bp)
    throws BreakPointNotFoundException{    	
        // A null breakpoint is reported as not found instead of being looked up, so
        // hasBreakPoint(null) returns false and getStatus(null) throws.
        if (bp == null) {
            throw new BreakPointNotFoundException(null);
        }

        BreakPointHolder holder = _holders.get(bp);
        if (holder == null) {
            throw new BreakPointNotFoundException(bp);
        }

        return holder;
    }
    
    @Override
    public DebuggerCommand execute(DebuggerCommand command)
		throws BreakPointNotFoundException, BreakPointException {
        // Local version: the command is returned unchanged.
        return command;
    }

    @Override
	public IData getPipeline(BreakPoint bp) throws BreakPointNotFoundException {
		BreakPointHolder holder = getBreakPointHolder(bp);
		return holder.getPipeline();
	}

    @Override
	public void setPipeline(BreakPoint bp, IData pipeline) {
		// Unlike getPipeline, an unknown breakpoint does not throw here; a holder with status 0 is
		// created, so setting a pipeline also registers the breakpoint.
		BreakPointHolder holder = _holders.get(bp);
		// If no holder exists, create one before attempting to set pipeline
		if (holder == null) {
			holder = new BreakPointHolder(bp, 0, pipeline);
			_holders.put(bp, holder);
		}
		holder.setPipeline(pipeline);
	}

    @Override
	public int getStatus(BreakPoint bp) throws BreakPointNotFoundException {
		BreakPointHolder holder = getBreakPointHolder(bp);
		return holder.getStatus();
	}

    @Override
	public void setStatus(BreakPoint bp, int status) throws BreakPointNotFoundException {
        BreakPointHolder holder = getBreakPointHolder(bp);
        holder.setStatus(status);
    }

    @Override
	public boolean hasBreakPoint(BreakPoint bp){
        boolean found = true;
        try {
            getBreakPointHolder(bp);
        }catch (BreakPointNotFoundException ex){
            found = false;
        }
        return found;
    }

    @Override
	public void insertBreakPoint(BreakPoint bp, int status) {
        // Re-inserting an existing breakpoint only overwrites its status; the holder and its
        // pipeline are kept.
        if(hasBreakPoint(bp)){
            try {
                setStatus(bp, status);
            } catch (BreakPointNotFoundException e) {
                // this can not happen, since hasBreakPoint(bp) is true.
            }
        }else{
            BreakPointHolder holder = new BreakPointHolder(bp, status);
            _holders.put(bp, holder);
        }
    }

    @Override
	public void insertBreakPoint(BreakPoint bp) {
        // Single inserts use status 2, while insertEnabledBreakPoints passes 1.
        insertBreakPoint(bp, 2);
    }

    @Override
	public void insertEnabledBreakPoints(List<BreakPoint> breakpoints, boolean clear) {
    	insertBreakPoints(breakpoints, 1, clear);
    }

    @Override
	public void insertBreakPoints(List<BreakPoint> breakpoints, int status, boolean clear) {
        // Clearing runs before the null or empty check, so clear=true with an empty list still
        // removes every holder that has no pipeline.
        if(clear){
            removeAllBreakPoints();
        }
        if (breakpoints == null || breakpoints.isEmpty()) {
            return;
        }
        for (int i = 0, size = breakpoints.size(); i < size; i++) {
        	BreakPoint bp = breakpoints.get(i);
        	insertBreakPoint(bp, status);
        }
    }

    @Override
	public BreakPoint removeBreakPoint(BreakPoint bp) {
        try {
			// A holder whose pipeline is set is kept and marked 3 instead of removed; a later
			// removal after pop has cleared the pipeline drops it.
			if (getPipeline(bp) != null) {
				// retain the breakpoint holder while bp still being executing (push on/pop of call stack)
				setStatus(bp, 3);
			} else {
				_holders.remove(bp);
			}
		} catch (BreakPointNotFoundException e) {
			// breakpoint is not in this session, nothing to remove.
		}
        // The argument is returned whether or not anything was removed.
        return bp;
    }

    @Override
	public void removeBreakPoints(List<BreakPoint> breakPoints) {
    	for (BreakPoint bp : breakPoints) {
    		removeBreakPoint(bp);
    	}
    }

    @Override
	public void removeAllBreakPoints() {
    	// Keys are collected first and removed after the loop, because removing from the HashMap
    	// while iterating its key set would throw ConcurrentModificationException.
    	Iterator<BreakPoint> iter = _holders.keySet().iterator();
    	List<BreakPoint> listOfKeysToRemove = new ArrayList<BreakPoint>();
    	while ( iter.hasNext() ) {
    		BreakPoint bp = iter.next();
    		BreakPointHolder holder = _holders.get(bp);
    		if (holder == null || holder.getPipeline() != null) {
				if (holder != null) {
					// retain the breakpoint holder while bp still being executing (push on/pop
					// of call stack)
					holder.setStatus(3);
				}
    		} else {
    			listOfKeysToRemove.add(bp);
    		}
    	}
        for ( BreakPoint bp : listOfKeysToRemove ) {
        	_holders.remove(bp);
        }
    }
    
    /**
     * Clears all data and internal structures, including
     * 1. removing all breakpoints.
     * 2. clearing the callstacks.
     */
    @Override
	public void close() {
        // Flow states, the current flow element and the lifecycle handler id are left unchanged.
        if(_holders != null){
            _holders.clear();
        }

        if(_callStack != null){
            _callStack.clear();
        }
    }
    
    @Override
    public void close(boolean forceful) {
    	// There is no difference between close and forceful close.
    	close();
    }

    @Override
	public BreakPointStack getCallStack() {
		return _callStack;
	}

    @Override
	public void push(BreakPoint bp) {
        _callStack.push(bp);
    }

    @Override
	public BreakPoint pop() {
        // An empty stack yields null instead of an exception.
        if(!_callStack.isEmpty()) {
        	BreakPoint bp = _callStack.pop();
            if (bp != null) {
            	// Only the pipeline is released; the holder and its status stay in the map.
            	BreakPointHolder holder = _holders.get(bp);
            	if (holder != null) {
            		// Free up the service pipeline as soon as it finished execution.
            		holder.setPipeline(null);
            	}
            }
            return bp;
        }
        return null;
    }

    @Override
	public boolean isInMap(){
        // Only the top of the call stack decides the result.
        if(!_callStack.isEmpty()) {
            BreakPoint bp = _callStack.peek();
            return bp.isMap();
        }
        return false;
    }

    @Override
	public FlowElement getCurrentFlowElement() {
        return _flowElement;
    }

    @Override
    public void setCurrentFlowElement(FlowElement element) {
        _flowElement = element;
    }

    @Override
	public long getCurrentLifecycleHandlerID() {
        return _lifeCycleHandlerID;
    }

    @Override
    public void setCurrentLifecycleHandlerID(long id) {
        _lifeCycleHandlerID = id;
    }

    @Override
	public FlowState getFlowState(String flowStateId) {
        return _flowStates.get(flowStateId);
    }

    @Override
    public void insertFlowState(String flowStateId, FlowState flowState) {
        _flowStates.put(flowStateId, flowState);
    }

    @Override
    public FlowState removeFlowState(String flowStateId) {
        return _flowStates.remove(flowStateId);
    }
}
