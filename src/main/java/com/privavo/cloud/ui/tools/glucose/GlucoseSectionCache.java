/*
 * Process-wide holder for glucose section data keyed by string. loadSections sends a request and,
 * only on status 200, replaces the map with the response's EXTRA_DATA entry and saves it through
 * PreferenceHelper. getSections returns whichever map is current, so a reference taken before a
 * reload keeps pointing at the old map. The map is empty until a load succeeds.
 */
package com.privavo.cloud.ui.tools.glucose;

import com.privavo.cloud.models.GlucoseSection;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

public class GlucoseSectionCache {
	private static GlucoseSectionCache instance = null;
	Map<String, GlucoseSection> sections = new HashMap<String, GlucoseSection>();

	private GlucoseSectionCache() {

	}

	public static GlucoseSectionCache getInstance() {
		if (instance == null)
			instance = new GlucoseSectionCache();
		return instance;
	}

	public Map<String, GlucoseSection> getSections() {
		return sections;
		
	}

	public void loadSections() {
		GlucoseRequest.getGlucoseSection(new OnResult() {

			@Override
			public void onResult(int status, String errorMsg, Map<String, Object> data) {
				if (status == 200) {
					sections = (Map<String, GlucoseSection>) data.get("EXTRA_DATA");
					PreferenceHelper.getInstance().saveSections(sections);
				}
			}

		});
	}

}
