/*
 * JUnit tests that start GUI_Starter and check its database and Swing components, using the fields
 * TestDB.feld returns by name. One test deletes the SQLite file under PConfig's database directory
 * and checks that a fresh start creates it at schema version 2. The other test saves conference
 * details, then drives the teacher-choice dialog and the save button on the Swing event thread.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.PConfig;

import database.DB_Anfragen;
import database.TestDB;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GUI_StarterTest {

    @AfterEach
    void schliesseFenster() {
        // Runs after every test, so windows left open by one test are dealt with before the next
        // test starts.
        TestDB.schliesseFenster();
    }

    @Test
    void ersterStartLegtDatenbankInVersion2An() throws Exception {
        File verzeichnis = new File(PConfig.getSQLITE_DB_DIR());
        // The file goes first because File.delete removes a directory only when it is empty.
        new File(verzeichnis, "kolito3.db").delete();
        verzeichnis.delete();

        // Only constructing the starter happens between the deletion and the checks, so that step
        // must create the file and set the version.
        DB_Anfragen db = (DB_Anfragen) TestDB.feld(new GUI_Starter(), "db");
        assertTrue(new File(verzeichnis, "kolito3.db").isFile());
        assertEquals("2", db.getConfigWert("dbversion"));
        ArrayList<String> spalten = new ArrayList<>();
        try (ResultSet rs = db.getConn().createStatement().executeQuery("PRAGMA table_info(schueler)")) {
            while (rs.next()) {
                spalten.add(rs.getString("name"));
            }
        }
        // containsAll accepts extra columns; on failure the message shows the actual column list.
        assertTrue(spalten.containsAll(List.of("av", "sv")), spalten.toString());

        // zweiter Start: bleibt auf Version 2
        DB_Anfragen zweiter = (DB_Anfragen) TestDB.feld(new GUI_Starter(), "db");
        assertEquals("2", zweiter.getConfigWert("dbversion"));
    }

    @Test
    void anwesenheitDerLehrkraefteWaehlenUndSpeichern() throws Exception {
        // Stores "entsch.: SCH" and start 08:15 for class 5A; the dialog's preselection and the
        // later saved values are checked against these.
        TestDB.mitDaten().saveKonferenzdetails("5A", "Frau Lang", "01.02.2027", "entsch.: SCH", "08:15", "09:45");
        GUI_Starter starter = new GUI_Starter();
        starter.setVisible(true);
        DB_Anfragen db = (DB_Anfragen) TestDB.feld(starter, "db");

        // The click is queued without waiting, so the test thread is free to wait for the dialog
        // to appear.
        SwingUtilities.invokeLater(((JButton) TestDB.feld(starter, "lehrerWaehlen"))::doClick);
        GUI_ChooseLehrer4List dialog = TestDB.warteAuf(GUI_ChooseLehrer4List.class);
        @SuppressWarnings("unchecked")
        List<JRadioButton> anw = (List<JRadioButton>) TestDB.feld(dialog, "alleNamen_anw");
        @SuppressWarnings("unchecked")
        List<JRadioButton> ent = (List<JRadioButton>) TestDB.feld(dialog, "alleNamen_ent");
        @SuppressWarnings("unchecked")
        List<JRadioButton> sonst = (List<JRadioButton>) TestDB.feld(dialog, "alleNamen_sonst");
        // MUE, SCH: SCH aus der gespeicherten Liste, MUE unbekannt
        assertEquals(List.of(false, true), List.of(ent.get(0).isSelected(), ent.get(1).isSelected()));
        // MUE, who is not in the saved list, starts in the "sonst" group.
        assertTrue(sonst.get(0).isSelected());

        // Selecting and adding run together on the event thread and are awaited, so the text area
        // is read only after both are done.
        SwingUtilities.invokeAndWait(() -> {
            anw.get(0).setSelected(true);
            ((JButton) TestDB.feld(dialog, "addLehrer")).doClick();
        });
        // Groups are joined with " - ", and moving MUE to "anw." places that group before
        // "entsch.".
        assertEquals("anw.: MUE - entsch.: SCH", ((JTextArea) TestDB.feld(starter, "anwesende")).getText());

        SwingUtilities.invokeAndWait(((JButton) TestDB.feld(starter, "speichern"))::doClick);
        assertEquals("anw.: MUE - entsch.: SCH", db.getAnwesenheitsliste("5A"));
        // getBeginn returns hour and minute separately at indices 0 and 1, so joining them with a
        // colon rebuilds 08:15.
        assertEquals("08:15", db.getBeginn("5A", 0) + ":" + db.getBeginn("5A", 1));
    }
}
