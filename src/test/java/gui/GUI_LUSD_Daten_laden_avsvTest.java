/*
 * Drives the LUSD AV/SV import window through its private fields and methods, which it reaches by
 * name through reflection. Renaming daten, runVerarbeitung, avsvListe, importoutput, save,
 * runSpeichern, charset, rb_lusdcsv, load_import_file or verarbeiteDatenLUSD_AVSV breaks it. Every
 * test starts from the seeded database with all AV and SV set to 4 and opens the import through
 * the main window's button. Each test feeds export lines as CSV, as an xlsx file, or through the
 * file dialog. It then checks the parsed list, the text output, the save button, and what reaches
 * the database.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import database.DB_Anfragen;
import database.TestDB;

import datatypes.Schueler;

import helper.Hilfsfunktionen;
import helper.XLSXReader;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GUI_LUSD_Daten_laden_avsvTest {

    /**
     * Seven named columns, 16 subject columns and Bemerkung give 24 columns in total.
     */
    private static final String KOPF = "Schule;Schuljahr;Klassenname;SLR_Nachname;SLR_Vorname;Note_AV;Note_SV" + ";Fach".repeat(16) + ";Bemerkung";
    /**
     * After the seven leading fields, 17 more separators give 24 fields, and the last one holds
     * "ok".
     */
    private static final String REST = ";".repeat(17) + "ok";
    // die Datensätze eines LUSD-Exports mit 24 Spalten
    private static final List<String> SAETZE = List.of(
            "\"Testschule\";2026;5a;\"Müller\";Jörg;2;3" + REST,
            "GTAB;2026;5a;Summe;;;" + REST,
            "",
            "Testschule;2026;5a;;Otto;1;1" + REST,
            "Testschule;2026;5b;Schmidt;Anna;1;2" + REST,
            "Testschule;2026;5a;Adam;Eva;;" + REST,
            "Testschule;2026;5a;Neu;Nina;1;1" + REST);
    /**
     * Each entry reads surname###first name###class###AV###SV. The class is in capitals, and
     * missing grades show as "-". The line "Summe", the blank line and Otto's line without a
     * surname do not appear.
     */
    private static final List<String> ERWARTET = List.of("Müller###Jörg###5A###2###3", "Schmidt###Anna###5B###1###2",
            "Adam###Eva###5A###-###-", "Neu###Nina###5A###1###1");

    private GUI_Starter starter;
    private DB_Anfragen db;
    private GUI_LUSD_Daten_laden_avsv fenster;

    @BeforeEach
    void oeffneImport() throws Exception {
        // Sets every grade to 4 first. A student whose values stay 4 was not touched by the
        // import.
        TestDB.mitDaten().getConn().createStatement().execute("UPDATE schueler SET av='4', sv='4'");
        starter = new GUI_Starter();
        starter.setVisible(true);
        db = (DB_Anfragen) TestDB.feld(starter, "db");
        // Clicks on the event thread and waits for the click to finish.
        SwingUtilities.invokeAndWait(((JButton) TestDB.feld(starter, "lusdImport"))::doClick);
        fenster = TestDB.warteAuf(GUI_LUSD_Daten_laden_avsv.class);
        // beim Anzeigen werden die Zeichensätze geladen und windows-1252 gewählt
        for (int i = 0; i < 100 && ((JComboBox<?>) TestDB.feld(fenster, "charset")).getSelectedIndex() <= 0; i++) {
            Thread.sleep(50);
        }
        // The main window is hidden while the import window is open.
        assertFalse(starter.isVisible());
    }

    @SuppressWarnings("unchecked")
    private List<String> verarbeite(ArrayList<String> daten) throws Exception {
        ((ArrayList<String>) TestDB.feld(fenster, "daten")).clear();
        ((ArrayList<String>) TestDB.feld(fenster, "daten")).addAll(daten);
        ((Runnable) TestDB.feld(fenster, "runVerarbeitung")).run();
        // die Ausgabe wird im Event-Thread geschrieben
        SwingUtilities.invokeAndWait(() -> { });
        return (List<String>) TestDB.feld(fenster, "avsvListe");
    }

    private void starteVerarbeitung(ArrayList<String> daten) throws Exception {
        Method verarbeite = GUI_LUSD_Daten_laden_avsv.class.getDeclaredMethod("verarbeiteDatenLUSD_AVSV", ArrayList.class);
        verarbeite.setAccessible(true);
        // The tests rely on this call returning before the data are read. The latch test below
        // would otherwise block its own thread forever.
        verarbeite.invoke(fenster, daten);
    }

    private String warteAufAusgabe(String ende) throws InterruptedException {
        String text = "";
        // Polls up to 100 × 50 ms and returns the last text seen, even if it never ends with the
        // expected ending.
        for (int i = 0; i < 100 && !text.endsWith(ende); i++) {
            Thread.sleep(50);
            text = ((JTextArea) TestDB.feld(fenster, "importoutput")).getText();
        }
        return text;
    }

    @AfterEach
    void schliesseFenster() {
        TestDB.schliesseFenster();
    }

    @Test
    void csvImportiertUndSpeichertAVSV() throws Exception {
        ArrayList<String> zeilen = new ArrayList<>(List.of(KOPF));
        for (String satz : SAETZE) {
            if (satz.contains("Schmidt")) {
                // ein Datensatz, der über zwei Zeilen umbrochen ist, gefolgt von einer Leerzeile
                zeilen.add(satz.substring(0, satz.indexOf("Anna;") + 5));
                zeilen.add(satz.substring(satz.indexOf("Anna;") + 5));
                zeilen.add(";".repeat(23));
            } else {
                zeilen.add(satz);
            }
        }
        Path datei = Files.createTempFile("lusd", ".csv");
        // Written and read as windows-1252, so ü and ö survive both ways.
        Files.write(datei, zeilen, Charset.forName("windows-1252"));

        assertEquals(ERWARTET, verarbeite(Hilfsfunktionen.leseDatei(datei.toString(), "windows-1252")));
        assertTrue(((JTextArea) TestDB.feld(fenster, "importoutput")).getText().startsWith("Müller, Jörg (5A, AV: 2, SV: 3)\n"));
        assertTrue(((JButton) TestDB.feld(fenster, "save")).isEnabled());

        ((Runnable) TestDB.feld(fenster, "runSpeichern")).run();
        ArrayList<String> avsv = new ArrayList<>();
        for (Schueler s : db.getAlleSchuelerAusKlasse("5A")) {
            avsv.add(s.getName() + " " + s.getAv() + s.getSv());
        }
        avsv.add("Schmidt " + db.getAlleSchuelerAusKlasse("5B").get(0).getAv() + db.getAlleSchuelerAusKlasse("5B").get(0).getSv());
        avsv.add("Weber " + db.getAlleSchuelerAusKlasse("E1A").get(0).getAv());
        // Adam's missing grades are saved as "-". Müller and Schmidt get their imported grades.
        // Weber, who is absent from the file, keeps 4. Otto and Nina are not in the database and
        // change nothing.
        assertEquals(List.of("Adam, Eva --", "Müller, Jörg 23", "Schmidt 12", "Weber 4"), avsv);
        assertTrue(starter.isVisible());
        assertFalse(fenster.isDisplayable());
    }

    @Test
    void xlsxLiefertDieselbenDaten() throws Exception {
        Path datei = Files.createTempFile("lusd", ".xlsx");
        try (XSSFWorkbook mappe = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(datei)) {
            Sheet tabelle = mappe.createSheet("LUSD");
            List<String> zeilen = new ArrayList<>(List.of(KOPF));
            zeilen.addAll(SAETZE);
            for (int r = 0; r < zeilen.size(); r++) {
                Row zeile = tabelle.createRow(r);
                // Quotes are dropped and numbers become numeric cells. Empty fields get no cell,
                // and the blank line becomes an empty row.
                String[] felder = zeilen.get(r).replace("\"", "").split(";");
                for (int c = 0; c < felder.length && !zeilen.get(r).isEmpty(); c++) {
                    if (Hilfsfunktionen.istZahl(felder[c])) {
                        zeile.createCell(c).setCellValue(Integer.parseInt(felder[c]));
                    } else if (!felder[c].isEmpty()) {
                        zeile.createCell(c).setCellValue(felder[c]);
                    }
                }
            }
            mappe.write(out);
        }

        ArrayList<String> daten = XLSXReader.readXLSX2CSV(datei.toString());
        assertEquals(KOPF, daten.get(0));
        // Index 6 is Eva's record, since the header takes index 0. Her missing cells come back as
        // empty fields, and 2026 as "2026".
        assertEquals("Testschule;2026;5a;Adam;Eva;;" + REST, daten.get(6));
        assertEquals(ERWARTET, verarbeite(daten));
    }

    @Test
    void kurzeZeileAmDateiendeWirdEingelesen() throws Exception {
        // die letzte Zeile ist kürzer als 20 Felder
        assertEquals(List.of(ERWARTET.get(0), ERWARTET.get(3)), verarbeite(new ArrayList<>(List.of(KOPF, SAETZE.get(0), "Testschule;2026;5a;Neu;Nina;1;1"))));
        assertTrue(((JButton) TestDB.feld(fenster, "save")).isEnabled());
        // ein umbrochener Datensatz am Dateiende, ohne Zeile mit Endmarkierung
        assertEquals(List.of(ERWARTET.get(3)), verarbeite(new ArrayList<>(List.of(KOPF, "Testschule;2026;5a;Neu;Nina;", "1;1" + REST))));
    }

    @Test
    void abbrechenImDateidialogLiestNichtsNeuEin() throws Exception {
        Path datei = Files.createTempFile("lusd", ".csv");
        Files.write(datei, List.of(KOPF, SAETZE.get(0)), Charset.forName("windows-1252"));
        ((JRadioButton) TestDB.feld(fenster, "rb_lusdcsv")).setSelected(true);
        waehleImDateidialog(chooser -> {
            chooser.setSelectedFile(datei.toFile());
            chooser.approveSelection();
        });
        String ausgabe = warteAufAusgabe("Daten von 1 Schülerinnen und Schüler importiert");
        assertTrue(ausgabe.startsWith("Müller, Jörg (5A, AV: 2, SV: 3)\n"), ausgabe);

        // The file now also holds Schmidt. After the cancel, the output and the list must still
        // show only Müller.
        Files.write(datei, List.of(KOPF, SAETZE.get(0), SAETZE.get(4)), Charset.forName("windows-1252"));
        waehleImDateidialog(JFileChooser::cancelSelection);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(ausgabe, ((JTextArea) TestDB.feld(fenster, "importoutput")).getText());
        assertEquals(List.of(ERWARTET.get(0)), TestDB.feld(fenster, "avsvListe"));
    }

    private void waehleImDateidialog(Consumer<JFileChooser> aktion) throws Exception {
        // Uses invokeLater because the file dialog is modal. Waiting for the click would block
        // until the dialog closes. The test takes the chooser from component 0 of the dialog.
        SwingUtilities.invokeLater(((JButton) TestDB.feld(fenster, "load_import_file"))::doClick);
        JDialog dialog = TestDB.warteAuf(JDialog.class);
        SwingUtilities.invokeAndWait(() -> aktion.accept((JFileChooser) dialog.getContentPane().getComponent(0)));
    }

    @Test
    void speichernWaehrendDerVerarbeitungWirdNichtAusgefuehrt() throws Exception {
        verarbeite(new ArrayList<>(List.of(KOPF, SAETZE.get(0))));
        // eine neue Datei, deren Verarbeitung erst weiterläuft, wenn der Test sie freigibt
        CountDownLatch weiter = new CountDownLatch(1);
        // Every read of this list waits on the latch. Processing therefore stalls while the test
        // clicks save.
        starteVerarbeitung(new ArrayList<>(List.of(KOPF, SAETZE.get(4))) {
            @Override
            public String get(int index) {
                try {
                    weiter.await();
                } catch (InterruptedException ex) {
                    throw new AssertionError(ex);
                }
                return super.get(index);
            }
        });
        SwingUtilities.invokeAndWait(((JButton) TestDB.feld(fenster, "save"))::doClick);
        // Zeit, in der ein trotzdem gestartetes Speichern abliefe
        Thread.sleep(300);
        weiter.countDown();

        warteAufAusgabe("Daten von 1 Schülerinnen und Schüler importiert");
        assertEquals(List.of(ERWARTET.get(1)), TestDB.feld(fenster, "avsvListe"));
        // Index 1 is Müller, after Adam. His AV is still 4, so the click did not save the earlier
        // import, and the window stayed open.
        assertEquals("4", db.getAlleSchuelerAusKlasse("5A").get(1).getAv());
        assertTrue(fenster.isDisplayable());
    }

    @Test
    void dateiOhneNoteSVZeigtFehler() throws Exception {
        // The header lacks Note_SV. The import must show an error dialog titled "Fehler" and leave
        // save disabled.
        starteVerarbeitung(new ArrayList<>(List.of(KOPF.replace("Note_SV", "Note_XY"), SAETZE.get(0))));

        GUI_ErrorDialog fehler = TestDB.warteAuf(GUI_ErrorDialog.class);
        assertEquals("Fehler", fehler.getTitle());
        SwingUtilities.invokeAndWait(((JButton) TestDB.feld(fehler, "ok"))::doClick);
        assertFalse(fehler.isDisplayable());
        assertFalse(((JButton) TestDB.feld(fenster, "save")).isEnabled());
    }
}
