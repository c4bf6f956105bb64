/*
 * Names GUI targets and tests each one against SystemUtil.getClientType: JAVA and DOTNET each
 * match one client type string, and ALL always holds.
 */
package com.zentaria.util.classes;

import com.zentaria.systemutils.SystemUtil;

public enum TargetGuiType {
	JAVA {
		public boolean isAvailable() { return "JAVADESKTOP".equals(SystemUtil.getClientType()); }
	},
	
	DOTNET {
		public boolean isAvailable() { return "DESKTOP".equals(SystemUtil.getClientType()); }
	},
	
	ALL {
		public boolean isAvailable() { return true; } 
	};
	
	public static boolean isValidType(String param) {
		// A null parameter counts as valid, and the names match regardless of case.
		return (
			param == null
			 || param.equalsIgnoreCase("ALL")
			 || param.equalsIgnoreCase("JAVA"));
	}
	
	public abstract boolean isAvailable();
}
