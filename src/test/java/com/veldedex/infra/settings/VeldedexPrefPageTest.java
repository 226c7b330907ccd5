package com.veldedex.infra.settings;

import static com.veldedex.Workbench.find;
import static com.veldedex.Workbench.press;
import static com.veldedex.Workbench.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldedex.ApiKeys;
import com.veldedex.appli.service.SettingsService;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class VeldedexPrefPageTest {

	@Test
	public void thePreferencePageShowsAndSavesTheApiKey() {
		String stubKey = SettingsService.getApiKey();
		String otherKey = ApiKeys.key("127.0.0.1:9000", false);
		try {
			ui(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.veldedex.com.preferences.page", null, null);
				// Opening without blocking lets the same UI-thread block fill in the field and
				// press the button.
				dialog.setBlockOnOpen(false);
				dialog.open();
				assertTrue(dialog.getSelectedPage() instanceof VeldedexPrefPage);
				// The key field is found by its current content, the stub key, so the test fails
				// here if the page does not show the saved key.
				Text apiKey = find(dialog.getShell(), Text.class).stream().filter(text -> text.getText().equals(stubKey)).findFirst().orElseThrow();
				apiKey.setText(otherKey);
				press(dialog.getShell(), "Apply and Close");
			});
			assertEquals("127.0.0.1:9000", SettingsService.getHost());
		} finally {
			ApiKeys.setApiKey(stubKey);
		}
	}
}
