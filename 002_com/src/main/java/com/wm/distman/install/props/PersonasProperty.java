/*
 * Renders one persona definition as property lines: the persona id, a label key built from the
 * property file name, and optional required and optional dependency regexp lists. The sets are
 * held by reference. The constructor and setters replace them without copying, so later changes to
 * a caller's set show up in the output.
 */
package com.wm.distman.install.props;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class PersonasProperty implements IComplexProperty {

	private static final String PERSONAS = "personas";
	private static final String LABEL_KEY = "label";
	private static final String LABEL_ID = "personaLabel";
	private static final String REQ_DEP = "requiredRegexp";
	private static final String OPT_DEP = "optionalRegexp";
	
	private String propFileName;
	private String personasID;
	/**
	 * Empty by default, so a persona with no dependencies prints only its id and label lines.
	 */
	private Set<String> requiredDependencies = new HashSet<>();
	private Set<String> optionalDependencies = new HashSet<>();
	
	public PersonasProperty(String propFileName, String personasID) {
		this.propFileName = propFileName;
		this.personasID = personasID;
	}
	
	public PersonasProperty(String propFileName,
							String personasID,
							Set<String> requiredDependencies,
							Set<String> optionalDependencies) {
		this(propFileName, personasID);
		// The given sets replace the defaults. Passing null here or to a setter makes toString
		// throw NullPointerException.
		this.requiredDependencies = requiredDependencies;
		this.optionalDependencies = optionalDependencies;
	}

	/**
	 * @param requiredDependencies the requiredDependencies to set
	 */
	public void setRequiredDependencies(Set<String> requiredDependencies) {
		this.requiredDependencies = requiredDependencies;
	}

	/**
	 * @param optionalDependencies the optionalDependencies to set
	 */
	public void setOptionalDependencies(Set<String> optionalDependencies) {
		this.optionalDependencies = optionalDependencies;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// For file "setup" and id "dev", the first two lines are personas=dev and
		// personas/dev/label=setup.personaLabel.
		sb.append(PERSONAS).append('=').append(personasID).append('\n');
		sb.append(PERSONAS)
				.append('/').append(personasID).append('/').append(LABEL_KEY).append('=')
				.append(propFileName).append('.').append(LABEL_ID).append('\n');
		// An empty set produces no line at all, rather than a key with an empty value.
		if( !requiredDependencies.isEmpty() ) {
			sb.append(PERSONAS)
					.append('/').append(personasID).append('/').append(REQ_DEP).append('=');
			// Entries are joined by comma and space. For example, {"a.*"} gives
			// personas/dev/requiredRegexp=a.*. The order of several entries follows the set's
			// iteration order, which a HashSet does not fix.
			sb.append(requiredDependencies.stream().map(i -> i.toString()).collect(Collectors.joining(", ")));
			sb.append('\n');
		}
		if( !optionalDependencies.isEmpty() ) {
			sb.append(PERSONAS)
					.append('/').append(personasID).append('/').append(OPT_DEP).append('=');
			sb.append(optionalDependencies.stream().map(i -> i.toString()).collect(Collectors.joining(", ")));
			sb.append('\n');
		}
		return sb.toString();
	}
	
}
