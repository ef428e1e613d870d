/*
 * Holds one card file in memory (settings, card boxes 0 to 5, and a practice session whose repeat
 * box is 6) and moves it to and from gzip-compressed XML. Loading calls reset to discard the
 * current data and lets a SAX handler fill the fields from the decompressed stream. finishLoad
 * then restarts practice and repairs category strings and practice keys. Saving writes the same
 * structure with Android's XmlSerializer through a gzip stream, and adds the practice section only
 * when savePosition is set. rebuildPractice fills the repeat box from cards whose box interval has
 * passed and counts them in candidateCount.
 */
package de.brarovo.karteikasten.core;

import android.util.Xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import de.brarovo.karteikasten.SaveFileHandler;
import de.brarovo.karteikasten.Version;

public class KarteikastenFile {

	/* ********** member variables ********** */

	static private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	/**
	 * Written as the root element's Version attribute on every save.
	 */
	public static Version versionInfo = new Version(4, 6);

	/**
	 * Settings, boxes and practice are replaced by reset, so references taken before a load point
	 * at discarded objects.
	 */
	public Settings settings;
	public CardBoxes boxes;
	public LearningSession practice;
	/**
	 * Cleared when rebuildPractice starts a new session, and set after every parse and every
	 * write.
	 */
	public boolean modified = false;
	/**
	 * Only grows in this class: rebuildPractice adds one for each eligible card and one for each
	 * deferred key.
	 */
	public int candidateCount = 0;

	/* ********** constructors ********** */

	public KarteikastenFile() {
		// Besides creating empty structures, reset seeds the key counter with a random value.
		reset(); // fill internal structures
	}

	/* ********** private methods ********** */

	private void removeStaleKeys() {
		// Visits the seven practice boxes 0 to 6 and drops every key whose card boxes.locateCard
		// no longer finds, from all, due and deferred alike.
		for (int i = 0; i <= 6; i++) {
			// The loops run backwards so that removing index j does not shift the entries still to
			// be checked.
			for (int j = practice.boxes[i].all.size() - 1; j >= 0; j--)
				if (boxes
						.locateCard((practice.boxes[i].all.get(j)).longValue()) == null) {
					// Passing the Long element selects List.remove(Object), which removes by
					// value, while remove(j) with an int removes by position.
					practice.boxes[i].due.remove(practice.boxes[i].all.get(j));
					practice.boxes[i].deferred.remove(practice.boxes[i].all
							.get(j));
					practice.boxes[i].all.remove(j);
				}

			// A stale key may sit in due or deferred without being in all, so each list gets its
			// own pass.
			for (int j = practice.boxes[i].due.size() - 1; j >= 0; j--)
				if (boxes
						.locateCard((practice.boxes[i].due.get(j)).longValue()) == null) {
					practice.boxes[i].deferred
							.remove(practice.boxes[i].due.get(j));
					practice.boxes[i].due.remove(j);
				}

			for (int j = practice.boxes[i].deferred.size() - 1; j >= 0; j--)
				if (boxes.locateCard((practice.boxes[i].deferred.get(j))
						.longValue()) == null)
					practice.boxes[i].deferred.remove(j);

		}
	}

	/**
	 * Each card's categories hold one character per category, padded with '0' or cut so their
	 * length matches the category count. Example: with 3 categories, "1" becomes "100" and "10110"
	 * becomes "101".
	 */
	private void padCategories() {
		int	categoryCount;
		byte	i;
		int	j;

		categoryCount = settings.categories.size();

		// Card boxes 0 to 5 are visited, the same range writeXml saves.
		for (i = 0; i <= 5; i++)
			for (j = 0; j < boxes.getBox(i).cards.size(); j++) {

				if (categoryCount > boxes.getBox(i).cards.get(j).categories.length())
					boxes.getBox(i).cards.get(j).categories += TextUtils.repeatChar('0', categoryCount
							- boxes.getBox(i).cards.get(j).categories.length());
				else if (categoryCount < boxes.getBox(i).cards.get(j).categories.length())
					boxes.getBox(i).cards.get(j).categories = boxes.getBox(i).cards
							.get(j).categories
							.substring(0, categoryCount);

			}

	}

