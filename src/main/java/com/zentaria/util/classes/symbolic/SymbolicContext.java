/*
 * Interns variables by name, so each distinct name maps to one shared SymbVar instance.
 */
package com.zentaria.util.classes.symbolic;

import java.util.HashMap;

public class SymbolicContext {
	private HashMap<String, SymbVar> vars=new HashMap<String, SymbVar>();

	SymbVar getVar(String name) {
		SymbVar v=vars.get(name);
		if(v==null) {
			v=new SymbVar(name);
			vars.put(name,v);
		}
		return v;
	}
}
