/*
 * Tests the database queries of DB_Anfragen against a real SQLite file. Before each test,
 * TestDB.mitDaten deletes that file, opens a new database the way GUI_Starter does, and seeds it.
 * The seed has classes 5A (MUE) and 5B (SCH) in level 5, E1A (KRA) in level E1, and four students
 * with grades in M and D. Each test then checks the results of one group of queries against this
 * known data. Counts such as 3 classes and 4 students come straight from that seed.
 */
package database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import datatypes.FachMitNote;
import datatypes.Klasse;
import datatypes.Schueler;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DB_AnfragenTest {

    private DB_Anfragen db;

    /**
     * Runs before every test. Each test gets a freshly created file, and writes from one test
     * never reach another.
     */
    @BeforeEach
    void neueDatenbank() throws Exception {
        db = TestDB.mitDaten();
    }

    @Test
    void konferenzdetailsWerdenGespeichertUndGelesen() {
        // The arguments are class, minute-taker, date, attendance, start and end. The class
        // teacher is not among them. It still reads MUE below, because the seed set it.
        db.saveKonferenzdetails("5A", "Frau Lang", "01.02.2027", "anw.: MUE", "08:15", "09:45");

        assertEquals("MUE", db.getKlassenlehrer("5A"));
        assertEquals("Frau Lang", db.getProtokollant("5A"));
        assertEquals("01.02.2027", db.getDatum("5A"));
        // "08:15" splits into hours "08" and minutes "15", and joining them with ":" restores it.
        assertEquals("08:15", db.getBeginn("5A", 0) + ":" + db.getBeginn("5A", 1));
        assertEquals("09:45", db.getEnde("5A", 0) + ":" + db.getEnde("5A", 1));
        assertEquals("anw.: MUE", db.getAnwesenheitsliste("5A"));
        // ohne gespeicherte Zeiten: 12:00 bis 13:00
        assertEquals("12:00", db.getBeginn("5B", 0) + ":" + db.getBeginn("5B", 1));
        assertEquals("13:00", db.getEnde("5B", 0) + ":" + db.getEnde("5B", 1));

        // Only 5A has a conference date now, so it is the only class of level 5 counted as
        // discussed.
        ArrayList<Klasse> besprochen = db.getAlleBesprochenenKlassenFromJgstAsKlasse("5");
        assertEquals(1, besprochen.size());
        Klasse k = besprochen.get(0);
        assertEquals(List.of("5A", "MUE", "5", "Frau Lang", "01.02.2027", "anw.: MUE", "08:15", "09:45"),
                List.of(k.getKlName(), k.getKlLehrername(), k.getKlStufe(), k.getKlProtokollant(), k.getKlDatum(), k.getAnw(),
                        k.getBeginn().toString(), k.getEnde().toString()));
    }

    @Test
    void stammdatenMitFaechernNotenUndFehlzeiten() {
        ArrayList<Schueler> klasse = db.getAlleSchuelerAusKlasse("5A");
        // Adam comes before Müller, although the seed inserted Müller first.
        assertEquals(List.of("Adam, Eva", "Müller, Jörg"), List.of(klasse.get(0).getName(), klasse.get(1).getName()));

        Schueler s = db.getSchuelerDetails(klasse.get(1).getSID());
        // The absences 10, 2, 8, 1, 3 and 0 are the ones TestDB.schueler sets for every student.
        // AV and SV read "-" because the seed never set them.
        assertEquals(List.of("Müller, Jörg", "5A", "5", "MUE", "10", "2", "8", "1", "3", "0", "-", "-"),
                List.of(s.getName(), s.getKlasse(), s.getStufe(), s.getKlassenlehrer(), s.getFzGesamt(), s.getFzUnentschuldigt(),
                        s.getFzKlasse(), s.getFzKlasseUnentschuldigt(), s.getFzTage(), s.getFzTageUnentschuldigt(), s.getAv(), s.getSv()));
        ArrayList<String> faecher = new ArrayList<>();
        for (FachMitNote f : s.getFaecher()) {
            faecher.add(f.getSignatur() + "=" + f.getFachNote());
        }
        // Each subject reads as subject-teacher=grade, in the order the seed added them.
        assertEquals(List.of("M-MUE=2", "D-SCH=3"), faecher);
    }

    @Test
    void fehlgeschlagenerBatchWirdGanzZurueckgenommen() throws Exception {
        // jede Klasse und jeder Schülername darf hier nur einmal vorkommen
        db.getConn().createStatement().execute("CREATE UNIQUE INDEX klassen ON klasse (klname)");
        db.getConn().createStatement().execute("CREATE UNIQUE INDEX schuelernamen ON schueler (sname)");

        db.saveKlassen(new ArrayList<>(List.of(new Klasse("NEU", "6", "6A", null, null, null, null, null),
                new Klasse("MUE", "5", "5A", null, null, null, null, null))), new JProgressBar());
        // Still 3: the valid 6A was not kept either, so a failing batch stores none of its
        // entries.
        assertEquals(3, db.getAnzahlKlassen());
        // eine spätere Änderung ist gespeichert, auch für eine zweite Verbindung
        db.saveKonferenzdetails("5B", "Frau Lang", "01.02.2027", "", "08:15", "09:45");
        DB_Anfragen zweite = new DB_Anfragen();
        // A second connection sees the later save. The failed batch therefore left no open
        // transaction behind.
        assertEquals("Frau Lang", zweite.getProtokollant("5B"));
        zweite.getConn().close();

        Schueler nina = new Schueler();
        nina.setName("Neu, Nina");
        nina.setKlasse("5B");
        Schueler joerg = new Schueler();
        joerg.setName("Müller, Jörg");
        joerg.setKlasse("5A");
        db.saveSchueler(new ArrayList<>(List.of(nina, joerg)), new JProgressBar());
        // Still 4 students, and 5B still has only Anna. Nina from the same failed batch was not
        // stored.
        assertEquals(4, db.getAnzahlSchueler());
        assertEquals(List.of("Schmidt, Anna"), db.getSchuelerFromKlasse("5B"));
    }

    @Test
    void jahrgaengeUndKlassenZaehlenUndAuflisten() {
        // The two levels are 5 and E1, from the three seeded classes.
        assertEquals(2, db.getAnzahlJgst());
        assertEquals(3, db.getAnzahlKlassen());
        assertEquals(4, db.getAnzahlSchueler());
        assertEquals(List.of("5", "E1"), db.getAlleJgst());
        assertEquals(List.of("5A", "5B", "E1A"), db.getAlleKlassen());
        assertEquals(List.of("5A", "5B"), db.getAlleKlassenFromJgst("5"));
        ArrayList<Klasse> klassen = db.getAlleKlassenFromJgstAsKlasse("5");
        // Index 1 is 5B, led by SCH. The classes come back in name order.
        assertEquals(List.of("5B", "SCH"), List.of(klassen.get(1).getKlName(), klassen.get(1).getKlLehrername()));
        // ohne Konferenzdatum ist noch keine Klasse besprochen
        assertTrue(db.getAlleBesprochenenKlassenFromJgstAsKlasse("5").isEmpty());
    }

    @Test
    void umbenannteKlasseBehaeltIhreSchueler() {
        assertFalse(db.pruefeObKlassennameSchonVorhanden("5C"));
        db.saveNeuenKlassennnamen("5A", "5C");

        assertTrue(db.pruefeObKlassennameSchonVorhanden("5C"));
        assertFalse(db.pruefeObKlassennameSchonVorhanden("5A"));
        // After the rename, both students and both teachers (MUE for M, SCH for D) are still found
        // under the new name.
        assertEquals(List.of("Adam, Eva", "Müller, Jörg"), db.getSchuelerFromKlasse("5C"));
        assertEquals(List.of("MUE", "SCH"), db.getLehrerFromKlasse("5C"));
    }

    @Test
    void schuelerEinerKlasseFinden() {
        int sid = db.getSIDFromNameKlasse("Müller, Jörg", "5A");
        assertEquals(List.of(db.getSIDFromNameKlasse("Adam, Eva", "5A"), sid), db.getSIDsFromKlasse("5A"));
        assertEquals(sid, db.getSIDFromNameKlasseJgst("Müller, Jörg", "5A", "5"));
        // -1 means no student of that name in that class, or in that class and level.
        assertEquals(-1, db.getSIDFromNameKlasse("Müller, Jörg", "5B"));
        assertEquals(-1, db.getSIDFromNameKlasseJgst("Müller, Jörg", "5A", "E1"));
        assertEquals(List.of("MUE", "SCH"), db.getLehrerFromKlasse("5A"));
    }

    @Test
    void bemerkungenSpeichernLesenLoeschenUndImportieren() {
        int joerg = db.getSIDFromNameKlasse("Müller, Jörg", "5A");
        int eva = db.getSIDFromNameKlasse("Adam, Eva", "5A");
        // The last argument is the note type. Removing type 0 for Jörg must leave his type 2 and
        // Eva's type 0 untouched.
        db.saveBemerkungenFromDetails(joerg, "fleißig", 0);
        db.saveBemerkungenFromDetails(joerg, "still", 0);
        db.saveBemerkungenFromDetails(joerg, "versetzt", 2);
        db.saveBemerkungenFromDetails(eva, "laut", 0);
        assertEquals(List.of("fleißig", "still"), db.getAlleBemerkungenVonSchueler(joerg, 0));

        db.removeBemerkungen(joerg, 0);
        assertEquals(List.of(), db.getAlleBemerkungenVonSchueler(joerg, 0));
        assertEquals(List.of("versetzt"), db.getAlleBemerkungenVonSchueler(joerg, 2));
        assertEquals(List.of("laut"), db.getAlleBemerkungenVonSchueler(eva, 0));

        // Removes type 0 for every student but keeps the other types.
        db.removeBemerkungenByType(0);
        assertEquals(List.of(), db.getAlleBemerkungenVonSchueler(eva, 0));
        assertEquals(List.of("versetzt"), db.getAlleBemerkungenVonSchueler(joerg, 2));

        // Each line is name;class;text, stored as type 1. @VNAME becomes the stored name, here
        // "Adam, Eva". Jörg's line has no text and adds nothing.
        db.saveBemerkungenLUSD(new ArrayList<>(List.of("Adam, Eva;5A;@VNAME hat sich verbessert.", "Müller, Jörg;5A")), new JProgressBar());
        assertEquals(List.of("Adam, Eva hat sich verbessert."), db.getAlleBemerkungenVonSchueler(eva, 1));
        assertEquals(List.of(), db.getAlleBemerkungenVonSchueler(joerg, 1));
    }

    @Test
    void notenstatistikNachStufeJahrgangUndKlasse() {
        // Level 5 math grades 2, 4 and 3 have mean 3. The squared deviations 1, 1 and 0 average to
        // 2/3, so the standard deviation is sqrt(2/3), about 0.816. Each entry reads
        // subject###group###count###mean###deviation. In 5A alone the math grades 2 and 4 give
        // mean 3.0 and deviation 1.0. "n.b." is left out, which leaves D with a single 3.
        String sd = "###" + Math.sqrt(2.0 / 3);
        // S1: 2, 4, 3 in Stufe 5 ("n.b." zählt nicht), S2: 1 in E1
        assertEquals(List.of("D###S1###1###3.0###0.0", "M###S1###3###3.0" + sd, "M###S2###1###1.0###0.0"), db.getStatsFaecherAlle());
        assertEquals(List.of("D###5###1###3.0###0.0", "M###5###3###3.0" + sd, "M###E1###1###1.0###0.0"), db.getStatsFaecherJgst());
        assertEquals(List.of("D###5A###SCH###1###3.0###0.0", "M###5A###MUE###2###3.0###1.0", "M###5B###SCH###1###3.0###0.0",
                "M###E1A###KRA###1###1.0###0.0"), db.getStatsFaecherKlassen());
    }

    @Test
    void einstellungenLesenUndSchreiben() {
        // A new database is at version 2 after insertFehlendeDaten. A key that does not exist
        // reads as an empty string.
        assertEquals("2", db.getConfigWert("dbversion"));
        assertEquals("2", db.getWertFromGlobaleKonfiguration("dbversion"));
        assertEquals("", db.getConfigWert("gibtsnicht"));

        assertTrue(db.updateWertToGlobaleKonfiguration("laf", "Nimbus"));
        assertEquals("Nimbus", db.getWertFromGlobaleKonfiguration_LAF("laf"));
    }

    @Test
    void leereDBStartetIdsNeu() {
        // Saved for student id 1, so the test can check that leereDB removes notes too.
        db.saveBemerkungenFromDetails(1, "weg", 0);
        db.leereDB();

        assertEquals(0, db.getAnzahlSchueler());
        assertEquals(0, db.getAnzahlKlassen());
        assertEquals(List.of(), db.getLehrerFromKlasse("5A"));
        assertEquals(List.of(), db.getAlleBemerkungenVonSchueler(1, 0));

        db.saveKlassen(new ArrayList<>(List.of(new Klasse("MUE", "5", "5A", null, null, null, null, null))), new JProgressBar());
        Schueler s = new Schueler();
        s.setName("Neu, Nina");
        s.setKlasse("5A");
        db.saveSchueler(new ArrayList<>(List.of(s)), new JProgressBar());
        // The first student saved after leereDB gets id 1. The ids start over.
        assertEquals(1, db.getSIDFromNameKlasse("Neu, Nina", "5A"));
    }
}
