package com.zallador.installer.fixes;

/**
 * Check box state of a node in the fix tree
 */
public enum SelectMode {
    SELECTED, NOT_SELECTED, PARTIAL_SELECTED
}
