/*
 * Enumerates the four application types returned by RenderHost.getApplicationType.
 */
package com.zentaria.util.renderer;

public enum RendererApplicationType {

	
	BridgeGuiDesktop,SwingGuiNonDesktop,SwtGuiNonDesktop,NonGuiNonDesktop;
	
	
	
	
	
	
}
