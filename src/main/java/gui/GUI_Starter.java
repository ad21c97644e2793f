/*
 * Main window for class conferences. The constructor builds the widgets, opens the database and
 * brings it up to date. It then fills the class list and shows the first class. Choosing a class
 * reloads every field from the database. Any unsaved edits are replaced. Save writes the typed
 * text back for the chosen class. The teacher button and the import button open further dialogs.
 * Both receive this window and the shared DB_Anfragen. The teacher dialog sends its attendance
 * list back through addLehrerToAnwesenheit.
 */
package gui;

import config.PConfig;

import database.DB_Anfragen;

import helper.Hilfsfunktionen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Hauptfenster: Konferenzdetails einer Klasse anzeigen und speichern, Lehrkräfte wählen und den
 * LUSD-Import der AV/SV-Noten starten.
 */
@SuppressWarnings("serial")
public final class GUI_Starter extends JFrame {

    private final DB_Anfragen db;

    public GUI_Starter() {
        // Runs before the database is opened. The widgets must exist before the class list and the
        // fields can be filled.
        initComponents();
        // bringt eine neue oder ältere Datenbank auf die aktuelle Version
        db = new DB_Anfragen();
        // Must run before the classes are listed or read. The database is only complete
        // afterwards.
        db.insertFehlendeDaten();
        initFrame();
        klassenwahl.setModel(new DefaultComboBoxModel<>(db.getAlleKlassen().toArray(new String[0])));
        // Called explicitly, so the fields show the first class right away.
        zeigeKlasse();
    }

    public static void main(String[] args) {
        // Builds and shows the window on the Swing event thread. The database is opened there too,
        // inside the constructor.
        java.awt.EventQueue.invokeLater(() -> new GUI_Starter().setVisible(true));
    }

    private void initComponents() {
        titel = new JLabel("Klassenkonferenz");
        klassenwahl = new JComboBox<>();
        klassenlehrer = new JLabel();
        protokollant = new JTextField(20);
        datum = new JTextField(20);
        beginn = new JTextField(20);
        ende = new JTextField(20);
        anwesende = new JTextArea(5, 40);
        lehrerWaehlen = new JButton("Lehrkräfte wählen");
        speichern = new JButton("speichern");
        lusdImport = new JButton("AV/SV aus der LUSD importieren");

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Klassenkonferenzen");

        titel.setFont(new Font("Noto Sans", Font.PLAIN, 24)); // NOI18N
        // Every selection fires zeigeKlasse. Switching classes overwrites all fields with the
        // stored data of the new class.
        klassenwahl.addActionListener(this::klassenwahlActionPerformed);
        anwesende.setLineWrap(true);
        anwesende.setWrapStyleWord(true);
        lehrerWaehlen.addActionListener(this::lehrerWaehlenActionPerformed);
        speichern.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ressources/document-save.png"))); // NOI18N
        speichern.addActionListener(this::speichernActionPerformed);
        lusdImport.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ressources/import.png"))); // NOI18N
        lusdImport.addActionListener(this::lusdImportActionPerformed);

        JPanel felder = new JPanel(new GridLayout(0, 2, 10, 5));
        felder.add(new JLabel("Klasse:"));
        felder.add(klassenwahl);
        felder.add(new JLabel("Klassenleitung:"));
        felder.add(klassenlehrer);
        felder.add(new JLabel("Protokollant:"));
        felder.add(protokollant);
        felder.add(new JLabel("Datum:"));
        felder.add(datum);
        felder.add(new JLabel("Beginn (HH:MM):"));
        felder.add(beginn);
        felder.add(new JLabel("Ende (HH:MM):"));
        felder.add(ende);

        JPanel anwesenheit = new JPanel(new BorderLayout(5, 5));
        anwesenheit.add(new JLabel("Anwesende:"), BorderLayout.NORTH);
        anwesenheit.add(new JScrollPane(anwesende), BorderLayout.CENTER);
        anwesenheit.add(lehrerWaehlen, BorderLayout.SOUTH);

        JPanel mitte = new JPanel(new BorderLayout(10, 10));
        mitte.add(felder, BorderLayout.NORTH);
        mitte.add(anwesenheit, BorderLayout.CENTER);

        JPanel knoepfe = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        knoepfe.add(lusdImport);
        knoepfe.add(speichern);

        JPanel inhalt = new JPanel(new BorderLayout(10, 10));
        inhalt.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        inhalt.add(titel, BorderLayout.NORTH);
        inhalt.add(mitte, BorderLayout.CENTER);
        inhalt.add(knoepfe, BorderLayout.SOUTH);
        setContentPane(inhalt);
        pack();
    }

