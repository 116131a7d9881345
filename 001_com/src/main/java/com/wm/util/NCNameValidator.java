package com.wm.util;

/**
 * Checks names against the NCName production of XML Namespaces.
 */
public class NCNameValidator {

	final CharacterClassChecker checker;

	public NCNameValidator(CharacterClassChecker checker) {
		this.checker = checker;
	}

	/**
	 * @param localPart when true the first character needs only be a name
	 *            character, as inside a name
	 */
	public boolean isValid(String name, boolean localPart) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length();) {
			int c = name.codePointAt(i);
			if (!(i == 0 && !localPart ? checker.isNCNameStartChar(c) : checker.isNCNameChar(c))) {
				return false;
			}
			i += Character.charCount(c);
		}
		return true;
	}
}
