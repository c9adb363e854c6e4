/*
 * Stand-in for the portal SDK's item types (the SDK is served nowhere): the portal's type name
 * in upper case with '_' for spaces, e.g. "Code Sample" is CODE_SAMPLE; UNKNOWN for the others.
 */
package com.esri.core.portal;

public enum PortalItemType {
	CODE_SAMPLE, UNKNOWN;

	static PortalItemType fromName(String name) {
		for (PortalItemType type : values()) {
			if (name != null && type.name().equals(name.trim().toUpperCase().replace(' ', '_'))) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
