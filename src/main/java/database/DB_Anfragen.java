/*
 * Keeps the SQLite database for class conferences. It imports classes, students, their subjects
 * with grades, and remarks. It reads them back, stores conference details per class and works out
 * grade statistics. Every method uses the connection inherited from DB_Verbinder; many reuse the
 * one Statement in sql, made in the constructor, and the rest prepare their own statements.
 * Imports run in dependent stages: student rows are committed first, because subjects, class links
 * and remarks are tied to the sid a later name lookup finds. Errors go to Hilfsfunktionen.myDebug
 * and become empty, zero, -1 or false results.
 */
package database;

import config.PConfig;

import datatypes.FachMitNote;
import datatypes.Klasse;
import datatypes.MyTime;
import datatypes.Schueler;

import helper.Hilfsfunktionen;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JProgressBar;

public final class DB_Anfragen extends DB_Verbinder {

    /**
     * Holds the text of the last SQL query built in it. insertFehlendeDaten,
     * updateDBVersionInKonfigTable, the count queries, getSchuelerDetails, leereDB and others
     * overwrite it, so its content only means something right after it is set.
     */
    private String sqlAnfrage = "";
    /**
     * Shared Statement for fixed or concatenated queries. Under the JDBC rules, running a new
     * query on it closes the ResultSet of the previous one, so each user must read its result
     * fully before the next query goes through sql.
     */
    private Statement sql;

    public DB_Anfragen() {
	// The shared Statement is only created when the inherited db_open reports success; otherwise
	// sql stays null and only a console message is printed.
	if (this.db_open()) {
	    try {
		sql = getConn().createStatement();
	    } catch (SQLException ex) {
		Hilfsfunktionen.myDebug("Fehler: Konnte createStatement nicht ausführen!\n" + ex.getLocalizedMessage());
	    }

	} else {
	    System.out.println("Fehler: DB-Verbindung konnte nicht hergestellt werden!");
	}
    }

    // Zeug für eventuell nötige DB Updates
    public boolean insertFehlendeDaten() {

	// Worked path: a stored dbversion of "1" parses to 1, which is below 2. Both av and sv columns
	// are then added with default '-', update_erfolg becomes true and the config row is set to
	// PConfig.getDBVERSION(). A stored "2" or higher runs no step, and the method returns false
	// without touching the version.
	int db_version;

	// DB Version aus der Config-Tabelle laden
	db_version = Integer.parseInt(this.getWertFromGlobaleKonfiguration("dbversion"));
	boolean update_erfolg = false;
	Hilfsfunktionen.myDebug("### aktuelle DB-VERSION: -" + db_version + "-");
	Hilfsfunktionen.myDebug("### Aktualisiere Datenbank...");
	if (db_version < 2) {
	    Hilfsfunktionen.myDebug("### ... auf Version 2");
	    try {
		// The ALTER statements run on their own Statement; the shared sql is used afterwards by
		// updateDBVersionInKonfigTable.
		Statement stm = this.getConn().createStatement();
		Hilfsfunktionen.myDebug("####### KORRIGIERE DB ########");
		// Felder für AV und SV nachträglich anlegen
		sqlAnfrage = "ALTER TABLE schueler ADD COLUMN av VARCHAR DEFAULT '-'";
		stm.execute(sqlAnfrage);
		sqlAnfrage = "ALTER TABLE schueler ADD COLUMN sv VARCHAR DEFAULT '-'";
		stm.execute(sqlAnfrage);
		update_erfolg = true;
	    } catch (SQLException ex) {
		// If the second ALTER throws, the av column already exists but update_erfolg ends false,
		// so the version is not raised.
		Hilfsfunktionen.myDebug("Fehler beim Einfügen von extra Feldern (av/sv):\n" + ex.getLocalizedMessage());
		update_erfolg = false;
	    }
	}

	Hilfsfunktionen.myDebug("INFO: update von DB = " + update_erfolg);

	// Am Ende den Wert auf die aktuelle DBVERSION updaten
	if (update_erfolg) {
	    // The version is written only after every step succeeded, so a migration that failed is
	    // tried again on the next call as long as dbversion stays below 2.
	    updateDBVersionInKonfigTable(PConfig.getDBVERSION());
	}

	// Reads the value back from the table, so the log shows what was actually stored.
	Hilfsfunktionen.myDebug("### Aktualisierung der DB abgeschlossen: -" + this.getWertFromGlobaleKonfiguration("dbversion") + "-");
	return update_erfolg;
    }

    /**
     * Writes the version into the config row named dbversion through the shared Statement. It
     * returns false only when the UPDATE throws; a missing dbversion row matches nothing and still
     * gives true.
     */
    private boolean updateDBVersionInKonfigTable(int version) {

	boolean erfolg = false;
	try {
	    sqlAnfrage = "UPDATE config SET value = '" + version + "' WHERE name='dbversion'";
	    sql.execute(sqlAnfrage);
	    erfolg = true;
	    Hilfsfunktionen.myDebug("DB-Version auf " + version + " aktualisiert.");
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("DB-Version konnte nicht aktualisiert werden.");
	    erfolg = false;
	}
	return erfolg;
    }

    /**
     * Inserts all given classes as one batch inside one transaction; the progress bar is moved
     * once per class while the batch is filled.
     */
    public void saveKlassen(ArrayList<Klasse> liste, JProgressBar pb) {

	PreparedStatement kl_insert = null;
	int c = 0;

	try {
	    kl_insert = this.getConn().prepareStatement("INSERT INTO klasse (klname, kllehrername,klstufe) VALUES (?,?,?)");

	    // With autocommit off, every batched insert belongs to one transaction, so a failure can
	    // undo all of them together.
	    this.getConn().setAutoCommit(false);
	    // The maximum is size-1 because c starts at 0. With three classes the bar takes the values
	    // 0, 1 and 2 and reaches its maximum on the last class.
	    pb.setMaximum(liste.size() - 1);
	    for (Klasse klasse : liste) {
		pb.setValue(c++);
		kl_insert.setString(1, klasse.getKlName());
		kl_insert.setString(2, klasse.getKlLehrername());
		kl_insert.setString(3, klasse.getKlStufe());
		kl_insert.addBatch();
	    }
	    kl_insert.executeBatch();
	    // Turning autocommit back on commits the open transaction under the JDBC rules, so this
	    // line is the commit step for the batch.
	    this.getConn().setAutoCommit(true);
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in saveKlassen(): " + ex.getLocalizedMessage());
	    // On an error the partly run batch is rolled back and autocommit is restored, so later
	    // single statements are not held in the broken transaction.
	    verwerfeTransaktion();
	}
    }