	/**
	 * Runs after parsing, since it reads the settings and practice state that the handler filled
	 * in.
	 */
	private final void finishLoad() {
		// automatically restart last practice session (if desired)
		if (settings.autoRepeat) {
			// A restored filter or repeat position means a saved session exists; repeatActive true
			// keeps its box 6 lists and only recounts candidateCount.
			if (practice.filter != null || practice.repeatIndex != -1)
				rebuildPractice(false, true);
			else {
				// Otherwise a fresh repeat box is built and made the current box.
				rebuildPractice(false, false);
				practice.currentBox = 6;
				settings.promoteKnownInRepeatBox = true;
			}
		}

		// Runs after the rebuild, so deferred keys that a fresh rebuild appended to box 6 are also
		// checked against existing cards.
		padCategories();
		removeStaleKeys();
	}

	private void reset() {
		// create new data components
		settings = new Settings();
		boxes = new CardBoxes();
		practice = new LearningSession(this);
		// unique keys start from a random value
		Random random = new Random();
		// Both factors are cast to long before multiplying. Each is below 2^31, so the product
		// stays below 2^62 and cannot overflow, while an int product would wrap. A zero factor
		// gives 0.
		boxes.lastId = (long) random.nextInt(Integer.MAX_VALUE)
				* (long) random.nextInt(Integer.MAX_VALUE);
	}

	/* ********** XML load ********** */

	private void parseXml(InputStream inputStream) throws IOException,
			ParserConfigurationException, SAXException {
		SAXParserFactory factory;
		SAXParser parser;

		factory = SAXParserFactory.newInstance();
		// the handler matches elements by their local name, which only a namespace-aware parser reports
		factory.setNamespaceAware(true);
		parser = factory.newSAXParser();
		// The handler writes parsed values straight into this object's fields, so reset must have
		// run first.
		SaveFileHandler handler = new SaveFileHandler(this);

		// The stream must be gzip-compressed; GZIPInputStream rejects other data with an
		// IOException.
		parser.parse(new GZIPInputStream(inputStream), handler);
		modified = true;
	}

	/* ********** XML save ********** */

