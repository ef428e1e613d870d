/*
 * Reads a Karteikasten XML save through SAX callbacks and writes its content into the
 * KarteikastenFile passed to the constructor. startElement opens one of three sections (Faecher,
 * Optionen, Ueben) by setting a flag, reads attributes and resets or advances index counters.
 * endElement takes each leaf value from the text buffer and closes a section by clearing its flag.
 * The section flags are tested before the root branch, so tag names that occur in several places,
 * such as Faecher or WoerterBisWitz, are handled by whichever section is open. A malformed number
 * throws NumberFormatException and ends the parse.
 */
package de.brarovo.karteikasten;

import de.brarovo.karteikasten.core.CardRecord;
import de.brarovo.karteikasten.core.Card;
import de.brarovo.karteikasten.core.KarteikastenFile;
import de.brarovo.karteikasten.core.Noun;
import de.brarovo.karteikasten.core.Settings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Tags are matched only by sName, the SAX local name, and case is ignored. A SAX parser fills the
 * local name only when namespace processing is on.
 */
public class SaveFileHandler extends DefaultHandler
{
    /**
     * Collects the character data seen since the last start or end tag. It is emptied at every
     * start and end tag, whatever the section.
     */
    private StringBuilder text;
    /**
     * Parses ZuletztGelernt timestamps that carry a numeric offset such as +0000. Locale.ROOT
     * makes parsing independent of the default locale. Being static, the instance is shared by
     * every handler.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
    
    /**
     * Set from the root element's Version attribute. In this class it is only used for the
     * major-version check.
     */
    private Version version;
    /**
     * Box that new cards go into. It becomes -1 when Faecher starts and rises by one at each Fach,
     * so the cards of the first Fach land in box 0.
     */
    private byte subjectIndex;
    /**
     * Card being filled between the start and end of a Wort. Statistik writes to it, so Statistik
     * must sit inside a Wort.
     */
    private Card currentWord;
    /**
     * At most one of these is true. A section can only open in the branch where all three are
     * false, and each is cleared by its own closing tag.
     */
    private boolean inSubjects, inOptions, inPractice;
    /**
     * Index into boxIntervals. It is set to -1 at a FachWiederholDauer start and pre-incremented
     * before each stored interval.
     */
    private byte repeatIndex;
    /**
     * Index into the filter's boxStates, counting Fach elements inside the practice section's
     * Faecher.
     */
    private byte practiceSubjectIndex;
    /**
     * Index into data.practice.boxes, counting UebenFach elements. AktuellesWort and the key lists
     * write to the box at this index.
     */
    private byte practiceIndex;
    
    private final KarteikastenFile data;
    
    /**
     * Answer texts of the current Wort, one entry per Host or Ausland end tag. Both lists are
     * cleared at each Wort start and copied into the card at its end.
     */
    private final List<String> hostWords = new ArrayList<>();
    private final List<String> foreignWords = new ArrayList<>();
    
    public SaveFileHandler(KarteikastenFile data)
    {
        this.data = data;
    }
    
    /**
     * SAX may split one element's text over several calls, so chunks are appended and read only
     * when the end tag arrives.
     */
    @Override
    public void characters(char[] ac, int i, int j)
    {
        text.append(ac, i, j);
    }
    
