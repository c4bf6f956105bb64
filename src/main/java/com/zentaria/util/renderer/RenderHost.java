package com.zentaria.util.renderer;

public interface RenderHost {

	int getSceneWidth();

	int getSceneHeight();

	/**
	 * 
	 * @return the icon providers
	 */
	IconProvider[] getIcons();

	IconProvider getIcon();

	void setEnabled(boolean enable);

	/**
	 * @param runnable
	 *            the operation to be performed
	 */
	void runLater(Runnable runnable);

	/**
	 * Reports which RendererApplicationType constant applies to the host, such as desktop or
	 * non-desktop.
	 */
	RendererApplicationType getApplicationType();

	GraphicsThemeHandler getThemeHandler();

}
