/*
 * Checks that a deck survives saving and loading. A deck is saved, read back, and both are
 * compared through the reflective dump in Decks. This covers the file and stream paths and XML
 * with added whitespace. It also covers a save that cannot be written, copying a filter, and
 * refusing a deck of a newer major version.
 */
package de.brarovo.karteikasten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.brarovo.karteikasten.core.CardRecord;
import de.brarovo.karteikasten.core.KarteikastenFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeckFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The sample deck with a saved practice state and its filter. */
	private static KarteikastenFile deckWithPractice() {
		// Every filter and practice field gets a value unlike its default, so a field lost on the
		// way through the file changes the dump.
		KarteikastenFile deck = Decks.sample();
		CardRecord filter = new CardRecord(deck);
		filter.hostText = "Ha";
		filter.foreignText = "ho";
		filter.invertSelection = true;
		filter.setFlags("10");
		filter.matchMode = CardRecord.MatchMode.AlleZutreffen;
		filter.percentWrong = 3;
		filter.percentHelp = 4;
		filter.daysNotLearned = 5;
		filter.includeUnlearned = false;
		filter.learnedFewerThan = 2;
		filter.boxStates[1].selected = false;
		filter.boxStates[1].from = 2;
		filter.boxStates[1].to = 3;
		deck.practice.filter = filter;
		deck.practice.repeatIndex = 1;
		deck.practice.sessionCount = 2;
		deck.practice.currentBox = 0;
		deck.practice.wordsUntilJoke = 5;
		deck.practice.boxes[0].due.addAll(Arrays.asList(11L, 12L));
		deck.practice.boxes[0].deferred.add(13L);
		deck.practice.boxes[0].all.addAll(Arrays.asList(11L, 12L, 13L));
		deck.practice.boxes[0].current = 11;
		deck.practice.boxes[0].next = 12;
		deck.practice.boxes[6].all.add(41L);
		return deck;
	}

	@Test
	public void savedDeckLoadsBackWithAllItHolds() throws Exception {
		KarteikastenFile deck = deckWithPractice();
		String expected = Decks.dump(deck);
		// Makes sure the comparison can fail: the filled deck dumps differently from an empty one.
		assertNotEquals(Decks.dump(new KarteikastenFile()), expected);

		File file = new File(folder.getRoot(), "deck.kat");
		// saveToFile reports success as true; the same save is then done through a stream below.
		assertTrue(deck.saveToFile(file.getPath(), 4));
		KarteikastenFile fromFile = new KarteikastenFile();
		fromFile.loadFromFile(file.getPath());
		assertEquals(expected, Decks.dump(fromFile));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(deck.saveToStream(out, 4));
		KarteikastenFile fromStream = new KarteikastenFile();
		fromStream.loadFromStream(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(expected, Decks.dump(fromStream));
	}

	@Test
	public void anIndentedDeckLoadsAsItWasSaved() throws Exception {
		KarteikastenFile deck = deckWithPractice();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		deck.saveToStream(out, 4);
		// The saved stream is gzip-compressed UTF-8 XML, unpacked here to text.
		String xml = new String(new GZIPInputStream(new ByteArrayInputStream(out.toByteArray())).readAllBytes(), StandardCharsets.UTF_8);
		out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			// Puts a newline and two spaces between a closing tag and the next opening tag, e.g.
			// "</a><b" becomes "</a>\n  <b"; loading must ignore that whitespace.
			gzip.write(xml.replaceAll("(</\\w+>)(?=<\\w)", "$1\n  ").getBytes(StandardCharsets.UTF_8));
		}
		KarteikastenFile indented = new KarteikastenFile();
		indented.loadFromStream(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(Decks.dump(deck), Decks.dump(indented));
	}

	@Test
	public void aDeckThatCannotBeWrittenIsNotReportedSaved() throws Exception {
		// The path names a folder, so the write fails; the result must be false, not an exception.
		assertFalse(Decks.sample().saveToFile(folder.newFolder("deck.kat").getPath(), 4));
	}

	@Test
	public void aClonedFilterKeepsItsOwnBoxStates() {
		CardRecord filter = deckWithPractice().practice.filter;
		// Changing the clone's box state must leave the original's value of 2, so the clone holds
		// its own box states.
		filter.clone().boxStates[1].from = 5;
		assertEquals(2, filter.boxStates[1].from);
	}

	@Test
	public void deckOfANewerMajorVersionIsRefused() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
			// A minimal gzip deck whose Version attribute is 5.0; loading it must throw a
			// SAXException whose message contains "neuen Version".
			gzip.write("<?xml version='1.0'?><Karteikasten Version=\"5.0\"><Faecher VorherigerKey=\"1\"/></Karteikasten>"
					.getBytes(StandardCharsets.UTF_8));
		}
		try {
			new KarteikastenFile().loadFromStream(new ByteArrayInputStream(out.toByteArray()));
			fail("a 5.0 deck loaded");
		} catch (SAXException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("neuen Version"));
		}
	}
}
