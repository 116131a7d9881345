package com.wm.lang.flow;

/**
 * Stands in for the Integration Server flow engine's run state of a flow service, which the
 * debugger keeps by id while the service stands at a breakpoint.
 */
public class FlowState {
}
