package com.wm.distman.install.props;

/**
 * Interface for complex property formatting.
 */
public interface IComplexProperty {

}
