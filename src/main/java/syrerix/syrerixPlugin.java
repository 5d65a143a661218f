/*
 * Keeps the running plug-in in a static field set by its constructor, and lazily builds one colour
 * provider that is shared until disposed.
 */
package syrerix;

import ic.doc.ltsa.eclipse.utils.FSPColorProvider;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's activator; it keeps the colour provider that the FSP editor shares.
 */
public class syrerixPlugin extends AbstractUIPlugin {

	private static syrerixPlugin plugin;

	private FSPColorProvider colorProvider;

	public syrerixPlugin() {
		super();
		plugin = this;
	}

	public static syrerixPlugin getDefault() {
		return plugin;
	}

	public FSPColorProvider getFSPColorProvider() {
		if (colorProvider == null)
			colorProvider = new FSPColorProvider();
		return colorProvider;
	}

	public void disposeColorProvider() {
		if (colorProvider != null)
			colorProvider.dispose();
		// Clearing the field makes a later getFSPColorProvider build a fresh provider.
		colorProvider = null;
	}
}
