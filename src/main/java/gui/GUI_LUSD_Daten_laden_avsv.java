/*
 * Lets the user pick an exported table of class, student names and two grade proposals (xlsx, or
 * csv in a chosen charset), turns its rows into "Nachname###Vorname###Klasse###AV###SV" entries on
 * a worker thread, lists them for checking and then stores them on a second worker thread. The
 * file button reads the rows into daten and starts runVerarbeitung, which locates the five
 * required columns in the header row, merges rows broken over several lines and fills avsvListe.
 * The save button only works once avsvListe is non-empty and a real charset is selected; it then
 * starts runSpeichern. Both workers are kept in verarbeitung and share daten and avsvListe. Every
 * change to the Swing components made from a worker is posted through SwingUtilities.invokeLater.
 */
package gui;

import config.PConfig;

import database.DB_Anfragen;

import helper.Hilfsfunktionen;
import helper.XLSXReader;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

@SuppressWarnings({"ClassWithoutLogger", "FieldCanBeLocal"})
public final class GUI_LUSD_Daten_laden_avsv extends JFrame {

    // Hidden when this frame is first shown and made visible again by cancleActionPerformed, which
    // both the cancel button and the finished save use.
    private final GUI_Starter gui_starter;
    private final DB_Anfragen db;
    // Raw rows of the chosen file, with the header in row 0. runVerarbeitung rewrites rows in
    // place to strip double quotes.
    private ArrayList<String> daten = new ArrayList<>();
    // für die Spaltenindizes
    private int iKlassenname = -1;
    private int iSchuelernachname = -1;
    private int iSchuelervorname = -1;
    private int iSchuelerAV = -1;
    private int iSchuelerSV = -1;
    // Header names are compared case-insensitively by getIndexFromName, after all double quotes
    // are removed from the header row.
    private final String fSchuelernachname = "SLR_Nachname";
    private final String fSchuelervorname = "SLR_Vorname";
    private final String fKlassenname = "Klassenname";
    private final String fSchuelerAV = "Note_AV";
    private final String fSchuelerSV = "Note_SV";
    // Separator used both for the header row and for every data row passed to trenneString.
    private final String FELDTRENNER = ";";
    // Result of the last successful run. Each entry joins last name, first name, upper-cased
    // class, AV and SV with "###", and an empty grade becomes "-".
    private ArrayList<String> avsvListe = new ArrayList<>();
    // Absolute path of the last file read. The next file chooser starts with it preselected.
    private String importPfad = "";
    // The thread that processes the chosen file or saves the data. While it runs, neither another
    // file nor a save is started, because both threads share daten and avsvListe.
    private Thread verarbeitung = new Thread();

    // initComponents must run first, because initFrame and the text set below use the components
    // it creates.
    public GUI_LUSD_Daten_laden_avsv(GUI_Starter gui_starter, DB_Anfragen db) {
        initComponents();
        this.gui_starter = gui_starter;
        this.db = db;
        this.initFrame();
        importoutput.setText("Die Daten, die dieses Programm verarbeitet, können direkt aus der LUSD (Hessen) exportiert und in KoLiTo übernommen werden.\n"
                + "Sie erhalten die LUSD-Datei, in dem Sie sich an der LUSD anmelden und im Menü auf den Punkt \"Extras\" --> \"Berichte\" --> \"Standardberichte\". Wählen Sie dann den Punkt \"Leistungen\" und dort \"Vorschläge AV/SV\" aus. "
                + "Wählen Sie die Klassen aus durch einen Klick auf die Lupe.\n"
                + "Wählen Sie als Ausgabeformat \"CSV\" sowie unter \"Weitere Parameter\" als Version \"mit Noten\". Klicken Sie danach auf Bericht erstellen.");
        // Moves the caret to the start so the text area shows the beginning of the long
        // instructions.
        importoutput.setCaretPosition(0);
    }

    private void initFrame() {
        // Sets the icon from PConfig, then centers the frame with the helper.
        this.setIconImage(new PConfig().getTaskbarIcon());
        Hilfsfunktionen.centerFrame(this);
    }

