package com.veldedex.infra.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldedex.appli.service.JsonRequestService;
import com.veldedex.appli.service.VeldedexInfraService;
import com.veldedex.domain.entity.CraftTag;
import com.veldedex.domain.entity.CraftTagReference;
import com.veldedex.domain.entity.CraftTagReferenceSuggestion;
import com.veldedex.domain.entity.CraftWorkshopSession;
import com.veldedex.domain.entity.FileWorkshop;
import com.veldedex.domain.entity.Space;
import com.veldedex.domain.entity.helpers.Correction;
import com.veldedex.domain.entity.helpers.Position;
import com.veldedex.domain.entity.helpers.PositiveNegativeExamples.Example;
import com.veldedex.infra.exception.NotFoundException;
import com.veldedex.ui.dialog.TagPracticeDialogResult;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Each job where it meets the Veldedex server (the stub of stubs/), through the repositories as the program joins them
 */
public class RepositoriesTest {

	private static final String BACKEND = "space-backend";
	private static final String CODE = "import java.io.*;\nSystem.out.println(\"done\");\nreturn;";

	@Test
	public void listsTheSpaces() {
		List<Space> spaces = VeldedexInfraService.getSpaceRepo().getAllSpaces();

		assertEquals("[Backend, Frontend]", spaces.toString());
		assertEquals("backend", spaces.get(0).getNameForUrl());
	}

	@Test
	public void addsASnippetToAnExistingSpaceOnly() {
		Space backend = VeldedexInfraService.getSpaceRepo().getAllSpaces().get(0);
		FileWorkshop snippet = new FileWorkshop("int a = 1;", "java", "A.java");

		assertTrue(VeldedexInfraService.getSpaceRepo().addSnippetToSession(snippet, backend));
		Space gone = VeldedexJSONAdapters.gson.fromJson("{\"_id\":\"gone\",\"name\":\"Gone\"}", Space.class);
		assertFalse(VeldedexInfraService.getSpaceRepo().addSnippetToSession(snippet, gone));
	}

	@Test
	public void tagsASelectionAsAnExampleOfAnExistingPractice() {
		CraftTagReference practice = practiceNamed(BACKEND, "Log with a logger, not System.out");
		CraftTag tag = new CraftTag(practice.get_id(), false, new Position(0, 1, 0, 1), BACKEND);

		String id = VeldedexInfraService.getSpaceRepo().addPracticeToSession(
				new TagPracticeDialogResult(tag, practice, new FileWorkshop("int a;\nSystem.err.println(a);\nint b;", "java", "B.java")));

		assertFalse(id.isEmpty());
		List<Example> negative = details(practice).getExamples().getNegative();
		assertEquals("System.err.println(a);\n", negative.get(negative.size() - 1).getExampleContent());
	}

	@Test
	public void tagsASelectionAsTheFirstExampleOfANewPractice() {
		CraftTagReference practice = new CraftTagReference("Name constants in capitals", "<p>UPPER_CASE</p>", new String[] {"Naming"});
		CraftTag tag = new CraftTag(true, new Position(0, 0, 0, 1), BACKEND);

		String id = VeldedexInfraService.getSpaceRepo().addPracticeToSession(
				new TagPracticeDialogResult(tag, practice, new FileWorkshop("static final int MAX = 3;\nstatic final int MIN = 1;\n}", "java", "C.java")));

		assertFalse(id.isEmpty());
		CraftTagReference created = practiceNamed(BACKEND, "Name constants in capitals");
		assertEquals("[Naming]", List.of(created.getCategories()).toString());
		assertTrue(VeldedexInfraService.getCraftTagReferenceRepo().getAllCategoriesInSpace(BACKEND).contains("Naming"));
		assertEquals("static final int MAX = 3;\nstatic final int MIN = 1;\n", details(created).getExamples().getPositive().get(0).getExampleContent());
	}

