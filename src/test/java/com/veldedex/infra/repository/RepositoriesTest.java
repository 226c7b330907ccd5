/*
 * Drives the repositories obtained from VeldedexInfraService against the stub server, checking
 * both the data returned on success and the fallback values returned on failure. One test posts a
 * snippet to the first listed space and to a space id the server does not know. The other fetches
 * a named practice's details, with its examples, in its own space and then in another space.
 */
package com.veldedex.infra.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldedex.appli.service.VeldedexInfraService;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.entity.FileWorkshop;
import com.veldedex.domain.entity.Space;

import org.junit.Test;

/**
 * Each job where it meets the Veldedex server (the stub of stubs/), through the repositories as the program joins them
 */
public class RepositoriesTest {

	/**
	 * Id of the stub's backend space, where the named practice is listed.
	 */
	private static final String BACKEND = "space-backend";

	@Test
	public void addsASnippetToAnExistingSpaceOnly() {
		Space backend = VeldedexInfraService.getSpaceRepo().getAllSpaces().get(0);
		FileWorkshop snippet = new FileWorkshop("int a = 1;", "java", "A.java");

		assertTrue(VeldedexInfraService.getSpaceRepo().addSnippetToSession(snippet, backend));
		// This space is built from JSON with an id the server does not have, so the POST fails and
		// addSnippetToSession returns false.
		Space gone = VeldedexJSONAdapters.gson.fromJson("{\"_id\":\"gone\",\"name\":\"Gone\"}", Space.class);
		assertFalse(VeldedexInfraService.getSpaceRepo().addSnippetToSession(snippet, gone));
	}

	@Test
	public void showsTheDetailsOfAPracticeWithItsExamplesInItsSpaceOnly() {
		CraftTagReference practice = practiceNamed(BACKEND, "Close streams with try-with-resources");

		CraftTagReference details = details(practice);
		assertTrue(details.hasPositiveExamples() && details.hasNegativeExamples());
		assertEquals("java", details.getExamples().getPositive().get(0).getLang());
		assertEquals("InputStream in = new FileInputStream(file);\nbyte[] data = in.readAllBytes();\n",
				details.getExamples().getNegative().get(0).getExampleContent());
		// Asking for the practice in a space that is not its own gives null.
		assertNull(VeldedexInfraService.getCraftTagReferenceRepo().getCraftTagReferenceDetails(practice.get_id(), "space-frontend"));
	}

	private static CraftTagReference practiceNamed(String spaceId, String name) {
		// orElseThrow fails the test when the space lists no practice with exactly that name.
		return VeldedexInfraService.getCraftTagReferenceRepo().getAllCraftTagReferencesInSpace(spaceId).stream()
				.filter(practice -> practice.getName().equals(name)).findFirst().orElseThrow();
	}

	private static CraftTagReference details(CraftTagReference practice) {
		// This lookup uses the practice's own space id, in contrast with the other-space lookup
		// that must return null.
		CraftTagReference details = VeldedexInfraService.getCraftTagReferenceRepo().getCraftTagReferenceDetails(practice.get_id(), practice.getSpace().get_id());
		assertNotNull(details);
		return details;
	}
}