	private void writeXml(OutputStream oStream) throws IOException {

		XmlSerializer result;
		Writer output;
		GZIPOutputStream gzipStream;
		int wordList;
		byte i;
		int j;

		// The writer and the serializer both sit on the gzip stream, which wraps the caller's
		// stream.
		gzipStream = new GZIPOutputStream(oStream);
		result = Xml.newSerializer();
		output = new BufferedWriter(new OutputStreamWriter(gzipStream));
		result.setOutput(output);
		result.startDocument("UTF-8", true);
		result.startTag("", "Karteikasten");
		result.attribute("", "Version", versionInfo.format(2));
		result.startTag("", "Faecher");
		// Stores the key counter alongside the cards it numbered.
		result.attribute("", "VorherigerKey",
				String.valueOf(this.boxes.lastId));

		// One Fach element per box, in box order 0 to 5; the box number is given only by position.
		for (i = 0; i <= 5; i++) {

			result.startTag("", "Fach");

			for (j = 0; j < boxes.getBox(i).cards.size(); j++) {

				result.startTag("", "Wort");
				result.attribute("", "Kategorien", boxes.getBox(i).cards.get(j).categories);
				// The card key ties this card to the space-separated key lists in the practice
				// section.
				result.attribute("", "Key", String.valueOf(boxes.getBox(i).cards.get(j).cardKey));
				for (String s: boxes.getBox(i).cards.get(j).germanAnswers) {
					result.startTag("", "Host");
					// A CDATA section ends at ']]>', so that sequence is rewritten to '_]>' rather
					// than escaped, and such text comes back altered.
					result.cdsect(s.replace("]]>", "_]>"));
					result.endTag("", "Host");
				}
				for (String s: boxes.getBox(i).cards.get(j).foreignAnswers) {
					result.startTag("", "Ausland");
					result.cdsect(s.replace("]]>", "_]>"));
					result.endTag("", "Ausland");
				}

				// The per-card Statistik element is only written while wordStatisticsEnabled is set.
				if (settings.wordStatisticsEnabled) {
					result.startTag("", "Statistik");
					result.attribute("", "Richtig", String.valueOf(boxes.getBox(i).cards.get(j).learningStats.correct));
					result.attribute("", "Falsch", String.valueOf(boxes.getBox(i).cards.get(j).learningStats.wrong));
					result.attribute("", "MitHilfe", String.valueOf(boxes.getBox(i).cards.get(j).learningStats.withHelp));
					result.attribute("", "MitWeissIch", String.valueOf(boxes.getBox(i).cards.get(j).learningStats.withKnown));

					// The pattern writes a literal Z, so the zone is set to UTC before formatting
					// to make that suffix true.
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					result.attribute("", "ZuletztGelernt", dateFormat.format(boxes.getBox(i).cards.get(j).learningStats.lastLearned));

					result.endTag("", "Statistik");
				}
				result.endTag("", "Wort");
			}
			result.endTag("", "Fach");
		}
		result.endTag("", "Faecher");

		// Options

		result.startTag("", "Optionen");
		result.startTag("", "Abfragerichtung");
		result.text(String.valueOf(settings.direction.getCode()));
		result.endTag("", "Abfragerichtung");
		result.startTag("", "AbfrageRichtungZufaellig");
		result.text(String.valueOf(settings.randomDirection));
		result.endTag("", "AbfrageRichtungZufaellig");
		result.startTag("", "AuslandSprache");
		// replaceAll treats ']]>' as a regex, but it holds no special characters, so it acts like
		// replace.
		result.cdsect(settings.foreignLanguage.getRoot().replaceAll("]]>",
				"_]>"));
		result.endTag("", "AuslandSprache");
		result.startTag("", "Hostsprache");
		result.cdsect(settings.hostLanguage.getRoot().replaceAll("]]>",
				"_]>"));
		result.endTag("", "Hostsprache");
		result.startTag("", "WitzSprache");
		result.cdsect(settings.jokeLanguage.replace("]]>", "_]>"));
		result.endTag("", "WitzSprache");
		result.startTag("", "WoerterBisWitz");
		result.text(String.valueOf(settings.wordsUntilJoke));
		result.endTag("", "WoerterBisWitz");
		result.startTag("", "Benutzername");
		result.cdsect(settings.userName.replace("]]>", "_]>"));
		result.endTag("", "Benutzername");
		result.startTag("", "Fach6Aktiviert");
		result.text(String.valueOf(settings.sixthBoxEnabled));
		result.endTag("", "Fach6Aktiviert");
		result.startTag("", "DurcheinanderAbfragen");
		result.text(String.valueOf(settings.randomOrder));
		result.endTag("", "DurcheinanderAbfragen");
		result.startTag("", "GekonnteWeiter");
		result.text(String.valueOf(settings.promoteKnown));
		result.endTag("", "GekonnteWeiter");
		result.startTag("", "GekonnteWeiterUebenmodus");
		result.text(String.valueOf(settings.promoteKnownInRepeatBox));
		result.endTag("", "GekonnteWeiterUebenmodus");
		result.startTag("", "KategorienBeiAbfrage");
		result.text(String.valueOf(settings.showCategories));
		result.endTag("", "KategorienBeiAbfrage");
		result.startTag("", "PositionSpeichern");
		result.text(String.valueOf(settings.savePosition));
		result.endTag("", "PositionSpeichern");
		result.startTag("", "SonderzeichenFormAnzeigen");
		result.text(String.valueOf(settings.showSpecialCharacters));
		result.endTag("", "SonderzeichenFormAnzeigen");
		result.startTag("", "TippMax");
		result.text(String.valueOf(settings.maxHints));
		result.endTag("", "TippMax");
		result.startTag("", "NurTippfehlerAlsVersuch");
		result.text(String.valueOf(settings.onlyTyposAsAttempts));
		result.endTag("", "NurTippfehlerAlsVersuch");
		result.startTag("", "VersucheMax");
		result.text(String.valueOf(settings.maxAttempts));
		result.endTag("", "VersucheMax");
		result.startTag("", "FalscheZweimalAbfragen");
		result.text(String.valueOf(settings.askWrongTwice));
		result.endTag("", "FalscheZweimalAbfragen");
		result.startTag("", "Tonart");
		result.cdsect(settings.tone.replace("]]>", "_]>"));
		result.endTag("", "Tonart");
		result.startTag("", "UeberpruefeSchonVorhanden");
		result.text(String.valueOf(settings.checkAlreadyPresent));
		result.endTag("", "UeberpruefeSchonVorhanden");
		result.startTag("", "EingabeRichtung");
		result.text(String.valueOf(settings.inputDirection.getCode()));
		result.endTag("", "EingabeRichtung");
		result.startTag("", "WoerterbuchAuslandSpalten");
		result.text(String.valueOf(settings.dictionaryForeignColumns));
		result.endTag("", "WoerterbuchAuslandSpalten");
		result.startTag("", "WoerterbuchHostSpalten");
		result.text(String.valueOf(settings.dictionaryHostColumns));
		result.endTag("", "WoerterbuchHostSpalten");
		result.startTag("", "WortStatistikAktivieren");
		result.text(String.valueOf(settings.wordStatisticsEnabled));
		result.endTag("", "WortStatistikAktivieren");
		result.startTag("", "AutoWiederholung");
		result.text(String.valueOf(settings.autoRepeat));
		result.endTag("", "AutoWiederholung");
		result.startTag("", "AutoWiederholungMaxWoerter");
		result.text(String.valueOf(settings.autoRepeatMaxWords));
		result.endTag("", "AutoWiederholungMaxWoerter");
		result.startTag("", "FachWiederholDauer");

		// Six intervals, one per box in order 0 to 5; these are the values rebuildPractice
		// compares with days since learned.
		for (i = 0; i <= 5; i++) {

			result.startTag("", "FaecherWiederholDauer");
			result.text(String.valueOf(settings.boxIntervals[i]));
			result.endTag("", "FaecherWiederholDauer");

		}

		result.endTag("", "FachWiederholDauer");
		result.startTag("", "AlleBedeutungen");
		result.text(String.valueOf(settings.askAllMeanings));
		result.endTag("", "AlleBedeutungen");
		result.startTag("", "ErwachsenenWitze");
		result.text(String.valueOf(settings.adultJokes));
		result.endTag("", "ErwachsenenWitze");
		result.startTag("", "Kategorien");

		// Category names are written in list order, so a category's position matches its character
		// index in each card's categories string.
		for (wordList = 0; wordList < settings.categories.size(); wordList++) {

			result.startTag("", "Kategorie");
			result.cdsect(settings.categories.get(wordList).name);
			result.endTag("", "Kategorie");

		}

		result.endTag("", "Kategorien");
		result.endTag("", "Optionen");

		// Practice Options

		if (settings.savePosition) {

			// The practice section is only written while savePosition is set.
			result.startTag("", "Ueben");

			// With no filter, the Filter element is left out entirely.
			if (practice.filter != null) {

				result.startTag("", "Filter");
				result.startTag("", "TextFilterHost");
				result.cdsect(practice.filter.hostText.replace("]]>", "_]>"));
				result.endTag("", "TextFilterHost");
				result.startTag("", "TextFilterAusland");
				result.cdsect(practice.filter.foreignText.replace("]]>",
						"_]>"));
				result.endTag("", "TextFilterAusland");
				result.startTag("", "AuswahlUmkehren");
				result.text(String.valueOf(practice.filter.invertSelection));
				result.endTag("", "AuswahlUmkehren");
				result.startTag("", "Kategorien");
				result.text(practice.filter.getFlags());
				result.endTag("", "Kategorien");
				result.startTag("", "KategorienWahlArt");
				result.text(String.valueOf(practice.filter.matchMode.getValue()));
				result.endTag("", "KategorienWahlArt");
				result.startTag("", "ProzentFalsch");
				result.text(String.valueOf(practice.filter.percentWrong));
				result.endTag("", "ProzentFalsch");
				result.startTag("", "ProzentHilfe");
				result.text(String.valueOf(practice.filter.percentHelp));
				result.endTag("", "ProzentHilfe");
				result.startTag("", "SeitTagenNichtGelernt");
				result.text(String.valueOf(practice.filter.daysNotLearned));
				result.endTag("", "SeitTagenNichtGelernt");
				result.startTag("", "UngelernteAuch");
				result.text(String.valueOf(practice.filter.includeUnlearned));
				result.endTag("", "UngelernteAuch");
				result.startTag("", "WenigerAlsGelernt");
				result.text(String.valueOf(practice.filter.learnedFewerThan));
				result.endTag("", "WenigerAlsGelernt");
				result.startTag("", "Faecher");

				// Each filter box state is written as the attributes of one Fach element, again in
				// box order.
				for (i = 0; i <= 5; i++) {

					result.startTag("", "Fach");
					result.attribute("", "Ausgewaehlt",
							String.valueOf(
									practice.filter.boxStates[i].selected));
					result.attribute("", "Von",
							String.valueOf(
									practice.filter.boxStates[i].from));
					result.attribute("", "Bis",
							String.valueOf(
									practice.filter.boxStates[i].to));
					result.endTag("", "Fach");

				}

				result.endTag("", "Faecher");
				result.endTag("", "Filter");

			}

			// Von carries repeatIndex and Bis carries sessionCount.
			result.startTag("", "Von");
			result.text(String.valueOf(practice.repeatIndex));
			result.endTag("", "Von");
			result.startTag("", "Bis");
			result.text(String.valueOf(practice.sessionCount));
			result.endTag("", "Bis");
			result.startTag("", "FachGewaehlt");
			result.text(String.valueOf(practice.currentBox));
			result.endTag("", "FachGewaehlt");
			result.startTag("", "WoerterBisWitz");
			result.text(String.valueOf(practice.wordsUntilJoke));
			result.endTag("", "WoerterBisWitz");
			result.startTag("", "UebenFaecher");

			// Unlike the card boxes, this loop covers every practice box, including repeat box 6.
			for (j = 0; j < practice.boxes.length; j++) {

				result.startTag("", "UebenFach");
				result.startTag("", "AktuellesWort");
				result.text(String.valueOf(practice.boxes[j].current));
				result.endTag("", "AktuellesWort");
				result.startTag("", "ZweitesMalWort");
				result.text(String.valueOf(practice.boxes[j].next));
				result.endTag("", "ZweitesMalWort");

				// Example: due holding keys 12 and 7 yields '12 7'. An empty list yields empty
				// text, and the size check keeps deleteCharAt away from an empty builder.
				StringBuilder dueTest = new StringBuilder();
				// format: keys, space-separated

				if (practice.boxes[j].due.size() > 0) {

					for (wordList = 0; wordList < practice.boxes[j].due
							.size(); wordList++) {
						dueTest.append(practice.boxes[j].due.get(wordList));
						dueTest.append(" ");
					}

					// strip last separator character
					dueTest.deleteCharAt(dueTest.length() - 1);

				}

				result.startTag("", "AbfrageWoerter");
				result.text(dueTest.toString());
				result.endTag("", "AbfrageWoerter");

				// Deferred keys and all keys are joined the same way, each in a fresh builder.
				dueTest = new StringBuilder();

				if (practice.boxes[j].deferred.size() > 0) {

					for (wordList = 0; wordList < practice.boxes[j].deferred
							.size(); wordList++) {
						dueTest.append(practice.boxes[j].deferred.get(wordList));
						dueTest.append(" ");
					}

					dueTest.deleteCharAt(dueTest.length() - 1);

				}

				result.startTag("", "WiederholWoerter");
				result.text(dueTest.toString());
				result.endTag("", "WiederholWoerter");

				dueTest = new StringBuilder();

				if (practice.boxes[j].all.size() > 0) {

					for (wordList = 0; wordList < practice.boxes[j].all
							.size(); wordList++) {
						dueTest.append(practice.boxes[j].all.get(wordList));
						dueTest.append(" ");
					}

					dueTest.deleteCharAt(dueTest.length() - 1);

				}

				result.startTag("", "AlleUebenWoerter");
				result.text(dueTest.toString());
				result.endTag("", "AlleUebenWoerter");
				result.endTag("", "UebenFach");

			}

			result.endTag("", "UebenFaecher");
			result.endTag("", "Ueben");

		}

		result.endTag("", "Karteikasten");
		result.endDocument();
		// endDocument flushes the serializer's writer; finish then completes the gzip data without
		// closing the caller's stream.
		gzipStream.finish();

	} // writeXml