    @Override
    public void endElement(String ns, String sName, String qName) 
    {
        if(inSubjects)
        {
            // Leaving the card list resets subjectIndex, so a later Faecher element starts
            // counting again from the first box.
            if(sName.equalsIgnoreCase("Faecher"))
            {
                subjectIndex = -1;
                inSubjects = false;
            }
            else if(sName.equalsIgnoreCase("Wort"))
            {
                // A Wort with no Host or no Ausland child still gets one empty answer on that
                // side, so each card has at least one answer per language.
                if(hostWords.isEmpty())
                    hostWords.add("");
                if(foreignWords.isEmpty())
                    foreignWords.add("");
                // List.toArray uses the card's existing array as the type template and reuses it
                // when it is long enough.
                currentWord.germanAnswers  = hostWords.toArray(currentWord.germanAnswers);
                currentWord.foreignAnswers = foreignWords.toArray(currentWord.foreignAnswers);
                currentWord = null;
            }
            else if(sName.equalsIgnoreCase("Host"))
            {
                hostWords.add(text.toString());
            }
            else if(sName.equalsIgnoreCase("Ausland"))
            {
                foreignWords.add(text.toString());
            }
        }
        else if(inOptions)
        {
            // Each leaf element in Optionen sets one field of data.settings. Repeated
            // FaecherWiederholDauer values fill boxIntervals in order, and every Kategorie is
            // appended to categories.
            if(sName.equalsIgnoreCase("Optionen"))
                inOptions = false;
            else if(sName.equalsIgnoreCase("Abfragerichtung"))
                data.settings.direction = Settings.Direction.fromCode(Integer.parseInt(text.toString()));
            else if(sName.equalsIgnoreCase("AbfrageRichtungZufaellig"))
                data.settings.randomDirection = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("AuslandSprache"))
                data.settings.foreignLanguage = new Noun(text.toString());
            else if(sName.equalsIgnoreCase("Hostsprache"))
                data.settings.hostLanguage = new Noun(text.toString());
            else if(sName.equalsIgnoreCase("WitzSprache"))
                data.settings.jokeLanguage = text.toString();
            else if(sName.equalsIgnoreCase("WoerterBisWitz"))
                data.settings.wordsUntilJoke = Integer.parseInt(text.toString());
            else if(sName.equalsIgnoreCase("Benutzername"))
                data.settings.userName = text.toString();
            else if(sName.equalsIgnoreCase("Fach6Aktiviert"))
                data.settings.sixthBoxEnabled = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("DurcheinanderAbfragen"))
                data.settings.randomOrder = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("GekonnteWeiter"))
                data.settings.promoteKnown = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("GekonnteWeiterUebenmodus"))
                data.settings.promoteKnownInRepeatBox = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("KategorienBeiAbfrage"))
                data.settings.showCategories = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("PositionSpeichern"))
                data.settings.savePosition = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("SonderzeichenFormAnzeigen"))
                data.settings.showSpecialCharacters = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("TippMax"))
                data.settings.maxHints = Integer.parseInt(text.toString());
            else if(sName.equalsIgnoreCase("NurTippfehlerAlsVersuch"))
                data.settings.onlyTyposAsAttempts = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("VersucheMax"))
                data.settings.maxAttempts = Integer.parseInt(text.toString());
            else if(sName.equalsIgnoreCase("FalscheZweimalAbfragen"))
                data.settings.askWrongTwice = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("Tonart"))
                data.settings.tone = text.toString();
            else if(sName.equalsIgnoreCase("UeberpruefeSchonVorhanden"))
                data.settings.checkAlreadyPresent = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("EingabeRichtung"))
                data.settings.inputDirection = Settings.Direction.fromCode(Integer.parseInt(text.toString()));
            else if(sName.equalsIgnoreCase("WoerterbuchAuslandSpalten"))
                data.settings.dictionaryForeignColumns = Byte.parseByte(text.toString());
            else if(sName.equalsIgnoreCase("WoerterbuchHostSpalten"))
                data.settings.dictionaryHostColumns = Byte.parseByte(text.toString());
            else if(sName.equalsIgnoreCase("WortStatistikAktivieren"))
                data.settings.wordStatisticsEnabled = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("AutoWiederholung"))
                data.settings.autoRepeat = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("AutoWiederholungMaxWoerter"))
                data.settings.autoRepeatMaxWords = Integer.parseInt(text.toString());
            else if(sName.equalsIgnoreCase("FaecherWiederholDauer"))
                data.settings.boxIntervals[++repeatIndex] = Integer.parseInt(text.toString());
            else if(sName.equalsIgnoreCase("AlleBedeutungen"))
                data.settings.askAllMeanings = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("ErwachsenenWitze"))
                data.settings.adultJokes = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("Kategorie"))
                data.settings.categories.addEntry(text.toString());
        }
        else if(inPractice) 
        {
            // UebenFaecher and Faecher reset their counters both when they start and when they
            // end. An element that indexes practice.boxes therefore only makes sense inside an
            // UebenFach.
            if(sName.equalsIgnoreCase("Ueben"))
                inPractice = false;
            else if(sName.equalsIgnoreCase("Faecher"))
                practiceSubjectIndex = -1;
            else if(sName.equalsIgnoreCase("UebenFaecher"))
                practiceIndex = -1;
            else if(sName.equalsIgnoreCase("TextFilterHost"))
                data.practice.filter.hostText = text.toString();
            else if(sName.equalsIgnoreCase("TextFilterAusland"))
                data.practice.filter.foreignText = text.toString();
            else if(sName.equalsIgnoreCase("AuswahlUmkehren"))
                data.practice.filter.invertSelection = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("Kategorien"))
                data.practice.filter.setFlags(text.toString());
            else if(sName.equalsIgnoreCase("KategorienWahlArt"))
                data.practice.filter.matchMode = CardRecord.MatchMode.fromValue(Integer.parseInt(text.toString()));
            else if(sName.equalsIgnoreCase("ProzentFalsch"))
                data.practice.filter.percentWrong = Integer.parseInt(text.toString());
            else if(sName.equalsIgnoreCase("ProzentHilfe"))
                data.practice.filter.percentHelp = Integer.parseInt(text.toString());
            else if(sName.equalsIgnoreCase("SeitTagenNichtGelernt"))
                data.practice.filter.daysNotLearned = Integer.parseInt(text.toString());
            else if(sName.equalsIgnoreCase("UngelernteAuch"))
                data.practice.filter.includeUnlearned = Boolean.parseBoolean(text.toString());
            else if(sName.equalsIgnoreCase("WenigerAlsGelernt"))
                data.practice.filter.learnedFewerThan = Integer.parseInt(text.toString());
            else if(sName.equalsIgnoreCase("Von"))
                data.practice.repeatIndex = Integer.parseInt(text.toString());
            else if(sName.equalsIgnoreCase("Bis"))
                data.practice.sessionCount = Integer.parseInt(text.toString());
            else if(sName.equalsIgnoreCase("FachGewaehlt"))
                data.practice.currentBox = Byte.parseByte(text.toString());
            else if(sName.equalsIgnoreCase("WoerterBisWitz"))
                data.practice.wordsUntilJoke = Integer.parseInt(text.toString());
            else if(sName.equalsIgnoreCase("AktuellesWort"))
                data.practice.boxes[practiceIndex].current = Long.parseLong(text.toString());
            else if(sName.equalsIgnoreCase("ZweitesMalWort"))
                data.practice.boxes[practiceIndex].next = Long.parseLong(text.toString());
            else if(sName.equalsIgnoreCase("AbfrageWoerter")) {
                // Keys are separated by single spaces, and blank pieces are skipped. For example,
                // "12  7 " splits into "12", "" and "7", giving the list 12, 7.
                String[] keys = text.toString().split(" ");
                ArrayList<Long> target = data.practice.boxes[practiceIndex].due;
                // Clearing first means the file's list replaces the box's current content instead
                // of extending it.
                target.clear();
                for(String key: keys)
                    if(key.trim().length() > 0)
                        target.add(Long.parseLong(key));
            }
            else if(sName.equalsIgnoreCase("WiederholWoerter")) {
                // Parsed the same way as AbfrageWoerter, but into the box's deferred list.
                String[] keys = text.toString().split(" ");
                ArrayList<Long> target = data.practice.boxes[practiceIndex].deferred;
                target.clear();
                for(String key: keys)
                    if(key.trim().length() > 0)
                        target.add(Long.parseLong(key));
            }
            else if(sName.equalsIgnoreCase("AlleUebenWoerter")) {
                // Parsed the same way as AbfrageWoerter, but into the box's all list.
                String[] keys = text.toString().split(" ");
                ArrayList<Long> target = data.practice.boxes[practiceIndex].all;
                target.clear();;
                for(String key: keys)
                    if(key.trim().length() > 0)
                        target.add(Long.parseLong(key));
            }
        }
        text.setLength(0);
    }
    
    @Override
    public void startDocument()
    {
        // The buffer is created here rather than in the constructor. SAX calls startDocument
        // before any characters callback.
        text = new StringBuilder();
    }
    
    @Override
    public void startElement(String ns, String sName, String qName, Attributes attrs) throws SAXException
    {
        // Whitespace between the previous tag and this one is not part of this element's value.
        text.setLength(0);
        if(inSubjects)
        {
            if(sName.equalsIgnoreCase("Fach"))
                subjectIndex++;
            else if(sName.equalsIgnoreCase("Wort"))
            {
                // The card is added to its box before its fields and answers are set, so later
                // steps fill an object already in the list.
                currentWord = new Card();
                data.boxes.getBox(subjectIndex).cards.add(currentWord);
                currentWord.categories = attrs.getValue("Kategorien");
                // Long.parseLong throws NumberFormatException when the Key attribute is missing,
                // which ends the parse.
                currentWord.cardKey = Long.parseLong(attrs.getValue("Key"));
                hostWords.clear();
                foreignWords.clear();
            }
            else if(sName.equalsIgnoreCase("Statistik"))
            {
                // Each of the four counters comes from its own attribute, and all four must be
                // present and numeric.
                currentWord.learningStats.wrong = Integer.parseInt(attrs.getValue("Falsch"));
                currentWord.learningStats.correct = Integer.parseInt(attrs.getValue("Richtig"));
                currentWord.learningStats.withHelp = Integer.parseInt(attrs.getValue("MitHilfe"));
                currentWord.learningStats.withKnown = Integer.parseInt(attrs.getValue("MitWeissIch"));
                try {
                    // the Z pattern does not accept a literal "Z" for UTC, so it is spelled out as an offset
                    currentWord.learningStats.lastLearned = dateFormat.parse(attrs.getValue("ZuletztGelernt").replace("Z", "+0000"));
                } catch(ParseException ex) {
                    // An unparseable timestamp becomes the epoch instead of stopping the load.
                    currentWord.learningStats.lastLearned = new Date(0);
                }
            }
        }
        else if(inOptions)
        {
            // Restarts boxIntervals filling at index 0 for the interval values that follow.
            if(sName.equalsIgnoreCase("FachWiederholDauer"))
                repeatIndex = -1;
        }
        else if(inPractice) 
        {
            if(sName.equalsIgnoreCase("UebenFaecher"))
                practiceIndex = -1;
            else if(sName.equalsIgnoreCase("UebenFach"))
                practiceIndex++;
            else if(sName.equalsIgnoreCase("Faecher"))
                practiceSubjectIndex = -1;
            else if(sName.equalsIgnoreCase("Filter"))
                data.practice.filter = new CardRecord(data);
            else if(sName.equalsIgnoreCase("Fach"))
            {
                // After the reset to -1, the first Fach writes boxStates[0], reading its
                // Ausgewaehlt, Von and Bis attributes.
                practiceSubjectIndex++;
                data.practice.filter.boxStates[practiceSubjectIndex].selected = Boolean.parseBoolean(attrs.getValue("Ausgewaehlt"));
                data.practice.filter.boxStates[practiceSubjectIndex].from = Integer.parseInt(attrs.getValue("Von"));
                data.practice.filter.boxStates[practiceSubjectIndex].to = Integer.parseInt(attrs.getValue("Bis"));
            }
        }
        else
        {
            if(sName.equalsIgnoreCase("Karteikasten"))
            {
                // For a Version attribute of "5.0", major is 5 and the file is rejected. "4.9" is
                // accepted. The thrown SAXException aborts parsing.
                version = new Version(attrs.getValue("Version"));
                if(version.major > 4)
                    throw new SAXException("Diese Speicherung wurde mit einer neuen Version des Karteikastens erstellt!");
            }
            else if(sName.equalsIgnoreCase("Faecher"))
            {
                subjectIndex = -1;
                // Stores the last card key handed out, taken from VorherigerKey. This attribute
                // must be present whenever the card list opens.
                data.boxes.lastId = Long.parseLong(attrs.getValue("VorherigerKey"));
                inSubjects = true;
            }
            else if(sName.equalsIgnoreCase("Optionen"))
                inOptions = true;
            else if(sName.equalsIgnoreCase("Ueben"))
                inPractice = true;
        }
    }
}