    private void initComponents() {

        bg_format = new javax.swing.ButtonGroup();
        jLabel1 = new javax.swing.JLabel();
        charset_label = new javax.swing.JLabel();
        charset = new javax.swing.JComboBox<>();
        load_import_file = new javax.swing.JButton();
        save = new javax.swing.JButton();
        cancle = new javax.swing.JButton();
        progressbar = new javax.swing.JProgressBar();
        jLabel3 = new javax.swing.JLabel();
        rb_lusdxlsx = new javax.swing.JRadioButton();
        rb_lusdcsv = new javax.swing.JRadioButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        importoutput = new javax.swing.JTextArea();

        // The window's close button does nothing; the frame is left only through
        // cancleActionPerformed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("LUSD-Datenimport");
        // The first showing of the frame hides the starter and fills the charset list.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        jLabel1.setFont(new Font("Noto Sans", Font.PLAIN, 24)); // NOI18N
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ressources/import.png"))); // NOI18N
        jLabel1.setText("Daten aus der LUSD importieren - AV/SV");
        jLabel1.setFocusable(false);

        charset_label.setText("Wählen Sie den Zeichensatz aus:");
        // Starts disabled because rb_lusdxlsx is the preselected format, and that branch reads the
        // file without a charset.
        charset_label.setEnabled(false);
        charset_label.setFocusable(false);

        // Index 0 is this placeholder. charsetActionPerformed and the end of runVerarbeitung treat
        // index 0 as "no charset chosen".
        charset.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"-- bitte wählen --"}));
        charset.setEnabled(false);
        charset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                charsetActionPerformed(evt);
            }
        });

        load_import_file.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ressources/folder.png"))); // NOI18N
        load_import_file.setText("Importdatei wählen");
        load_import_file.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                load_import_fileActionPerformed(evt);
            }
        });

        save.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ressources/document-save.png"))); // NOI18N
        save.setText("Daten sind korrekt, speichern!");
        // Stays disabled until a run produces entries while a real charset is selected.
        save.setEnabled(false);
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveActionPerformed(evt);
            }
        });

        cancle.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ressources/dialog-close2.png"))); // NOI18N
        cancle.setText("abbrechen");
        cancle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancleActionPerformed(evt);
            }
        });

        progressbar.setFocusable(false);
        progressbar.setStringPainted(true);

        jLabel3.setText("Dateiformat:");

        // The button group makes the two format buttons mutually exclusive; the file filter and
        // the read branch check only whether rb_lusdxlsx is selected.
        bg_format.add(rb_lusdxlsx);
        rb_lusdxlsx.setSelected(true);
        rb_lusdxlsx.setText("LUSD-CSV");
        // Handled through mouseClicked, so the charset controls and instructions change on a mouse
        // click on the button.
        rb_lusdxlsx.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                rb_lusdxlsxMouseClicked(evt);
            }
        });

        bg_format.add(rb_lusdcsv);
        rb_lusdcsv.setText("CSV");
        rb_lusdcsv.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                rb_lusdcsvMouseClicked(evt);
            }
        });

        importoutput.setColumns(20);
        importoutput.setLineWrap(true);
        importoutput.setRows(5);
        importoutput.setWrapStyleWord(true);
        jScrollPane1.setViewportView(importoutput);

        // Standard GroupLayout: the text area takes the extra vertical space, and the progress bar
        // and buttons sit below it.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(progressbar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                .addComponent(cancle)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 372, Short.MAX_VALUE)
                                                .addComponent(save))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel1)
                                                        .addComponent(load_import_file)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                                                        .addComponent(charset_label)
                                                                        .addGroup(layout.createSequentialGroup()
                                                                                .addComponent(jLabel3)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(rb_lusdxlsx)
                                                                                .addGap(18, 18, 18)
                                                                                .addComponent(rb_lusdcsv)))
                                                                .addGap(18, 18, 18)
                                                                .addComponent(charset, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                        .addGap(167, 167, 167)))
                                        .addComponent(jScrollPane1))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel1)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel3)
                                        .addComponent(rb_lusdxlsx)
                                        .addComponent(rb_lusdcsv))
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(charset_label)
                                        .addComponent(charset, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addComponent(load_import_file)
                                .addGap(18, 18, 18)
                                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
                                .addGap(18, 18, 18)
                                .addComponent(progressbar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(save)
                                        .addComponent(cancle))
                                .addContainerGap())
        );

        pack();
    }

    // Ignores the request while a processing or save thread is still running, so the running
    // thread keeps sole use of daten and avsvListe.
    private void load_import_fileActionPerformed(ActionEvent evt) {
        if (verarbeitung.isAlive()) {
            return;
        }
        final JFileChooser chooser = new JFileChooser();
        chooser.setApproveButtonText("Daten einlesen");
        chooser.setMultiSelectionEnabled(false);
        if (!importPfad.isEmpty()) {
            chooser.setSelectedFile(new File(importPfad));
        }
        // The filter reads the radio button on each call, so it matches the format selected when
        // the chooser opens. Directories are accepted so the user can browse. The extension test
        // is case-sensitive.
        chooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (rb_lusdxlsx.isSelected()) {
                    return f.getName().endsWith(".xlsx") || f.isDirectory();
                }
                return f.getName().endsWith(".csv") || f.isDirectory();
            }

            @Override
            public String getDescription() {
                if (rb_lusdxlsx.isSelected()) {
                    return "*.xlsx";
                }
                return "*.csv";
            }
        });
        // Only a file confirmed with "Daten einlesen" is read; cancel leaves the last import as it is.
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            importoutput.setText("");
            if (rb_lusdxlsx.isSelected()) {
                // The xlsx branch turns the sheet into text rows; the charset combo box is not
                // consulted.
                this.daten = XLSXReader.readXLSX2CSV(chooser.getSelectedFile().getAbsolutePath());
            } else {
                // The csv branch reads the file with the charset name selected in the combo box.
                this.daten = Hilfsfunktionen.leseDatei(chooser.getSelectedFile().getAbsolutePath(), charset.getSelectedItem().toString());
            }
            // The path is stored before processing starts, so it is kept even if the header check
            // fails.
            importPfad = chooser.getSelectedFile().getAbsolutePath();
            // Hands the rows to the worker thread; this handler returns at once while processing
            // continues.
            verarbeiteDatenLUSD_AVSV(this.daten);
        }
    }

    // Also called from runSpeichern with a null event, since evt is not used.
    private void cancleActionPerformed(ActionEvent evt) {
        gui_starter.setVisible(true);
        this.dispose();
    }

    // Rejects a second click while a thread from an earlier click is still alive.
    private void saveActionPerformed(ActionEvent evt) {
        if (verarbeitung.isAlive()) {
            return;
        }
        // Both conditions are checked again here: the button state and a non-empty result list.
        if (!save.isEnabled() || avsvListe.isEmpty()) {
            importoutput.setText("Sie müssen einen Zeichensatz sowie eine Importdatei wählen!");
        } else {
            saveDatenLUSD_AVSV();
        }
    }

    // Example: with 25 entries loaded and index 0 (the placeholder) selected, save is disabled;
    // choosing any listed charset (index 1 or higher) enables it.
    private void charsetActionPerformed(ActionEvent evt) {
        if (!avsvListe.isEmpty() && charset.getSelectedIndex() > 0) {
            save.setEnabled(true);
        } else {
            save.setEnabled(false);
        }
    }

    // Switching to xlsx disables the charset choice and restores the short instructions, as the
    // constructor does.
    private void rb_lusdxlsxMouseClicked(MouseEvent evt) {
        charset.setEnabled(false);
        charset_label.setEnabled(false);
        importoutput.setText("Die Daten, die dieses Programm verarbeitet, können direkt aus der LUSD (Hessen) exportiert und in KoLiTo übernommen werden.\n"
                + "Sie erhalten die LUSD-Datei, in dem Sie sich an der LUSD anmelden und im Menü auf den Punkt \"Extras\" --> \"Berichte\" --> \"Standardberichte\". Wählen Sie dann den Punkt \"Leistungen\" und dort \"Vorschläge AV/SV\" aus. "
                + "Wählen Sie die Klassen aus durch einen Klick auf die Lupe.\n"
                + "Wählen Sie als Ausgabeformat \"CSV\" sowie unter \"Weitere Parameter\" als Version \"mit Noten\". Klicken Sie danach auf Bericht erstellen.");
        importoutput.setCaretPosition(0);
    }

    // Switching to csv enables the charset choice and adds instructions on saving as csv and on
    // picking the charset.
    private void rb_lusdcsvMouseClicked(MouseEvent evt) {
        charset.setEnabled(true);
        charset_label.setEnabled(true);
        importoutput.setText("Die Daten, die dieses Programm verarbeitet, können direkt aus der LUSD (Hessen) exportiert und in KoLiTo übernommen werden.\n"
                + "Sie erhalten die LUSD-Datei, in dem Sie sich an der LUSD anmelden und im Menü auf den Punkt \"Extras\" --> \"Berichte\" --> \"Standardberichte\". Wählen Sie dann den Punkt \"Leistungen\" und dort \"Vorschläge AV/SV\" aus. "
                + "Wählen Sie die Klassen aus durch einen Klick auf die Lupe.\n"
                + "Wählen Sie als Ausgabeformat \"CSV\" sowie unter \"Weitere Parameter\" als Version \"mit Noten\". Klicken Sie danach auf Bericht erstellen.\n\n"
                + "Öffnen Sie diese Datei mit einem  Tabellenkalkulationsprogramm (bspw. MS Excel oder LibreOffice Calc) und speichern Sie als Dateityp csv ab. Nun ist die Datei fertig für den Import in KoLiTo.\nHinweis: Unter Excel gibt es evtl. mehrere Dateitypen mit der Endung csv. Wählen Sie dabei NICHT die Mac- oder DOS-Variante sondern \"CSV-Trennzeichen\" getrennt!\n"
                + "Wählen Sie zum Import den Zeichensatz der Importdatei aus. Dies ist unter Windows meist windows-1252 oder ISO-8859-15. Wählen Sie danach die Importdatei.\n"
                + "Der Import kann - abhängig von der Anzahl an Schülern - einige Zeit dauern. Ist der Import beendet, erhalten Sie hier eine Übersicht über die importierten Daten.\n"
                + "Prüfen Sie, ob  Namen mit Umlauten korrekt dargestellt werden. Falls nicht, probieren Sie einen anderen Zeichensatz und importieren erneut.\n"
                + "Sind alle Daten korrekt, können Sie die Daten speichern.");
        importoutput.setCaretPosition(0);
    }

    // Charset.availableCharsets() returns a sorted map, so the names follow the placeholder in
    // alphabetical order. setSelectedItem then picks windows-1252 if this JVM lists it; on this
    // non-editable combo box an unlisted name leaves the selection unchanged.
    private void formComponentShown(ComponentEvent evt) {
        gui_starter.setVisible(false);
        Charset.availableCharsets().keySet().forEach((s) -> {
            charset.addItem(s);
        });
        charset.setSelectedItem("windows-1252");
    }

    /**
     * sucht einen Spaltennamen in den Spaltenköpfen und liefert dessen Index,
     * oder -1, falls er nicht vorkommt
     */
    private int getIndexFromName(String spaltenname, String[] werte) {
        // Linear scan of the header cells; the first cell equal to the name (ignoring case) wins.
        // Example: werte = {"Klassenname", "SLR_Nachname"} and spaltenname "slr_nachname" returns
        // 1.
        int i = 0;
        Hilfsfunktionen.myDebug("TEST suche " + spaltenname + " in " + werte[i]);
        for (; i < werte.length; i++) {
            if (werte[i].equalsIgnoreCase(spaltenname)) {
                return i;
            }
        }
        if (i >= werte.length) {
            Hilfsfunktionen.myDebug("FEHLER Spalte=" + spaltenname + " wurde NICHT gefunden. <<<<<<<<<<<<<<###############");
            return -1;
        }
        return i;
    }

    // Gives the anonymous Runnable below access to the progress bar.
    private JProgressBar getPB() {
        return progressbar;
    }

    /**
     * Hauptroutine für die Datenverarbeitung
     */
    Runnable runVerarbeitung = new Runnable() {
        @SuppressWarnings("NonPublicExported")
        @Override
        public void run() {
            // Runs on the worker thread. It first resolves all five column indices, and collects
            // data rows only if none of them is missing.
            boolean fehler = false;
            // ermittle die Indizes
            String[] werte = Hilfsfunktionen.trenneString(daten.get(0).replaceAll("\"", ""), FELDTRENNER);
            // Row 0 must exist: the header is read from it with every double quote removed.
            iKlassenname = getIndexFromName(fKlassenname, werte);
            if (iKlassenname == -1) {
                fehler = true;
            }
            iSchuelernachname = getIndexFromName(fSchuelernachname, werte);
            if (iSchuelernachname == -1) {
                fehler = true;
            }
            iSchuelervorname = getIndexFromName(fSchuelervorname, werte);
            if (iSchuelervorname == -1) {
                fehler = true;
            }
            iSchuelerAV = getIndexFromName(fSchuelerAV, werte);
            if (iSchuelerAV == -1) {
                fehler = true;
            }
            iSchuelerSV = getIndexFromName(fSchuelerSV, werte);
            if (iSchuelerSV == -1) {
                fehler = true;
            }
            Hilfsfunktionen.myDebug("INFO Spaltenindizes gefunden bei:\n"
                    + "iKlassenname:" + iKlassenname + "\n"
                    + "iSchuelernachname: " + iSchuelernachname + "\n"
                    + "iSchuelervorname: " + iSchuelervorname + "\n"
                    + "iSchuelerSV: " + iSchuelerSV + "\n"
                    + "iSchuelerAV: " + iSchuelerAV + "\n");
            // All five columns are required; if one is missing, no data row is processed. Like
            // every change of the frame, the dialog is shown on the event thread.
            if (fehler) {
                // getThis() is used because inside this lambda within the anonymous Runnable, this
                // would not refer to the frame. The dialog is created modal with the frame as
                // owner.
                SwingUtilities.invokeLater(() -> new GUI_ErrorDialog(getThis(), true, "Die Datei konnte nicht eingelesen werden. Sie entspricht nicht den Voraussetzungen. Bitte prüfen Sie die Datei.\nEvtl. ist der Zeichensatz nicht richtig eingestellt. Testen Sie ggf. UTF-8 oder windows-1252.", "Fehler").setVisible(true));
            } else {
                Hilfsfunktionen.myDebug("### Keine Fehler beim Parsen der Spaltenköpfe ###");
                Hilfsfunktionen.myDebug("\n--- Verarbeite " + (daten.size() - 1) + " Datensätze ---\n");
                // Clearing first makes a new import replace the entries of an earlier one instead
                // of adding to them.
                avsvListe.clear();
                SwingUtilities.invokeLater(() -> importoutput.setText(""));
                JProgressBar pb = getPB();
                // The header row is not counted. Example: 31 rows give a maximum of 30, and row i
                // sets the bar to i.
                final int maximum = daten.size() - 1;
                SwingUtilities.invokeLater(() -> {
                    pb.setMaximum(maximum);
                    pb.setValue(0);
                });
                for (int i = 1; i < daten.size(); i++) {
                    // A final copy of i, because the lambda cannot capture the loop variable,
                    // which changes.
                    final int wert = i;
                    SwingUtilities.invokeLater(() -> pb.setValue(wert));
                    Hilfsfunktionen.myDebug("INFO Datensatz: " + i + ", Zeile: " + (i + 1) + " --> " + daten.get(i));
                    final String nachname, vorname, klasse, av, sv;
                    daten.set(i, daten.get(i).replaceAll("\"", ""));
                    String tmp;
                    // Skips rows that start with eight semicolons, are blank, or contain "GTAB".
                    if (!(daten.get(i).trim().startsWith(";;;;;;;;")) && !daten.get(i).trim().isEmpty() && !daten.get(i).trim().contains("GTAB")) {
                        if (!daten.get(i).trim().isEmpty()) // leere Datensätze überspringen
                        {
                            Hilfsfunktionen.myDebug("TEST: Zeile:" + (i + 1) + " -> " + daten.get(i));
                            daten.set(i, daten.get(i).replaceAll("\"", ""));
                            tmp = daten.get(i);
                            // zu kurze Zeile: mit den Folgezeilen bis zur Endmarkierung oder zum
                            // Dateiende zusammensetzen; die letzte Zeile bleibt, wie sie ist
                            if (tmp.split(";").length < 20 && i + 1 < daten.size()) {
                                // String.split drops trailing empty strings, so a row such as
                                // "a;b;c;;;;" counts as 3 fields here, however many semicolons
                                // follow.
                                Hilfsfunktionen.myDebug("INFO evtl. kaputte Zeile --> " + tmp);
                                // Example: row 5 is short, row 6 continues it, and row 7 ends with
                                // the marker. tmp starts as row 5, the loop appends row 6 and
                                // stops at x = 7, the if below appends row 7, and i becomes 7, so
                                // the next loop pass reads row 8.
                                i = i + 1;
                                int x = i;
                                do {
                                    Hilfsfunktionen.myDebug("TEST Zeile=" + (x + 1) + ": " + daten.get(x));
                                    daten.set(x, daten.get(x).replaceAll("\"", ""));
                                    // Rows are joined without any separator, so text split over
                                    // two lines is glued back without a space.
                                    tmp += daten.get(x);
                                    x++;
                                } while (x < daten.size() && !daten.get(x).endsWith(";;;;;;;;;;;;;;;;;;;;"));
                                // When the loop stopped at a marker row rather than at the end of
                                // the file, that row is part of the record and is appended as
                                // well.
                                if (x < daten.size()) {
                                    tmp += daten.get(x);
                                }
                                Hilfsfunktionen.myDebug("INFO zusammengesetzte Zeile1: " + tmp);
                                Hilfsfunktionen.myDebug("TEST zusammengesetzte Zeile1 Länge: " + tmp.length());
                                // Sets i to the terminating row (or past the last row) so the for
                                // loop's i++ continues after the merged rows.
                                i = x;
                                Hilfsfunktionen.myDebug("TEST neues i=" + i + " Zeile: " + (i + 1));
                            }
                            // Each field is taken by its column index from the header, applied to
                            // the merged or single row.
                            vorname = Hilfsfunktionen.trenneString(tmp, FELDTRENNER)[iSchuelervorname].trim();
                            nachname = Hilfsfunktionen.trenneString(tmp, FELDTRENNER)[iSchuelernachname].trim();
                            av = Hilfsfunktionen.trenneString(tmp, FELDTRENNER)[iSchuelerAV].trim();
                            sv = Hilfsfunktionen.trenneString(tmp, FELDTRENNER)[iSchuelerSV].trim();
                            // An empty grade is stored and shown as "-".
                            final String avNote = (av.isEmpty()) ? "-" : av;
                            final String svNote = (sv.isEmpty()) ? "-" : sv;
                            // The class is upper-cased, so "5a" and "5A" give the same value.
                            klasse = Hilfsfunktionen.trenneString(tmp, FELDTRENNER)[iKlassenname].trim().toUpperCase();
                            Hilfsfunktionen.myDebug("INFO verarbeite Name: " + nachname + ", " + vorname + " Klasse: " + klasse + " AV: " + avNote + " SV: " + svNote);
                            // A row without a last name is skipped, although it still moved the
                            // progress bar.
                            if (nachname.trim().isEmpty()) {
                                Hilfsfunktionen.myDebug("### Überspringe Zeile, da leeres Feld! ###");
                            } else {
                                // The text area is updated on the event thread. The list is filled
                                // directly on this worker thread, because the list shares no Swing
                                // state.
                                SwingUtilities.invokeLater(() -> importoutput.append(nachname + ", " + vorname + " (" + klasse + ", AV: " + avNote + ", SV: " + svNote + ")\n"));
                                avsvListe.add(nachname + "###" + vorname + "###" + klasse + "###" + avNote + "###" + svNote);
                            }
                        } else {
                            Hilfsfunktionen.myDebug("+++ überspringe Datensatz, da leer: " + i);
                        }
                    } else {
                        Hilfsfunktionen.myDebug("--- leere Zeile oder GTAB gefunden, überspringe ---");
                    }
                } // for 
            } // else
            // Runs after both branches. Save is enabled only if entries exist and a real charset
            // is selected; the entry count is added only in that case.
            SwingUtilities.invokeLater(() -> {
                if (avsvListe.isEmpty() || charset.getSelectedIndex() <= 0) {
                    save.setEnabled(false);
                } else {
                    importoutput.setText(importoutput.getText() + "---------------------------------------------------------------------\nDaten von " + avsvListe.size() + " Schülerinnen und Schüler importiert");
                    importoutput.setCaretPosition(importoutput.getText().length());
                    save.setEnabled(true);
                }
            });
        } // runVerarbeitung
    }; // runVerarbeitung

    /**
     * startet die Verarbeitung der eingelesenen Daten in einem eigenen Thread
     */
    private void verarbeiteDatenLUSD_AVSV(ArrayList<String> daten) {
        // Each run gets a new Thread, because a Thread can be started only once. Storing it in
        // verarbeitung makes the button guards see it.
        this.daten = daten;
        System.out.println("ANZAHL ZEILEN AUS DATEI: " + this.daten.size());
        verarbeitung = new Thread(runVerarbeitung);
        verarbeitung.start();
    }

    /**
     * speichert die zuvor eingelesenen Daten
     */
    @SuppressWarnings("NonPublicExported")
    Runnable runSpeichern = new Runnable() {
        // Passes the result list and the progress bar to saveAVSV_LUSD, then leaves the frame as
        // the cancel button does.
        @Override
        public void run() {
            Hilfsfunktionen.myDebug("AV 1");
            db.saveAVSV_LUSD(avsvListe, progressbar);
            Hilfsfunktionen.myDebug("AV 2");
            cancleActionPerformed(null);
        }
    }; // runSpeichern

    // Returns the frame as the dialog owner for code running inside the Runnable's lambdas.
    private JFrame getThis() {
        return this;
    }

    // Replaces verarbeitung with the save thread, so both buttons ignore clicks until the save has
    // finished.
    private void saveDatenLUSD_AVSV() {
        Hilfsfunktionen.myDebug("TEST saveDatenLUSD_AVSV....");
        verarbeitung = new Thread(runSpeichern);
        verarbeitung.start();
    }

    // Variables declaration - do not modify                     
    private javax.swing.ButtonGroup bg_format;
    private javax.swing.JButton cancle;
    private javax.swing.JComboBox charset;
    private javax.swing.JLabel charset_label;
    // Holds the instructions before an import and the imported list after it. Workers write to it
    // only through invokeLater.
    private javax.swing.JTextArea importoutput;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton load_import_file;
    // Filled row by row by runVerarbeitung through invokeLater, and passed on to saveAVSV_LUSD
    // during a save.
    private javax.swing.JProgressBar progressbar;
    private javax.swing.JRadioButton rb_lusdcsv;
    private javax.swing.JRadioButton rb_lusdxlsx;
    private javax.swing.JButton save;
    // End of variables declaration                   
}