	/* ********** private methods ********** */

	private void writeData(OutputStream oStream, int version) throws IOException {
		// Only version 4 produces output; any other value writes nothing and returns normally.
		if (version == 4)
			writeXml(oStream);

		modified = true;
	}

	// builds the repeat box (box 6)
	public final void rebuildPractice(boolean keepOld, boolean repeatActive) {

		// Collects candidates from all boxes with their overdue days, for the final fill of the
		// repeat box.
		ArrayList<PrioritizedId> allCards = new ArrayList<>();

		if (!repeatActive) { // new session: inductively generate new
			// candidates
			modified = false;
			// A filtered or positioned session reloads through practice.loadBox and clears only
			// all; otherwise due and all are both emptied. deferred is kept in both cases.
			if (practice.filter != null || practice.repeatIndex > -1) {
				practice.boxes[6].all.clear();
				practice.loadBox();
			}
			else {
				practice.boxes[6].due.clear();
				practice.boxes[6].all.clear(); // remove old words
			}
			practice.filter = null; // forget old search placement _after_
			// accessing it above
			practice.repeatIndex = -1;
			practice.sessionCount = -1;
		}

		// Age-driven selection applies only when autoRepeatMaxWords is not -1.
		if (settings.autoRepeatMaxWords != -1 && !repeatActive) { // use time/age-driven
			// candidate
			// selection

			// candidates per box, for boxes 0 to 2
			ArrayList<TimedId>[] copyLinks = new ArrayList[3];

			// The budget excludes deferred keys. Example: autoRepeatMaxWords 30 with 6 deferred gives
			// 24, so boxes 0 to 2 add up to 4 each and the rest is filled from all candidates.
			int allowance = settings.autoRepeatMaxWords
					- practice.boxes[6].deferred.size();
			int expired;
			for (byte boxNumber = 0; boxNumber <= 2; boxNumber++) {
				copyLinks[boxNumber] = new ArrayList<>();
				for (Card card : boxes.getBox(boxNumber).cards) {
					// expired is the number of days overdue: with interval 3, a card learned 5
					// days ago gives 2, while one learned 1 day ago gives -2 and is skipped. Cards
					// never answered get 0 and count as due.
					if (card.learningStats.correct + card.learningStats.wrong != 0) // only words
						// learned
						// before
						expired = card.learningStats.daysSinceLearned()
								- settings.boxIntervals[boxNumber];
					else
						// new words
						expired = 0;
					// skip deferred words
					if (!practice.boxes[6].deferred.contains(card.cardKey)
							&& expired >= 0) {
						// Boxes 0 to 2 feed both their own list, which secures them a share, and
						// the shared list.
						copyLinks[boxNumber].add(
								new TimedId(card.cardKey, card.learningStats.lastLearned));
						allCards.add(new PrioritizedId(card.cardKey, expired));
						candidateCount++;
					}
				}

				// sort the candidates of this box
				Collections.sort(copyLinks[boxNumber]);

				// Each of boxes 0 to 2 contributes at most allowance/6 keys, using integer
				// division; a zero or negative allowance adds none here.
				for (int i = 0; i < Math.min(allowance / 6,
						copyLinks[boxNumber].size()); i++)
					practice.boxes[6].all.add((copyLinks[boxNumber].get(i)).key);
			}
			for (byte boxNumber = 3; boxNumber <= 5; boxNumber++)
				// boxes 3 to 5 only add to the common candidate list
				for (Card card : boxes
						.getBox(boxNumber).cards) {
					if (card.learningStats.correct + card.learningStats.wrong != 0) // only words learned before
						expired = card.learningStats.daysSinceLearned()
								- settings.boxIntervals[boxNumber];
					else
						// new words
						expired = 0;

					// skip deferred words
					if (!practice.boxes[6].deferred.contains(card.cardKey)
							&& expired >= 0) {
						allCards.add(new PrioritizedId(card.cardKey, expired));
						candidateCount++;
					}

				}

			// sort all candidates
			Collections.sort(allCards);

			// fill up with the remaining candidates, skipping those already added
			allowance = Math.min((allowance - practice.boxes[6].all.size()),
					allCards.size());
			// The remaining budget counts only keys actually added; a budget used up by deferred keys
			// adds none.
			Iterator<PrioritizedId> traversal = allCards.iterator();
			// Candidates are taken in the order Collections.sort gave them through PrioritizedId's
			// comparison, until the budget is spent.
			while (traversal.hasNext() && allowance > 0) {
				PrioritizedId current = traversal.next();
				if (!practice.boxes[6].all.contains(current.key)) {
					practice.boxes[6].all.add(current.key);
					allowance--;
				}
			}
		} else {
			// simple selection of connections for the repeat box, using known age
			for (byte boxNumber = 0; boxNumber <= 5; boxNumber++)
				for (Card card : boxes
						.getBox(boxNumber).cards) {
					// skip deferred words
					if (!practice.boxes[6].deferred.contains(card.cardKey)) {
						// This branch runs when autoRepeatMaxWords is -1 or repeatActive is true.
						// The condition keeps cards never answered and cards whose days since
						// learned have reached the interval: with interval 3, 3 days qualifies and
						// 2 does not.
						if (!((card.learningStats.correct + card.learningStats.wrong != 0) && // only words learned before
								(card.learningStats.daysSinceLearned() < settings.boxIntervals[boxNumber]))) {
							// new or expired
							candidateCount++;
							// With repeatActive, the restored box 6 is left alone and cards are
							// only counted.
							if (!repeatActive)
								practice.boxes[6].all.add(card.cardKey);
						}
					}

				}
		}

		// queue the selected words and append the deferred ones
		if (!repeatActive) {
			// due receives only the newly selected keys, while all lists them followed by the
			// deferred keys.
			practice.boxes[6].due.addAll(practice.boxes[6].all);
			for (int i = 0; i < practice.boxes[6].deferred.size(); i++)
				practice.boxes[6].all.add(practice.boxes[6].deferred.get(i));
		}
		// deferred words count as candidates too
		candidateCount += practice.boxes[6].deferred.size();

		if (keepOld)
			practice.boxes[6].all.isEmpty();
	}