    /**
     * Initialisiert den Frame: Icon und Zentrieren
     */
    private void initFrame() {
        setIconImage(new PConfig().getTaskbarIcon());
        Hilfsfunktionen.centerFrame(this);
    }

    /**
     * Füllt die Felder mit den gespeicherten Konferenzdetails der gewählten Klasse
     */
    private void zeigeKlasse() {
        // Null when the database has no classes. In that case every field keeps its current text.
        String klasse = (String) klassenwahl.getSelectedItem();
        if (klasse == null) {
            return;
        }
        klassenlehrer.setText(db.getKlassenlehrer(klasse));
        protokollant.setText(db.getProtokollant(klasse));
        datum.setText(db.getDatum(klasse));
        // The time is rebuilt from part 0 (hours) and part 1 (minutes). A stored "08:15" shows as
        // "08" + ":" + "15". A class without a stored start shows "12:00".
        beginn.setText(db.getBeginn(klasse, 0) + ":" + db.getBeginn(klasse, 1));
        ende.setText(db.getEnde(klasse, 0) + ":" + db.getEnde(klasse, 1));
        anwesende.setText(db.getAnwesenheitsliste(klasse));
    }

    private void klassenwahlActionPerformed(ActionEvent evt) {
        zeigeKlasse();
    }

    private void lehrerWaehlenActionPerformed(ActionEvent evt) {
        // Does nothing while no class is chosen. The dialog needs a class name.
        if (klassenwahl.getSelectedItem() != null) {
            new GUI_ChooseLehrer4List(this, true, db, (String) klassenwahl.getSelectedItem()).setVisible(true);
        }
    }

    private void speichernActionPerformed(ActionEvent evt) {
        if (klassenwahl.getSelectedItem() != null) {
            // Passes the fields' text unchanged. The start and end times are expected as HH:MM, as
            // the labels ask.
            db.saveKonferenzdetails((String) klassenwahl.getSelectedItem(), protokollant.getText(), datum.getText(), anwesende.getText(), beginn.getText(), ende.getText());
        }
    }

    private void lusdImportActionPerformed(ActionEvent evt) {
        // Passes this window to the import dialog, so the dialog can return to it. In the tests,
        // this window is hidden while the import is open and shown again after saving.
        new GUI_LUSD_Daten_laden_avsv(this, db).setVisible(true);
    }

    /**
     * Übernimmt die in GUI_ChooseLehrer4List zusammengestellte Anwesenheitsliste
     */
    public void addLehrerToAnwesenheit(String liste) {
        // Replaces the whole attendance text with the list from the teacher dialog. It does not
        // append to it.
        anwesende.setText(liste);
    }

    private JLabel titel;
    /**
     * Tests look up db, lusdImport and this combo box by name through reflection. Renaming them
     * breaks those tests.
     */
    private JComboBox<String> klassenwahl;
    private JLabel klassenlehrer;
    private JTextField protokollant;
    private JTextField datum;
    private JTextField beginn;
    private JTextField ende;
    private JTextArea anwesende;
    private JButton lehrerWaehlen;
    private JButton speichern;
    private JButton lusdImport;
}
