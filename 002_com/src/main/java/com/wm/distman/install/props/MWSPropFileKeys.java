/*
 * Keys for another kind of property file, with the same constructor chain and accessors as
 * ISPropFileKeys. Both constants use the (id, isStrict) constructor with true, so both are strict
 * and each name equals its id. isVariable and isMultilineProperty are false for each.
 */
package com.wm.distman.install.props;

public enum MWSPropFileKeys implements IPropFileKeys {
    CONTAINER_ID("containerProductId", true),
    PANEL_PROPS("panel_properties", true);
                    
    private String id;
    private String name;
    private boolean isVariable = false;
    private boolean isStrict = false;
    private boolean isMultilineProperty = false;
    
    MWSPropFileKeys(String id) {
        this(id, id);
    }
    
    /**
     * Passes the id twice, as id and name, and leaves the variable flag false.
     */
    MWSPropFileKeys(String id, boolean isStrict) {
        this(id, id, isStrict, false);
    }
    
    MWSPropFileKeys(String id, boolean isStrict, boolean isVariable) {
        this(id, id, isStrict, isVariable);
    }
    
    MWSPropFileKeys(String id, String name) {
        this.id = id;
        this.name = name;
    }
    
    MWSPropFileKeys(String id, String name, boolean isStrict) {
        this(id, name, isStrict, false);
    }
    
    /**
     * Every other constructor funnels into this one or into the (id, name) form.
     */
    MWSPropFileKeys(String id, String name, boolean isStrict, boolean isVariable) {
        this.id = id;
        this.name = name;
        this.isStrict = isStrict;
        this.isVariable = isVariable;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isVariable() {
        return isVariable;
    }

    @Override
    public boolean isStrict() {
        return isStrict;
    }
    
    @Override
    public boolean isMultilineProperty() {
        // No constructor assigns this field, so the result is always false.
        return isMultilineProperty;
    }
    
    @Override
    public String toString() {
        return getName();
    }

}
