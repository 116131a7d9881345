package com.wm.app.b2b.server.debugger.command;

/**
 * Stands in for the Integration Server flow debugger's command (step over, step into, resume...)
 * that a client sends to a session.
 */
public class DebuggerCommand {
	private final String name;

	public DebuggerCommand(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
