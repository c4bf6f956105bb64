/*
 * Opens URL connections under one of three proxy modes. openConnectionWithAuth installs the given
 * authenticator as the JVM-wide default, reads the mode from the cs.proxyconfig system property
 * and then calls openConnectionWithConfig. That method connects directly, through the platform's
 * system proxy, or through an explicit HTTP proxy built from the given server and port.
 */
package com.zentaria.util.classes;

import com.zentaria.util.logger.FlLogger;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class ProxyUtil {
	public enum ProxyConfig {
		NOPROXY,
		SYSTEM,
		MANUAL
	}
	
	public static URLConnection openConnectionWithAuth(URL url, Authenticator authenticator) throws IOException {
		Authenticator.setDefault(authenticator);
		String proxyConfigString = System.getProperty("cs.proxyconfig");
		// A missing or unknown value falls back to NOPROXY; matching ignores case, so "system"
		// gives SYSTEM.
		ProxyConfig proxyConfig = ProxyConfig.NOPROXY; // default value
		if (proxyConfigString != null) {
			try {
				proxyConfig = ProxyConfig.valueOf(proxyConfigString.toUpperCase(Locale.ENGLISH));
			} catch (IllegalArgumentException x) {
				// ignore
			}
        }
		if (proxyConfig == ProxyUtil.ProxyConfig.MANUAL) {
			// MANUAL is handled as SYSTEM here, no proxy server or port is passed on
			proxyConfig = ProxyUtil.ProxyConfig.SYSTEM;
		}
		// The null server and port -1 are read only in the MANUAL branch, which this call never
		// reaches.
		return ProxyUtil.openConnectionWithConfig(url, proxyConfig, null, -1);
	}
	
	public static URLConnection openConnectionWithConfig(URL url, ProxyConfig proxyConfig, String proxyServer, int proxyPort) throws IOException {
		switch (proxyConfig) {
			case NOPROXY: {
				return url.openConnection(Proxy.NO_PROXY);
			}
			case SYSTEM: {
				// Use default system proxies to open connection
				String oldPropVal = System.getProperty("java.net.useSystemProxies");
				try {
					System.setProperty("java.net.useSystemProxies", "true");
					// Takes the first proxy that the default selector lists for the URI; any
					// failure here, including a URI conversion error, is logged and falls back to
					// a direct connection.
					return url.openConnection(ProxySelector.getDefault().select(url.toURI()).get(0));
				} catch (Throwable t) {
					FlLogger.error("Failed to open HTTP connection using default system proxy.\n" + t.getMessage());
					return url.openConnection(Proxy.NO_PROXY);
				} finally {
					if(oldPropVal != null) {
						System.setProperty("java.net.useSystemProxies", oldPropVal);
					} else {
						System.clearProperty("java.net.useSystemProxies");
					}
				}
			}
			case MANUAL: {
				// Use proxy parameters as passed
				InetSocketAddress proxyAddress = new InetSocketAddress(proxyServer, proxyPort);
				return url.openConnection(new Proxy(Proxy.Type.HTTP, proxyAddress));
			}
			default: {
				throw new RuntimeException("No configuration available for 'help.proxy.configuration' value " + proxyConfig + ".");
			}
		}
	}
}
