package com.zallador.installer.fixes;

/**
 * State of a fix shown in the fix tree
 */
public enum FixUnitState {
    /**
     * This is the only constant, so every FixUnitState value is AVAILABLE.
     */
    AVAILABLE
}
