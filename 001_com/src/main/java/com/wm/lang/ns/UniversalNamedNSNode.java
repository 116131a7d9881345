package com.wm.lang.ns;

import com.wm.util.QName;

/**
 * A node that may carry a universal (namespace-qualified) name besides its NSName.
 */
public interface UniversalNamedNSNode
{
	QName getUniversalName();

	void setUniversalName(QName qname);
}
