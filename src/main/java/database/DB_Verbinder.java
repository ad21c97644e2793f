/*
 * Opens the program's SQLite database, the file kolito3.db in the directory that PConfig names,
 * and creates the directory and the tables the first time. db_open must succeed before getConn
 * returns anything but null. The connection it stores is shared with subclasses through the
 * protected field. When the file did not exist before connecting, legeTabellenAn runs the bundled
 * schema script over that same connection.
 */
package database;

import config.PConfig;

import helper.Hilfsfunktionen;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stellt die Verbindung zur SQLite-Datenbank her und legt eine neue Datenbank mit dem Schema an.
 */
public class DB_Verbinder {

    /**
     * Null until db_open succeeds, and set back to null when opening fails, so callers must check
     * the result of db_open.
     */
    protected Connection conn;

    /**
     * Öffnet die Datenbank im Datenbankverzeichnis; fehlen Verzeichnis oder Datei, werden sie
     * angelegt.
     */
    public boolean db_open() {
        File verzeichnis = new File(PConfig.getSQLITE_DB_DIR());
        File datei = new File(verzeichnis, "kolito3.db");
        // Checked before getConnection, because connecting to a missing SQLite file creates an
        // empty one. Checking afterwards would never see a new database, and the schema would be
        // skipped.
        boolean neu = !datei.exists();
        try {
            // mkdirs only runs when the directory is missing. If it cannot be created, the
            // IOException is caught below, which logs it and returns false.
            if (!verzeichnis.isDirectory() && !verzeichnis.mkdirs()) {
                throw new IOException("Verzeichnis " + verzeichnis + " konnte nicht angelegt werden");
            }
            Class.forName("org.sqlite.JDBC");
            conn = DriverManager.getConnection("jdbc:sqlite:" + datei.getPath());
            if (neu) {
                legeTabellenAn();
            }
            return true;
        } catch (ClassNotFoundException | IOException | SQLException ex) {
            Hilfsfunktionen.myDebug("Fehler: Datenbank konnte nicht geöffnet werden: " + ex.getLocalizedMessage());
            conn = null;
            return false;
        }
    }

    private void legeTabellenAn() throws IOException, SQLException {
        String schema;
        try (InputStream in = DB_Verbinder.class.getResourceAsStream("/database/schema.sql")) {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Statement stm = conn.createStatement()) {
            // Removes lines that start with "--" and cuts the script at every ";". The schema may
            // therefore use ";" only to end statements. Blank pieces, such as the text after the
            // last ";", are skipped.
            for (String anweisung : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                if (!anweisung.isBlank()) {
                    stm.execute(anweisung);
                }
            }
        }
    }

    public Connection getConn() {
        return conn;
    }
}