	@Test
	public void addsACorrectionToAKnownNegativeTagOnly() throws Exception {
		CraftTagReference practice = practiceNamed(BACKEND, "Log with a logger, not System.out");
		String id = VeldedexInfraService.getSpaceRepo().addPracticeToSession(new TagPracticeDialogResult(
				new CraftTag(practice.get_id(), false, new Position(0, 0, 0, 0), BACKEND), practice, new FileWorkshop("System.out.println(1);", "java", "D.java")));

		VeldedexInfraService.getCraftTagRepo().addCorrectionToCraftTag(new Correction(id, BACKEND, "LOG.info(1);"));
		try {
			VeldedexInfraService.getCraftTagRepo().addCorrectionToCraftTag(new Correction("unknown", BACKEND, "LOG.info(1);"));
			fail("a correction to an unknown tag is not found");
		} catch (NotFoundException expected) {
		}
	}

	@Test
	public void listsThePracticesTheirBattlesAndTheirDetails() {
		List<CraftTagReference> all = VeldedexInfraService.getCraftTagReferenceRepo().getAllCraftTagReferences();
		assertTrue(names(all).containsAll(List.of("Close streams with try-with-resources", "Prefer const over let")));
		assertEquals("Frontend", practiceNamed("space-frontend", "Prefer const over let").getSpace().getName());

		List<CraftTagReference> battles = VeldedexInfraService.getCraftTagReferenceRepo().getCraftTagReferencesWithBattleOngoing();
		assertEquals(List.of("Close streams with try-with-resources"), names(battles));

		CraftTagReference details = details(battles.get(0));
		assertTrue(details.hasPositiveExamples() && details.hasNegativeExamples());
		assertEquals("java", details.getExamples().getPositive().get(0).getLang());
		assertEquals("InputStream in = new FileInputStream(file);\nbyte[] data = in.readAllBytes();\n",
				details.getExamples().getNegative().get(0).getExampleContent());
		assertNull(VeldedexInfraService.getCraftTagReferenceRepo().getCraftTagReferenceDetails(battles.get(0).get_id(), "space-frontend"));
	}

	@Test
	public void listsTheWorkshopSessionsAtTheWorkshopStep() {
		List<CraftWorkshopSession> sessions = VeldedexInfraService.getCraftWorkshopSessionRepo().getCraftWorkshopSessionsWithStepOnWorkshop();

		assertEquals(List.of("Streams and resources"), sessions.stream().map(CraftWorkshopSession::getName).collect(Collectors.toList()));
		assertEquals("Backend", sessions.get(0).getSpace().getName());
		assertEquals("room-java", sessions.get(0).getCraftRoom());
	}

	@Test
	public void suggestsThePracticesWhoseExamplesMatchTheCode() {
		String body = JsonRequestService.getRequestBodyForSuggestions(CODE, "E.java", "java").toString();

		List<CraftTagReferenceSuggestion> suggestions = VeldedexInfraService.getSuggestionRepo().getAllSuggestions(body);
		assertEquals("Log with a logger, not System.out", suggestions.get(0).getName());
		assertFalse(suggestions.get(0).getIsPositive());

		String chunks = JsonRequestService.getRequestBodyForSuggestions("a\nb\nc\nd\nSystem.out.println(\"done\");", "E.java", "java").toString();
		List<List<CraftTagReferenceSuggestion>> byChunk = VeldedexInfraService.getSuggestionRepo().getNegativeSuggestionsByChunks(chunks);
		assertEquals(2, byChunk.size());
		assertTrue(byChunk.get(0).isEmpty());
		assertEquals("Log with a logger, not System.out", byChunk.get(1).get(0).getName());
	}

	private static CraftTagReference practiceNamed(String spaceId, String name) {
		return VeldedexInfraService.getCraftTagReferenceRepo().getAllCraftTagReferencesInSpace(spaceId).stream()
				.filter(practice -> practice.getName().equals(name)).findFirst().orElseThrow();
	}

	private static CraftTagReference details(CraftTagReference practice) {
		CraftTagReference details = VeldedexInfraService.getCraftTagReferenceRepo().getCraftTagReferenceDetails(practice.get_id(), practice.getSpace().get_id());
		assertNotNull(details);
		return details;
	}

	private static List<String> names(List<CraftTagReference> practices) {
		return practices.stream().map(CraftTagReference::getName).collect(Collectors.toList());
	}
}
