/*
 * Reports the plugin as configured only when a non-null, non-empty API key is stored.
 */
package com.veldedex.ui;

import com.google.common.base.Strings;
import com.veldedex.infra.settings.VeldedexPrefPage;

public class VeldedexCommand {

	protected boolean isVeldedexConfigured() {						
		return !Strings.isNullOrEmpty(new VeldedexPrefPage().getApiKeyValue());
	}

}
