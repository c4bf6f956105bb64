/*
 * Lazily finds and caches the first HelpService contributed under CONTRIBUTOR_ID; getClient throws
 * when none is contributed, and isClientLoaded reports whether a lookup has succeeded.
 */
package com.zentaria.util.classes;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.HelpService;
import com.zentaria.util.methods.PluginUtil;

public class RemoteDocClientHolder {
	private static final String CONTRIBUTOR_ID = "com.zentaria.util.docremoteclientcontributor";
	
    private static HelpService client = null; 
	
	public static HelpService getClient() {
		if (client == null) {
			HelpService[] clients =
				PluginUtil.getExtensionObjects(CONTRIBUTOR_ID, HelpService.class);

			if (clients.length <= 0) {
				throw new FlException("Remote_doc_client_not_supported_for_this_client");
			}
			// Only the first contribution is kept; any others are ignored.
			client = clients[0];
		}
		return client;
	}
	
	public static boolean isClientLoaded(){
		if (client != null) {
			return true;
		} else {
			return false;
		}
	}
}