	/**
	 * Returns false when the file cannot be written (the I/O error is printed) or a RuntimeException
	 * escapes, for example a path without a parent directory.
	 */
	public final boolean saveToFile(String path, int version) {
		try {
			OutputStream oStream = null;

			File file = new File(path);

			// Zielverzeichnis erzeugen
			file.getParentFile().mkdirs();

			// Endung .kat sicherstellen
			int	iExtensionStart = file.getName().lastIndexOf(".");

			// The check is case-sensitive and looks at the last dot: 'deck' and 'deck.txt' become
			// 'deck.kat' and 'deck.txt.kat', and 'deck.KAT' also gets '.kat' appended.
			if ((iExtensionStart == -1)
					|| !file.getName().substring(iExtensionStart).equals(".kat"))
				path += ".kat";

			try {
				// The amended path is opened; its parent directories were created from the path as
				// given, and appending a suffix does not change the parent.
				oStream = new FileOutputStream(path);
				writeData(oStream, version);
			} catch (FileNotFoundException fileNotFound) {
				fileNotFound.printStackTrace();
				// FileNotFoundException is caught before IOException because it is a subclass; the
				// reverse order would not compile.
				return (false);
			} catch (IOException io) {
				io.printStackTrace();
				return (false);
			} finally {
				// The stream is closed on success and on failure; a failed close is only printed
				// and does not change the result.
				if (oStream != null)
					try {
						oStream.close();
					} catch (IOException closeError) {
						closeError.printStackTrace();
					}
			}
		} catch (RuntimeException runtime) {

			return (false);

		}

		return (true);
	}

