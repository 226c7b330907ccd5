/*
 * Lets the user edit an API key and a disable-suggestions flag, stored in a configuration-scope
 * preference store under the PREFERENCES_PAGE node. init binds the page to that store and
 * registers a listener that writes and saves each changed value, resets the server-error
 * notification and has the three API services rebuild their HTTP clients. dispose removes that
 * listener, so init must run first. Each getter opens a fresh store on the same node, so it works
 * without the page being shown.
 */
package com.veldedex.infra.settings;

import com.veldedex.appli.service.api.BrowserApiService;
import com.veldedex.appli.service.api.CommonApiService;
import com.veldedex.appli.service.api.IDEApiService;
import com.veldedex.ui.notification.VeldedexNotifier;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class VeldedexPrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Node qualifier shared by the page, its listener and both getters, so they all read and write
	 * the same settings.
	 */
	protected static final String PREFERENCES_PAGE = "com.veldedex.com.preferences.page";

	/**
	 * Constant names act as preference keys through toString, which for an enum yields the name,
	 * e.g. API_KEY.
	 */
	enum PREFERENCES {
		API_KEY, DISABLE_SUGGESTIONS
	}

	private IPropertyChangeListener storeListener;

	public VeldedexPrefPage() {
		super(FieldEditorPreferencePage.GRID);
		
	}

	@Override
	public void createFieldEditors() {
		// The 70 is the text field's width in characters.
		addField(
	      new StringFieldEditor(
	    		PREFERENCES.API_KEY.toString(),
	            "Your Api Key", 70,
	            getFieldEditorParent()));
		addField(
			new BooleanFieldEditor(
				PREFERENCES.DISABLE_SUGGESTIONS.toString(),
				"Disable suggestions",
				getFieldEditorParent()));
	}

	@Override
	public void init(IWorkbench workbench) {
		ScopedPreferenceStore scopedPreferenceStore = new ScopedPreferenceStore(ConfigurationScope.INSTANCE,
				PREFERENCES_PAGE);
		setPreferenceStore(scopedPreferenceStore);
		storeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Values are stored as strings, so the checkbox's Boolean becomes "true" or
				// "false", which getBoolean reads back.
				scopedPreferenceStore.putValue(event.getProperty(), event.getNewValue().toString());
				try {
					scopedPreferenceStore.save();
					VeldedexNotifier.resetServerErrorNotification();
					
					// Clients are rebuilt only after save succeeds; if save throws, they keep the
					// old settings.
					BrowserApiService.getInstance().updateHttpClient();
					CommonApiService.getInstance().updateHttpClient();
					IDEApiService.getInstance().updateHttpClient();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		scopedPreferenceStore.addPropertyChangeListener(storeListener);

		setDescription("Veldedex preferences");
	}

	@Override
	public void dispose() {
		getPreferenceStore().removePropertyChangeListener(storeListener);
		super.dispose();
	}

	public String getApiKeyValue() {
		ScopedPreferenceStore scopedPreferenceStore = new ScopedPreferenceStore(ConfigurationScope.INSTANCE,
				PREFERENCES_PAGE);
		return scopedPreferenceStore.getString(PREFERENCES.API_KEY.toString());
	}
	
	public boolean getSuggestionsDisabled() {
		ScopedPreferenceStore scopedPreferenceStore = new ScopedPreferenceStore(ConfigurationScope.INSTANCE,
				PREFERENCES_PAGE);
		return scopedPreferenceStore.getBoolean(PREFERENCES.DISABLE_SUGGESTIONS.toString());
	}
}