    /**
     * Verwirft nach einem Fehler die halb ausgeführte Transaktion eines Batches und schaltet
     * autocommit wieder ein, damit spätere Änderungen nicht in ihr liegen bleiben.
     */
    private void verwerfeTransaktion() {
	try {
	    // Rollback is only attempted while autocommit is off, since JDBC does not allow rollback
	    // in autocommit mode.
	    if (!this.getConn().getAutoCommit()) {
		this.getConn().rollback();
		this.getConn().setAutoCommit(true);
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in verwerfeTransaktion(): " + ex.getLocalizedMessage());
	}
    }

    /**
     * Reads the value stored under key in the laf table; only the first row is read, and "" comes
     * back when the query throws.
     */
    public String getWertFromGlobaleKonfiguration_LAF(String key) {
	String wert = "";
	Hilfsfunktionen.myDebug("-- LADE WERT FÜR KEY=" + key + " AUS GLOBALER laf KONFIGURATION --");
	try {
	    PreparedStatement hole_wert = this.getConn().prepareStatement("SELECT value FROM laf WHERE key=?");
	    hole_wert.setString(1, key);

	    ResultSet suchErgebnis = hole_wert.executeQuery();
	    // nur ein Ergebnis zurück
	    suchErgebnis.next();
	    wert = suchErgebnis.getString("value");
	    suchErgebnis.close();
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("FEHLER in getWertFromGlobaleKonfiguration_LAF(): " + ex.getLocalizedMessage());
	}
	return wert;
    }

    /**
     * Reads one value from the config table by name. Unlike getConfigWert, it also works before
     * the inherited connection exists, by opening its own connection to kolito3.db. Returns ""
     * when anything throws.
     */
    public String getWertFromGlobaleKonfiguration(String key) {
	String wert = "";
	Hilfsfunktionen.myDebug("-- LADE WERT FÜR KEY=" + key + " AUS GLOBALER KONFIGURATION --");
	try {
	    // ohne bestehende Verbindung eine eigene öffnen
	    Connection ds;
	    if (this.getConn() == null) {
		Class.forName("org.sqlite.JDBC");
		// The path is joined as plain strings from PConfig.getVerzeichnis(), PConfig.SQLITE_DB_DIR
		// and the file name, with no separators added in between.
		ds = DriverManager.getConnection("jdbc:sqlite:" + PConfig.getVerzeichnis() + PConfig.SQLITE_DB_DIR + "kolito3.db");
	    } else {
		ds = this.getConn();
	    }

	    PreparedStatement stm = ds.prepareStatement("SELECT value FROM config WHERE name=?");
	    stm.setString(1, key);
	    ResultSet suchErgebnis = stm.executeQuery();

	    // nur ein Ergebnis zurück
	    suchErgebnis.next();
	    wert = suchErgebnis.getString("value");

	    stm.close();
	    suchErgebnis.close();
	    // eine hier geöffnete Verbindung wird wieder geschlossen
	    if (ds != this.getConn())
		ds.close();
	} catch (ClassNotFoundException | SQLException ex) {
	    Hilfsfunktionen.myDebug("FEHLER in getWertFromGlobaleKonfiguration(): " + ex.getLocalizedMessage());
	}
	return wert;
    }

    /**
     * Writes value into the laf row with this key, the table that
     * getWertFromGlobaleKonfiguration_LAF reads. It returns true even when no row has the key,
     * because executeUpdate then just reports 0 rows. False comes back only when an exception is
     * thrown.
     */
    public boolean updateWertToGlobaleKonfiguration(String key, String value) {
	try {
	    // ohne bestehende Verbindung eine eigene öffnen
	    Connection ds;
	    if (this.getConn() == null) {
		Class.forName("org.sqlite.JDBC");
		ds = DriverManager.getConnection("jdbc:sqlite:" + PConfig.getVerzeichnis() + PConfig.SQLITE_DB_DIR + "kolito3.db");
	    } else {
		ds = this.getConn();
	    }

	    // try-with-resources closes the statement before a connection opened here is closed below.
	    try (PreparedStatement stm = ds.prepareStatement("UPDATE laf SET value=? WHERE key=?")) {
		stm.setString(1, value);
		stm.setString(2, key);
		stm.executeUpdate();
	    }
	    // eine hier geöffnete Verbindung wird wieder geschlossen
	    if (ds != this.getConn())
		ds.close();
	} catch (ClassNotFoundException | SQLException ex) {
	    Hilfsfunktionen.myDebug("FEHLER: Datenbankfehler in updateWertToGlobaleKonfiguration(): " + ex.toString());
	    return false;
	}
	return true;
    }

    /**
     * Stores students in three rounds, each in its own transaction. Round 1 must be committed
     * first, because rounds 2 and 3 find each student's sid by name through getSidFromName. A
     * failing round is rolled back alone, and the following rounds still run. Students whose name
     * lookup gives -1 get no subject rows and no class link.
     */
    public void saveSchueler(ArrayList<Schueler> liste, JProgressBar pb) {

	PreparedStatement s_insert = null;
	int c = 0;

	// 3 Runden
	// Runde 1: Daten der SuS speichern
	try {
	    s_insert = this.getConn().prepareStatement("INSERT INTO schueler (sname, sfz, sfz_ue, sfzklasse, sfzklasse_ue, sfztage, sfztage_ue) VALUES (?,?,?,?,?,?,?)");

	    this.getConn().setAutoCommit(false);
	    // Only round 1 moves the progress bar; rounds 2 and 3 do not touch it.
	    pb.setMaximum(liste.size() - 1);
	    for (Schueler s : liste) {
		pb.setValue(c++);
		s_insert.setString(1, s.getName());
		s_insert.setString(2, s.getFzGesamt());
		s_insert.setString(3, s.getFzUnentschuldigt());
		s_insert.setString(4, s.getFzKlasse());
		s_insert.setString(5, s.getFzKlasseUnentschuldigt());
		s_insert.setString(6, s.getFzTage());
		s_insert.setString(7, s.getFzTageUnentschuldigt());
		s_insert.addBatch();
	    }

	    s_insert.executeBatch();
	    // Commits round 1, so the inserted names are in place for the sid lookups below.
	    this.getConn().setAutoCommit(true);
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in saveSchueler() 1: " + ex.getLocalizedMessage());
	    verwerfeTransaktion();
	}

	// Runde 2: Fächer hinzufügen
	try {
	    s_insert = this.getConn().prepareStatement("INSERT INTO belegtfach (sid, fname, flehrer, fnote) VALUES (?,?,?,?)");

	    this.getConn().setAutoCommit(false);
	    int id = -1;
	    for (Schueler s : liste) {
		// One lookup query per student, run outside the batch; subjects are attached to whatever
		// sid the first matching name row carries.
		id = getSidFromName(s.getName());

		if (id != -1) {
		    // Schüler gefunden
		    for (FachMitNote fach : s.getFaecher()) {
			Hilfsfunktionen.myDebug("INSERT: " + id + ", " + fach.getFachName() + ", " + fach.getFachLehrer() + ", " + fach.getFachNote());
			s_insert.setInt(1, id);
			s_insert.setString(2, fach.getFachName());
			s_insert.setString(3, fach.getFachLehrer());
			s_insert.setString(4, fach.getFachNote());
			s_insert.addBatch();
		    }
		}
	    }

	    s_insert.executeBatch();
	    this.getConn().setAutoCommit(true);
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in saveSchueler() 2: " + ex.getLocalizedMessage());
	    verwerfeTransaktion();
	}

	// Runde 3: Klassen der SuS eintragen und somit Schüler der Klasse
	// zuweisen
	try {
	    s_insert = this.getConn().prepareStatement("INSERT INTO gehtin (sid, klname) VALUES (?,?)");

	    this.getConn().setAutoCommit(false);
	    int id = -1;
	    for (Schueler s : liste) {
		id = getSidFromName(s.getName());

		if (id != -1) {
		    s_insert.setInt(1, id);
		    // The gehtin row links the sid to its class name; every class-based query in this
		    // class joins on it.
		    s_insert.setString(2, s.getKlasse());
		    s_insert.addBatch();
		}
	    }

	    s_insert.executeBatch();
	    this.getConn().setAutoCommit(true);
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in saveSchueler() 3: " + ex.getLocalizedMessage());
	    verwerfeTransaktion();
	}
    }

    /**
     * Returns the sid of the first row whose name matches exactly, or -1 when the query throws.
     */
    private int getSidFromName(String name) {
	PreparedStatement s_insert;
	Hilfsfunktionen.myDebug("TEST getSidFromName --> name=" + name);
	int id = -1;
	try {
	    s_insert = this.getConn().prepareStatement("SELECT sid FROM schueler WHERE sname = ?");
	    s_insert.setString(1, name);
	    // try-with-resources closes both the statement and the result set after the single read.
	    try (s_insert; ResultSet rs = s_insert.executeQuery()) {
		rs.next();
		id = rs.getInt("sid");
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getSidFromName(): " + ex.getLocalizedMessage());
	}
	return id;
    }

    /**
     * Works like getSidFromName but only accepts students that gehtin links to the given class;
     * saveAVSV_LUSD uses it to tell apart students with the same name.
     */
    private int getSidFromNameAndClass(String name, String klasse) {
	PreparedStatement s_insert;
	int id = -1;
	try {
	    s_insert = this.conn
		    .prepareStatement("SELECT s.sid FROM schueler s, gehtin gi "
			    + "WHERE sname = ? AND  s.sid=gi.sid AND gi.klname=?");
	    s_insert.setString(1, name);
	    s_insert.setString(2, klasse);
	    try (s_insert; ResultSet rs = s_insert.executeQuery()) {
		rs.next();
		id = rs.getInt("sid");
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug(
		    "Fehler in getSidFromNameAndClass(): " + ex.getLocalizedMessage() + "\nKeine passende ID gefunden.");
	}
	return id;
    }

    /**
     * Deletes every row of the named table. The name is concatenated into the SQL, and leereDB is
     * the only caller, passing fixed table names.
     */
    private void emptyTable(String tabellenname) {
	try {

	    sql.execute("DELETE FROM " + tabellenname);
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in emptyTable(): " + ex.getLocalizedMessage());
	}
    }

    private String verbessereBemerkung(String name, String bem) {
	if (bem.contains("@VNAME"))
	    bem = bem.replace("@VNAME", name);
	return bem;
    }

    public int getAnzahlJgst() {
	try {
	    // The inner query gives one row per distinct klstufe, and the outer COUNT counts those
	    // rows. Classes 5a, 5b and 6a on levels 5, 5 and 6 make two groups, so the result is 2.
	    sqlAnfrage = "SELECT COUNT(klname) AS anzahl FROM (SELECT klname FROM klasse GROUP BY klstufe)";
	    ResultSet rs = sql.executeQuery(sqlAnfrage);
	    rs.next();
	    return rs.getInt("anzahl");

	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAnzahlJgst(): " + ex.getLocalizedMessage());
	}
	// 0 also comes back when the query throws, so the caller cannot tell an empty table from an
	// error.
	return 0;
    }

    public int getAnzahlKlassen() {
	try {
	    sqlAnfrage = "SELECT COUNT(*) AS anzahl FROM klasse";
	    ResultSet rs = sql.executeQuery(sqlAnfrage);
	    rs.next();
	    return rs.getInt("anzahl");

	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAnzahlKlassen(): " + ex.getLocalizedMessage());
	}
	// Same fallback to 0 on error as the other count queries.
	return 0;
    }

    public int getAnzahlSchueler() {
	try {
	    sqlAnfrage = "SELECT COUNT(*) AS anzahl FROM schueler";
	    ResultSet rs = sql.executeQuery(sqlAnfrage);
	    rs.next();
	    return rs.getInt("anzahl");

	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAnzahlSchueler(): " + ex.getLocalizedMessage());
	}
	return 0;
    }

    /**
     * Gives each class level once, sorted; getStatsFaecherJgst loops over this list.
     */
    public ArrayList<String> getAlleJgst() {
	ArrayList<String> jgstliste = new ArrayList<>();
	try {
	    sqlAnfrage = "SELECT klstufe FROM klasse GROUP BY klstufe ORDER BY klstufe";
	    ResultSet rs = sql.executeQuery(sqlAnfrage);
	    while (rs.next()) {
		jgstliste.add(rs.getString("klstufe"));
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAlleJgst(): " + ex.getLocalizedMessage());
	}
	return jgstliste;
    }

    /**
     * Gives the class names of one level, sorted by name, or an empty list on error.
     */
    public ArrayList<String> getAlleKlassenFromJgst(String jgst) {
	PreparedStatement s_insert;
	ArrayList<String> klassenliste = new ArrayList<>();
	try {
	    // Füge Klassen der Jgst. hinzu
	    s_insert = this.conn.prepareStatement("SELECT klname FROM klasse WHERE klstufe=? ORDER BY klname");
	    s_insert.setString(1, jgst);
	    ResultSet rs = s_insert.executeQuery();

	    while (rs.next()) {
		klassenliste.add(rs.getString("klname"));
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAlleKlassenFromJgst(): " + ex.getLocalizedMessage());
	}
	return klassenliste;
    }

    /**
     * Only classes whose kldatum is set are loaded, which includes classes whose conference
     * details were saved with a date. Each row becomes a Klasse, with the start and end text
     * wrapped in MyTime.
     */
    public ArrayList<Klasse> getAlleBesprochenenKlassenFromJgstAsKlasse(String jgst) {
	PreparedStatement s_insert;
	ArrayList<Klasse> klassenliste = new ArrayList<>();
	try {
	    // Lade Klassen der Jgst., die bereits besprochen wurden (Informationen sind
	    // vorhanden)
	    s_insert = this.conn.prepareStatement(
		    "SELECT kllehrername, klname, klstufe, klprotokollant, kldatum, anw, klbeginn, klende FROM klasse WHERE klstufe=? AND kldatum IS NOT NULL ORDER BY klname");
	    s_insert.setString(1, jgst);
	    ResultSet rs = s_insert.executeQuery();

	    while (rs.next()) {
		klassenliste
			.add(new Klasse(rs.getString("kllehrername"), rs.getString("klstufe"), rs.getString("klname"),
				rs.getString("klprotokollant"), rs.getString("kldatum"), rs.getString("anw"),
				new MyTime(rs.getString("klbeginn")), new MyTime(rs.getString("klende"))));
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAlleKlassenFromJgstAsKlasse(): " + ex.getLocalizedMessage());
	}
	return klassenliste;
    }

    /**
     * Same mapping as the method above, but without the kldatum filter, so it includes classes not
     * yet discussed.
     */
    public ArrayList<Klasse> getAlleKlassenFromJgstAsKlasse(String jgst) {
	PreparedStatement s_insert;
	ArrayList<Klasse> klassenliste = new ArrayList<>();
	try {
	    // Lade alle Klassen der Jgst. mit Ihren Metainformationen
	    s_insert = this.conn.prepareStatement(
		    "SELECT kllehrername, klname, klstufe, klprotokollant, kldatum, anw, klbeginn, klende FROM klasse WHERE klstufe=? ORDER BY klname");
	    s_insert.setString(1, jgst);
	    ResultSet rs = s_insert.executeQuery();

	    while (rs.next()) {
		klassenliste
			.add(new Klasse(rs.getString("kllehrername"), rs.getString("klstufe"), rs.getString("klname"),
				rs.getString("klprotokollant"), rs.getString("kldatum"), rs.getString("anw"),
				new MyTime(rs.getString("klbeginn")), new MyTime(rs.getString("klende"))));
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAlleKlassenFromJgstAsKlasse(): " + ex.getLocalizedMessage());
	}
	return klassenliste;
    }

    /**
     * Finds the students through gehtin. It uses the same join and name order as
     * getSIDsFromKlasse, so the two lists line up index by index.
     */
    public ArrayList<String> getSchuelerFromKlasse(String klasse) {
	PreparedStatement s_insert;
	ArrayList<String> schuelerliste = new ArrayList<>();
	try {
	    // Namen der SuS einer Klasse
	    s_insert = this.conn.prepareStatement(
		    "SELECT s.sname FROM schueler s, klasse k, gehtin gi WHERE k.klname=? AND s.sid=gi.sid AND gi.klname=k.klname ORDER BY s.sname");
	    s_insert.setString(1, klasse);
	    ResultSet rs = s_insert.executeQuery();

	    while (rs.next()) {
		schuelerliste.add(rs.getString("sname"));
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getSchuelerFromKlasse(): " + ex.getLocalizedMessage());
	}
	return schuelerliste;
    }

    /**
     * Gives the sids of a class in name order; getAlleSchuelerAusKlasse builds full student
     * objects from them.
     */
    public ArrayList<Integer> getSIDsFromKlasse(String klasse) {
	PreparedStatement s_insert;
	ArrayList<Integer> sids = new ArrayList<>();
	try {
	    s_insert = this.conn.prepareStatement(
		    "SELECT s.sid FROM schueler s, klasse k, gehtin gi WHERE k.klname=? AND s.sid=gi.sid AND gi.klname=k.klname ORDER BY s.sname");
	    s_insert.setString(1, klasse);
	    ResultSet rs = s_insert.executeQuery();

	    while (rs.next()) {
		sids.add(rs.getInt("sid"));
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getSIDsFromKlasse(): " + ex.getLocalizedMessage());
	}
	return sids;
    }

    /**
     * Reads one column of the class row. A NULL column comes back as null from
     * ResultSet.getString, and "" comes back on error. getProtokollant and getDatum follow the
     * same pattern.
     */
    public String getKlassenlehrer(String klasse) {
	PreparedStatement s_insert;
	String klassenlehrer = "";
	try {
	    s_insert = this.conn.prepareStatement("SELECT kllehrername FROM klasse k WHERE k.klname=?");
	    s_insert.setString(1, klasse);
	    ResultSet rs = s_insert.executeQuery();
	    rs.next();
	    klassenlehrer = rs.getString("kllehrername");
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getKlassenlehrer(): " + ex.getLocalizedMessage());
	}
	return klassenlehrer;
    }

    public String getProtokollant(String klasse) {
	PreparedStatement s_insert;
	String protokollant = "";
	try {
	    s_insert = this.conn.prepareStatement("SELECT klprotokollant FROM klasse k WHERE k.klname=?");
	    s_insert.setString(1, klasse);
	    ResultSet rs = s_insert.executeQuery();
	    rs.next();
	    protokollant = rs.getString("klprotokollant");
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getProtokollant(): " + ex.getLocalizedMessage());
	}
	return protokollant;
    }

    public String getDatum(String klasse) {
	PreparedStatement s_insert;
	String datum = "";
	try {
	    s_insert = this.conn.prepareStatement("SELECT kldatum FROM klasse k WHERE k.klname=?");
	    s_insert.setString(1, klasse);
	    ResultSet rs = s_insert.executeQuery();
	    rs.next();
	    datum = rs.getString("kldatum");
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getDatum(): " + ex.getLocalizedMessage());
	}
	return datum;
    }

    /**
     * tt picks a field of the stored begin time split at ':'. A stored "08:15" gives "08" for tt 0
     * and "15" for tt 1.
     */
    public String getBeginn(String klasse, int tt) {
	PreparedStatement s_insert;
	String beginn = "";
	try {
	    s_insert = this.conn.prepareStatement("SELECT klbeginn FROM klasse k WHERE k.klname=? ");
	    s_insert.setString(1, klasse);
	    ResultSet rs = s_insert.executeQuery();
	    rs.next();
	    beginn = rs.getString("klbeginn");
	    Hilfsfunktionen.myDebug("TEST: " + beginn);
	    beginn = beginn.split(":")[tt];
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getDatum(): " + ex.getLocalizedMessage());
	    return "";
	} catch (NullPointerException ne) {
	    Hilfsfunktionen.myDebug("Kein Beginn angegeben.");
	    if (tt == 0)
		return "12";
	    else
		return "00";
	}
	return beginn;
    }

    /**
     * Same field split as getBeginn, but the defaults are "13" and "00", so a class without stored
     * times reads as 12:00 to 13:00.
     */
    public String getEnde(String klasse, int tt) {
	PreparedStatement s_insert;
	String ende = "";
	try {
	    s_insert = this.conn.prepareStatement("SELECT klende FROM klasse k WHERE k.klname=? ");
	    s_insert.setString(1, klasse);
	    ResultSet rs = s_insert.executeQuery();
	    rs.next();
	    ende = rs.getString("klende");
	    ende = ende.split(":")[tt];
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getEnde(): " + ex.getLocalizedMessage());
	    return "";
	} catch (NullPointerException ne) {
	    Hilfsfunktionen.myDebug("Kein Ende angegeben.");
	    if (tt == 0)
		return "13";
	    else
		return "00";
	}
	return ende;
    }

    /**
     * Loads one student with class level, class name and class teacher through the gehtin and
     * klasse join, then adds the subjects. A student without a gehtin row gives no row, and the
     * returned object then keeps only the fields set before the error.
     */
    public Schueler getSchuelerDetails(int sid) {

	Schueler s = new Schueler();
	try {
	    sqlAnfrage = "SELECT s.sid, sname, sfz, sfz_ue, sfzklasse, sfzklasse_ue, sfztage, sfztage_ue, kl.klstufe, kl.kllehrername, kl.klname, av, sv "
		    + "FROM schueler s, gehtin gi, klasse kl " + "WHERE s.sid=" + sid + " AND s.sid=gi.sid "
		    + "AND gi.klname=kl.klname";
	    ResultSet rs = sql.executeQuery(sqlAnfrage);
	    rs.next();
	    s.setSID(rs.getInt("sid"));
	    s.setName(rs.getString("sname"));
	    s.setFzGesamt(rs.getString("sfz"));
	    s.setFzUnentschuldigt(rs.getString("sfz_ue"));
	    s.setFzKlasse(rs.getString("sfzklasse"));
	    s.setFzKlasseUnentschuldigt(rs.getString("sfzklasse_ue"));
	    s.setFzTage(rs.getString("sfztage"));
	    s.setFzTageUnentschuldigt(rs.getString("sfztage_ue"));
	    s.setStufe(rs.getString("klstufe"));
	    s.setKlasse(rs.getString("klname"));
	    s.setKlassenlehrer(rs.getString("kllehrername"));
	    // AV SV
	    s.setAv(rs.getString("av"));
	    s.setSv(rs.getString("sv"));

	    sqlAnfrage = "SELECT bf.fname, bf.flehrer, bf.fnote " + "FROM belegtfach bf " + "WHERE bf.sid=" + sid;
	    // Running this query on sql closes rs, which is why every column of rs is read before this
	    // point.
	    ResultSet rs1 = sql.executeQuery(sqlAnfrage);
	    while (rs1.next()) {
		s.addFach(rs1.getString("fname"), rs1.getString("flehrer"), rs1.getString("fnote"));
	    }

	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getSchuelerDetails(): " + ex.getLocalizedMessage());
	}

	return s;
    }

    /**
     * Gives the remark texts of one student and one type; the LUSD import below writes its remarks
     * as type 1.
     */
    public ArrayList<String> getAlleBemerkungenVonSchueler(int sid, int bemtyp) {
	PreparedStatement s_insert;
	ArrayList<String> liste = new ArrayList<>();
	try {
	    s_insert = this.conn.prepareStatement("SELECT b.bemtext FROM bemerkung b WHERE b.sid=? AND bemtyp=?");
	    s_insert.setInt(1, sid);
	    s_insert.setInt(2, bemtyp);

	    ResultSet rs = s_insert.executeQuery();

	    while (rs.next()) {
		liste.add(rs.getString("bemtext"));
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAlleBemerkungenVonSchueler(): " + ex.getLocalizedMessage());
	}
	return liste;
    }

    /**
     * Like getSIDFromNameKlasse, but the class level must match as well; it returns -1 only when
     * the query throws.
     */
    public int getSIDFromNameKlasseJgst(String name, String klasse, String jgst) {
	int id = -1;

	try {
	    PreparedStatement s_insert = this.getConn()
		    .prepareStatement("SELECT s.sid FROM schueler s, gehtin gi, klasse k "
			    + " WHERE s.sname=? AND s.sid=gi.sid AND gi.klname=k.klname " + "AND k.klname=? AND k.klstufe=?");
	    s_insert.setString(1, name);
	    s_insert.setString(2, klasse);
	    s_insert.setString(3, jgst);

	    try (ResultSet rs = s_insert.executeQuery()) {

		rs.next();
		id = rs.getInt("sid");
	    }

	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getSIDFromNameKlasseJgst(): " + ex.getLocalizedMessage());
	}

	return id;
    }

    /**
     * Deletes one student's remarks of one type. saveBemerkungenFromDetails only inserts, so
     * replacing a student's remarks needs this call first, or the old rows stay.
     */
    public void removeBemerkungen(int sid, int bemtyp) {
	try {
	    sql.execute("DELETE FROM bemerkung WHERE sid=" + sid + " AND bemtyp=" + bemtyp);
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in removeBemerkungen(): " + ex.getLocalizedMessage());
	}
    }

    /**
     * Inserts one remark row per call; an error is logged and nothing is returned to the caller.
     */
    public void saveBemerkungenFromDetails(int sid, String bem, int bemtyp) {
	try {
	    PreparedStatement s_insert = this.getConn().prepareStatement("INSERT INTO bemerkung (sid, bemtyp, bemtext) VALUES (?, ?, ?)");
	    s_insert.setInt(1, sid);
	    s_insert.setInt(2, bemtyp);
	    s_insert.setString(3, bem);
	    s_insert.execute();
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in saveBemerkungenFromDetails(): " + ex.getLocalizedMessage());
	}
    }

    /**
     * The parameter order differs from the placeholder order. anwesende binds to anw, the fifth
     * placeholder, and klasse picks the row. A non-null datum is what lets the class appear in
     * getAlleBesprochenenKlassenFromJgstAsKlasse.
     */
    public void saveKonferenzdetails(String klasse, String protokollant, String datum, String anwesende, String beginn, String ende) {
	PreparedStatement s_insert;
	try {
	    s_insert = this.conn.prepareStatement("UPDATE klasse SET klprotokollant=?, kldatum=?, klbeginn=?, klende=?, anw=? WHERE klname=?");
	    s_insert.setString(1, protokollant);
	    s_insert.setString(2, datum);
	    s_insert.setString(3, beginn);
	    s_insert.setString(4, ende);
	    s_insert.setString(5, anwesende);
	    s_insert.setString(6, klasse);

	    s_insert.executeUpdate();
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in saveKonferenzdetails(): " + ex.getLocalizedMessage());
	}
    }

    public String getAnwesenheitsliste(String klasse) {
	PreparedStatement s_insert;
	String anw = "";
	try {
	    s_insert = this.conn.prepareStatement("SELECT anw FROM klasse k WHERE k.klname=? ");
	    s_insert.setString(1, klasse);
	    ResultSet rs = s_insert.executeQuery();
	    rs.next();
	    anw = rs.getString("anw");
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAnwesenheitsliste(): " + ex.getLocalizedMessage());
	    return "";
	}
	return anw;
    }

    /**
     * Gives every distinct teacher of any subject taken by the class's students, sorted
     * alphabetically.
     */
    public ArrayList<String> getLehrerFromKlasse(String klasse) {
	ArrayList<String> lehrerliste = new ArrayList<>();
	PreparedStatement s_insert;

	try {
	    s_insert = this.conn.prepareStatement("SELECT DISTINCT flehrer FROM gehtin gi, belegtfach bf WHERE gi.sid=bf.sid AND gi.klname=? ORDER BY flehrer ASC");
	    s_insert.setString(1, klasse);
	    ResultSet rs = s_insert.executeQuery();

	    while (rs.next()) {
		lehrerliste.add(rs.getString("flehrer"));
	    }

	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getLehrerFromKlasse(): " + ex.getLocalizedMessage());
	}

	return lehrerliste;
    }

    /**
     * Does the same config lookup as getWertFromGlobaleKonfiguration, but only on the already open
     * connection.
     */
    public String getConfigWert(String name) {

	PreparedStatement s_insert;
	String wert = "";
	try {
	    s_insert = this.conn.prepareStatement("SELECT value FROM config WHERE name=? ");
	    s_insert.setString(1, name);
	    ResultSet rs = s_insert.executeQuery();
	    rs.next();
	    wert = rs.getString("value");
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getConfigWert(): " + ex.getLocalizedMessage());
	    return "";
	}
	return wert;
    }

    /**
     * Gives all class names, sorted; getStatsFaecherKlassen loops over this list.
     */
    public ArrayList<String> getAlleKlassen() {

	ArrayList<String> klassenliste = new ArrayList<>();
	try {
	    sqlAnfrage = "SELECT klname FROM klasse ORDER BY klname";
	    ResultSet rs = sql.executeQuery(sqlAnfrage);
	    while (rs.next()) {
		klassenliste.add(rs.getString("klname"));
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAlleKlassen(): " + ex.getLocalizedMessage());
	}
	return klassenliste;
    }

    /**
     * The early return in the loop yields the sid of the first matching row. -1 comes back when
     * there is no match or the query throws.
     */
    public int getSIDFromNameKlasse(String name, String klasse) {
	PreparedStatement s_insert;
	try {
	    s_insert = this.conn.prepareStatement(
		    "SELECT s.sid FROM schueler s, gehtin gi, klasse k "
			    + " WHERE s.sname=? AND  s.sid=gi.sid AND gi.klname=k.klname AND k.klname=?");
	    s_insert.setString(1, name);
	    s_insert.setString(2, klasse);

	    try (ResultSet rs = s_insert.executeQuery()) {

		while (rs.next()) {
		    return rs.getInt("sid");
		}
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getSIDFromNameKlasse(): " + ex.getLocalizedMessage());
	}
	return -1;
    }

    /**
     * Returns true as soon as one row exists, and false when there is no row and also when the
     * query throws.
     */
    public boolean pruefeObKlassennameSchonVorhanden(String name) {
	PreparedStatement s_insert;
	try {
	    s_insert = this.conn.prepareStatement("SELECT klname FROM klasse k "
		    + " WHERE k.klname=?");
	    s_insert.setString(1, name);

	    try (ResultSet rs = s_insert.executeQuery()) {

		while (rs.next()) {
		    // Es wurde schon ein Eintrag gefunden
		    return true;
		}
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Klassenname noch nicht vorhanden: " + ex.getLocalizedMessage());
	}
	// Es wurde kein Eintrag gefunden
	return false;
    }

    /**
     * Renames the class row and then the gehtin rows, so the students stay linked to the renamed
     * class. belegtfach and bemerkung are keyed by sid and are not touched. Each UPDATE runs
     * separately, so if the second throws, klasse already carries the new name.
     */
    public void saveNeuenKlassennnamen(String alterName, String neuerName) {
	PreparedStatement s_insert;
	try {
	    s_insert = this.conn.prepareStatement("UPDATE klasse SET klname=? WHERE klname=?");
	    s_insert.setString(1, neuerName);
	    s_insert.setString(2, alterName);

	    s_insert.executeUpdate();

	    // die Schüler der Klasse bleiben der umbenannten Klasse zugeordnet
	    s_insert = this.conn.prepareStatement("UPDATE gehtin SET klname=? WHERE klname=?");
	    s_insert.setString(1, neuerName);
	    s_insert.setString(2, alterName);
	    s_insert.executeUpdate();
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in saveNeuenKlassennnamen(): " + ex.getLocalizedMessage());
	}
    }

    public void saveBemerkungenLUSD(ArrayList<String> liste, JProgressBar pb) {
	int c = 0;
	String[] daten;
	// The bar starts at 0 with maximum size-1 and moves once per line.
	pb.setMaximum(liste.size() - 1);
	pb.setValue(c);
	for (String zeile : liste) {
	    // Fields are separated by ';': field 0 is the name, field 1 the class and field 2 the
	    // text. "Name5;7a;@VNAME fehlt" looks up "Name" in 7a and stores "Name fehlt".
	    daten = zeile.split(";");
	    pb.setValue(c++);
	    Hilfsfunktionen.myDebug("pb=" + pb.getValue());
	    try {
		// Every "5" character is removed from the name before the lookup. The same cleaned name
		// replaces @VNAME in the text, and the remarks are stored as type 1. A line whose student
		// is not found in the class is skipped.
		int sid = getSIDFromNameKlasse(daten[0].replace("5", ""), daten[1]);
		if (sid != -1)
		    saveBemerkungenFromDetails(sid, daten[2].replace("@VNAME", daten[0].replace("5", "")), 1);
	    } catch (ArrayIndexOutOfBoundsException are) {
		Hilfsfunktionen.myDebug("Fehler in saveBemerkungenLUSD(): Name nicht in DB vorhanden: " + daten[0] + "\n" + are.getLocalizedMessage());
	    }
	}
    }

    /**
     * Deletes the remarks of this type for all students at once.
     */
    public void removeBemerkungenByType(int bemtyp) {
	Hilfsfunktionen.myDebug("INFO: lösche alle Bemerkungen vom Typ: " + bemtyp);
	try {
	    sql.execute("DELETE FROM bemerkung WHERE bemtyp=" + bemtyp);
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in removeBemerkungenByType(): " + ex.getLocalizedMessage());
	}
    }

    /**
     * Empties the five data tables, then resets the counters in SQLite's sqlite_sequence for
     * schueler, belegtfach and bemerkung, so the next AUTOINCREMENT id in each starts at 1.
     * emptyTable logs its own errors, so a failed delete does not stop the others.
     */
    public void leereDB() {
	emptyTable("schueler");
	emptyTable("klasse");
	emptyTable("belegtfach");
	emptyTable("gehtin");
	emptyTable("bemerkung");

	// Ids wieder auf Anfang setzen
	try {
	    // If a table has no counter row yet, the UPDATE matches nothing and no error occurs.
	    sqlAnfrage = "UPDATE sqlite_sequence SET seq=0 WHERE name='schueler'";
	    Hilfsfunktionen.myDebug("SQL: " + sqlAnfrage);
	    sql.executeUpdate(sqlAnfrage);

	    sqlAnfrage = "UPDATE sqlite_sequence SET seq=0 WHERE name='belegtfach'";
	    Hilfsfunktionen.myDebug("SQL: " + sqlAnfrage);
	    sql.executeUpdate(sqlAnfrage);

	    sqlAnfrage = "UPDATE sqlite_sequence SET seq=0 WHERE name='bemerkung'";
	    Hilfsfunktionen.myDebug("SQL: " + sqlAnfrage);
	    sql.executeUpdate(sqlAnfrage);
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in leereDB(): " + ex.getLocalizedMessage());
	}
    }

    /**
     * Calls getSchuelerDetails once per sid, keeping name order; each call runs two queries on the
     * shared Statement.
     */
    public ArrayList<Schueler> getAlleSchuelerAusKlasse(String klasse) {
	ArrayList<Integer> sids = this.getSIDsFromKlasse(klasse);
	ArrayList<Schueler> schuelerliste = new ArrayList<>();

	sids.forEach((id) -> schuelerliste.add(getSchuelerDetails(id)));

	return schuelerliste;
    }

    /**
     * Each entry has the form "subject###S1###count###mean###stddev". Grades "10", "12" and "14"
     * give mean 12.0, variance (4+0+4)/3 ≈ 2.667 and deviation ≈ 1.633. A subject with no numeric
     * grades in a group adds no entry for it.
     */
    public ArrayList<String> getStatsFaecherAlle() {
	// gibt die Statistik über ein Fach in allen Klassen wieder inkl Durchschnitt

	ArrayList<String> statFaecher = new ArrayList<>(); // Liste der Statistiken aller Fächer
	ArrayList<String> tempListe = new ArrayList<>(); // Temporäre Liste für die Fachnoten des jeweiligen Fachs

	ArrayList<String> faecherliste = getAlleFaecher();
	double dsnote = 0; // Durchschnittsnote

	for (String fach : faecherliste) {
	    // Fachnoten holen für S1 (alle Stufen außer E und Q)
	    tempListe = getAlleFachnoten('1', fach);
	    if (!tempListe.isEmpty()) {
		dsnote = berechneDSNote(tempListe);
		statFaecher.add(fach + "###S1###" + tempListe.size() + "###" + dsnote + "###" + berechneStandardabweichung(tempListe, dsnote));
	    }

	    // Fachnoten holen für S2 (Stufen E und Q)
	    tempListe = getAlleFachnoten('2', fach);
	    if (!tempListe.isEmpty()) {
		dsnote = berechneDSNote(tempListe);
		statFaecher.add(fach + "###S2###" + tempListe.size() + "###" + dsnote + "###" + berechneStandardabweichung(tempListe, dsnote));
	    }
	}
	return statFaecher;
    }

    private ArrayList<String> getAlleFaecher() {
	ArrayList<String> fachliste = new ArrayList<>();
	try {
	    sqlAnfrage = "SELECT DISTINCT bf.fname FROM belegtfach bf ORDER BY fname";
	    ResultSet rs = sql.executeQuery(sqlAnfrage);
	    while (rs.next()) {
		fachliste.add(rs.getString("fname"));
	    }
	    Hilfsfunktionen.myDebug("INFO getAlleFaecher: Anzahl Fächer gefunden: " + fachliste.size());
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAlleFaecher(): " + ex.getLocalizedMessage());
	}

	return fachliste;
    }

    /**
     * stufe '1' puts NOT before the level list, which selects every class outside E1 to Q4. Any
     * other character selects only E1 to Q4. Only grades that istZahl accepts are kept.
     */
    private ArrayList<String> getAlleFachnoten(char stufe, String fach) {

	ArrayList<String> fachnoten = new ArrayList<>();
	try {
	    String tempStufen = "";
	    // Stufe '1': alle Stufen außer E1-Q4, sonst nur E1-Q4
	    if (stufe == '1')
		tempStufen = " NOT ";
	    PreparedStatement s_insert = this.conn.prepareStatement(
		    "SELECT bf.fnote FROM belegtfach bf, klasse k, gehtin gi "
			    + "WHERE bf.sid=gi.sid AND gi.klname=k.klname AND  bf.fname=? AND "
			    + tempStufen + "(klstufe='E1' OR klstufe='E2' OR klstufe='Q1' OR klstufe='Q2' OR klstufe='Q3' OR klstufe='Q4')");
	    s_insert.setString(1, fach);

	    ResultSet rs = s_insert.executeQuery();
	    while (rs.next()) {
		if (Hilfsfunktionen.istZahl(rs.getString("fnote")))
		    fachnoten.add(rs.getString("fnote"));
	    }
	    Hilfsfunktionen.myDebug("INFO getAlleFachnoten: Anzahl Fachnoten gefunden: " + fachnoten.size());
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAlleFachnoten(): " + ex.getLocalizedMessage());
	}
	return fachnoten;
    }

    /**
     * Collects the numeric grades of one subject in classes whose klstufe equals stufe exactly.
     */
    private ArrayList<String> getAlleFachnoten(String stufe, String fach) {
	ArrayList<String> fachnoten = new ArrayList<>();
	try {
	    PreparedStatement s_insert = this.conn.prepareStatement(
		    "SELECT bf.fnote FROM belegtfach bf, klasse k, gehtin gi WHERE bf.sid=gi.sid AND gi.klname=k.klname AND  bf.fname=? AND k.klstufe=?");
	    s_insert.setString(1, fach);
	    s_insert.setString(2, stufe);
	    ResultSet rs = s_insert.executeQuery();
	    while (rs.next()) {
		if (Hilfsfunktionen.istZahl(rs.getString("fnote")))
		    fachnoten.add(rs.getString("fnote"));
	    }
	    Hilfsfunktionen.myDebug("INFO getAlleFachnoten nach Jgst: Anzahl Fachnoten gefunden: " + fachnoten.size());
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAlleFachnoten() nach Jgst: " + ex.getLocalizedMessage());
	}
	return fachnoten;
    }

    /**
     * sum * 1.0 forces floating division: grades 10, 12 and 13 give 35/3 ≈ 11.667. The callers
     * only pass non-empty lists; an empty one would make 0.0/0, which is NaN.
     */
    private double berechneDSNote(ArrayList<String> fachnoten) {
	int anz = 0;
	int sum = 0;

	for (String sFachnote : fachnoten) {
	    // nur Noten berechnen, die Zahlen sind
	    if (Hilfsfunktionen.istZahl(sFachnote)) {
		sum += Integer.parseInt(sFachnote);
		anz++;
	    }
	}
	return sum * 1.0 / anz;
    }

    /**
     * Divides by the count, not count-1, so this is the population variance; with mean 12 and
     * grades 10, 12 and 14 it is 8/3.
     */
    private double berechneVarianz(ArrayList<String> fachnoten, double m) {
	int anz = 0;
	double sum = 0;

	for (String sFachnote : fachnoten) {
	    // nur Noten berechnen, die Zahlen sind
	    if (Hilfsfunktionen.istZahl(sFachnote)) {
		sum += (Math.pow(Integer.parseInt(sFachnote) - m, 2));
		anz++;
	    }
	}
	return sum / anz;
    }

    private double berechneStandardabweichung(ArrayList<String> fachnoten, double m) {
	// Sigma^2 = var
	return Math.sqrt(berechneVarianz(fachnoten, m));
    }

    /**
     * Runs one grade query per subject and level pair. Entries read
     * "subject###level###count###mean###stddev", and pairs without numeric grades are left out.
     */
    public ArrayList<String> getStatsFaecherJgst() {
	ArrayList<String> statsFaecher = new ArrayList<>();
	ArrayList<String> faecher = getAlleFaecher();
	ArrayList<String> jgsten = getAlleJgst();

	ArrayList<String> tempListe = new ArrayList<>();
	double dsnote = 0;

	for (String fach : faecher) {
	    // Für jedes Fach für jeden Jahrgang durchschnittliche Note berechnen

	    for (String jgst : jgsten) {
		tempListe = getAlleFachnoten(jgst, fach);
		Hilfsfunktionen.myDebug("betrachte: jgst=" + jgst + " fach=" + fach);
		if (!tempListe.isEmpty()) // nur Stats, wenn auch Noten vorhanden sind
		{
		    dsnote = berechneDSNote(tempListe);
		    statsFaecher.add(fach + "###" + jgst + "###" + tempListe.size() + "###" + dsnote + "###" + berechneStandardabweichung(tempListe, dsnote));
		}
	    }
	}
	return statsFaecher;
    }

    /**
     * Same grid as getStatsFaecherJgst, but per class, and each entry also carries the teacher
     * name from getFachlehrer, which is "" when none is found.
     */
    public ArrayList<String> getStatsFaecherKlassen() {
	// Berechnet die Statistik nach Fach nach Klasse
	ArrayList<String> statsFaecher = new ArrayList<>();
	ArrayList<String> faecher = getAlleFaecher();
	ArrayList<String> klassen = getAlleKlassen();

	ArrayList<String> tempListe = new ArrayList<>();
	double dsnote = 0;

	for (String fach : faecher) {
	    // Für jedes Fach für jede Klasse durchschnittliche Note berechnen

	    for (String klasse : klassen) {
		String lehrer = getFachlehrer(klasse, fach);
		tempListe = getAlleFachnotenKlasse(klasse, fach);
		Hilfsfunktionen.myDebug("betrachte: klasse=" + klasse + " fach=" + fach);
		if (!tempListe.isEmpty()) // nur Stats, wenn auch Noten vorhanden sind
		{
		    dsnote = berechneDSNote(tempListe);
		    statsFaecher.add(fach + "###" + klasse + "###" + lehrer + "###" + tempListe.size() + "###"
			    + dsnote + "###" + berechneStandardabweichung(tempListe, dsnote));
		} else {
		    Hilfsfunktionen.myDebug("INFO: Keine Noten für das Fach " + fach + " in Klasse " + klasse + " Lehrer: " + lehrer);
		}
	    }
	}
	return statsFaecher;
    }

    /**
     * Collects the numeric grades of one subject among the students gehtin links to the given
     * class.
     */
    private ArrayList<String> getAlleFachnotenKlasse(String klasse, String fach) {
	ArrayList<String> fachnoten = new ArrayList<>();
	try {
	    PreparedStatement s_insert = this.conn.prepareStatement(
		    "SELECT bf.fnote FROM belegtfach bf, klasse k, gehtin gi WHERE bf.sid=gi.sid AND gi.klname=k.klname AND  bf.fname=? AND k.klname=?");
	    s_insert.setString(1, fach);
	    s_insert.setString(2, klasse);
	    try (ResultSet rs = s_insert.executeQuery()) {
		while (rs.next()) {
		    if (Hilfsfunktionen.istZahl(rs.getString("fnote")))
			fachnoten.add(rs.getString("fnote"));
		}
	    }
	    Hilfsfunktionen.myDebug("INFO getAlleFachnotenKlasse nach Klassen: Anzahl Fachnoten gefunden: " + fachnoten.size());
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in getAlleFachnotenKlasse() nach Klassen: " + ex.getLocalizedMessage());
	}
	return fachnoten;
    }

    /**
     * Returns the first teacher row the query gives. When several teachers teach one subject in a
     * class, only one of them is returned, and which one depends on row order.
     */
    private String getFachlehrer(String klasse, String fach) {
	String lehrer = "";
	try {
	    PreparedStatement s_insert = this.conn.prepareStatement(
		    "SELECT DISTINCT bf.flehrer FROM belegtfach bf, klasse k, gehtin gi WHERE bf.sid=gi.sid "
			    + "AND gi.klname=k.klname AND  bf.fname=? AND k.klname=? ");
	    s_insert.setString(1, fach);
	    s_insert.setString(2, klasse);

	    try (ResultSet rs = s_insert.executeQuery()) {
		if (rs.next()) {
		    lehrer = rs.getString("flehrer");
		}
	    }
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("INFO: Kein Fachlehrer vorhanden. Evtl. wird das Fach nicht in der Klasse unterrichtet.");
	}
	return lehrer;
    }

    /**
     * Input lines look like "part0###part1###class###av###sv"; part0 + ", " + part1 forms the
     * stored student name. A first pass looks up every sid, and a second pass batches one UPDATE
     * per student that was found. Only the second pass moves the progress bar.
     */
    public void saveAVSV_LUSD(ArrayList<String> liste, JProgressBar prog) {
	// Speichere AV und SV von LUSD importiert
	Hilfsfunktionen.myDebug("INFO speichere AV-SV in der Datenbank");
	int i = 0;
	prog.setMaximum(liste.size() - 1);
	prog.setValue(i);
	prog.setVisible(true);
	int id = -1;

	int il = 0;
	for (String zeile : liste) {
	    String[] split = zeile.split("###");
	    Hilfsfunktionen.myDebug("TEST füge Schüler ein: " + zeile + " (" + split.length + ")");
	    id = getSidFromNameAndClass(split[0] + ", " + split[1], split[2]);
	    // ID temporär an die Zeile anhängen
	    liste.set(il, zeile + "###" + id);
	    il++;
	}
	try {
	    PreparedStatement s_insert = this.getConn()
		    .prepareStatement("UPDATE schueler SET av=?, sv=? WHERE sid=?");

	    for (String zeile : liste) {
		prog.setValue(i++);
		String[] split = zeile.split("###");
		Hilfsfunktionen.myDebug("TEST füge Schüler ein: " + zeile + " (" + split.length + ")");
		// nur Schüler mit gefundener ID aktualisieren
		if (!"-1".equals(split[5])) {
		    s_insert.setString(1, split[3]);
		    s_insert.setString(2, split[4]);
		    s_insert.setInt(3, Integer.parseInt(split[5]));
		    s_insert.addBatch();
		}
	    }
	    // Autocommit goes off just before the batch runs, and switching it back on commits all
	    // av/sv updates together.
	    this.getConn().setAutoCommit(false);
	    s_insert.executeBatch();
	    this.getConn().setAutoCommit(true);
	} catch (SQLException ex) {
	    Hilfsfunktionen.myDebug("Fehler in saveAVSV_LUSD(): " + ex.getLocalizedMessage());
	    verwerfeTransaktion();
	}
	Hilfsfunktionen.myDebug("INFO speichere AV-SV in der Datenbank - ENDE");
    }
}