	/**
	 * Records the version in settings.fileVersion. The caller keeps ownership of the stream and
	 * must close it.
	 */
	public final boolean saveToStream(OutputStream oStream, int version) {
		// The version is recorded before writing, so it stays set even when the write fails.
		settings.fileVersion = version;

		try {
			writeData(oStream, version);
		} catch (IOException ex) {
			return (false);
		}

		return (true);

	}

	public final boolean saveAs(String path, int version) {
		// The path is stored as given, so a '.kat' suffix added by saveToFile does not appear in
		// settings.filePath.
		settings.filePath = path;
		settings.fileVersion = version;
		return (saveToFile(path, version));
	}


	/* ********** load methods ********** */

	public final void loadFromStream(InputStream iStream)
			throws IOException, ParserConfigurationException, SAXException {

		// Current data is discarded before parsing, so a failed load does not keep the previous
		// file.
		reset();

		// Each catch rethrows unchanged, so any failure skips finishLoad and leaves a fresh object
		// partly filled by the handler. The stream is not closed here.
		try {
			parseXml(iStream);
		} catch (IOException ex) {
			throw (ex);
		} catch (ParserConfigurationException ex) {
			throw (ex);
		} catch (SAXException ex) {
			throw (ex);
		}

		finishLoad();

	}

	public final void loadFromFile(String path) throws IOException, ParserConfigurationException, SAXException {

		reset();

		// The path is recorded before opening, so it is set even when the file is missing.
		settings.filePath = path;
		// reconstruct data
		try (InputStream iStream = new FileInputStream(path)) {
			// The surrounding try-with-resources closes the file stream after parsing, whether it
			// succeeds or fails.
			parseXml(iStream); // throws IOException
		} catch (FileNotFoundException fileNotFound) {
			// A missing file is only printed; finishLoad then runs on the empty data from reset,
			// and the call returns without an exception.
			fileNotFound.printStackTrace();
		}
		finishLoad();
	}

}
