package config;

import helper.Hilfsfunktionen;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Diese Klasse dient zur Ablage von Projektkonfigurations-Werten. Deren Werte
 * oftmals vom Compilat abhängige Variablen sind.
 */
public final class PConfig {

    // =========================================================================
    // ==== statische Basisdaten des Projektes
    // =========================================================================
    public static boolean debug = false;
    /**
     * Both flags are public and static, so any class can change them directly or through the
     * setters; the value read is whatever was set last.
     */
    public static boolean dev = false;

    // l. Updater
    public static final String UPDATER_VERSIONURL = "https://www.vendor.example/versionen/versionen.txt";
    public static final String UPDATER_AUTOUPDATEURL = "https://www.vendor.example/autoupdates/";
    public static final String UPDATER_BASEURL = "https://www.vendor.example";
    public static final String MAINVERSION = "3";
    public static final String VERSION = "3.5.2-0";
    public static final String COPYRIGHT = "© Beispielsoft, seit 2010, Version 3.5.2-0";
    public static final String HOMEPAGE = "www.vendor.example";
    public static final String DATEIBEMERKUNGEN = "Bemerkungen.csv";     // für die Bemerkungsdateien
    public static final String DATEICHARSET = "charset.txt";     // für die Zeichensatz-Datei
    public static final String LIZENZDATEI = "Lizenz_KoLiTo3.txt";
    public static final String PROGNAME = "KoLiTo3";

    // l. Updater
    public static final String UPDATER_PRODNAME = "kolito3";
    public static final String UPDATER_PRODNAMEINFO = "";    // keine Zusatzinfo, wenn es sich um die "normale" Version handelt

    /**
     * DB: Versionsnummer der Datenbank
     */
    public static final int DBVERSION = 2;

    // =========================================================================
    // ==== Methoden damit man sich nur gegen die minimal erforderlichen Eigenschaften abstimmen muss
    // =========================================================================
    public static boolean getDev() {
        return dev;
    }

    // =========================================================================
    // ==== Methoden
    // =========================================================================
    public static void setDev(boolean value) {
        dev = value;
    }

    public static boolean getDebug() {
        return debug;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static int getDBVERSION() {
        return DBVERSION;
    }

    //--Datenbankverzeichnis
    public static final String SQLITE_DB_DIR = "datenbank" + System.getProperty("file.separator");

    public static String getSQLITE_DB_DIR() {
        // This calls getVerzeichnis() again on every use, so the result follows the working
        // directory (or, on macOS, the library path) at call time. SQLITE_DB_DIR already ends in
        // the separator, e.g. base + "datenbank/".
        return getVerzeichnis() + SQLITE_DB_DIR;
    }

    public static String getUPDATER_PRODNAME() {
        return UPDATER_PRODNAME;
    }

    /**
     * Updater: Kennung der Produktvariante, an der der Updater erkennt, um welche Version es sich handelt.
     */
    public static String getUPDATER_PRODNAMEINFO() {
        return UPDATER_PRODNAMEINFO;
    }

    public static String getLIZENZDATEI() {
        // Built from PROGNAME, giving "Lizenz_KoLiTo3.txt", the same as LIZENZDATEI. Renaming
        // PROGNAME changes this result but not the constant.
        return "Lizenz_" + PROGNAME + ".txt";
    }

    /**
     * Liefert einen Eintrag aus den standardisierten Bemerkungen zurück (Kurztext)
     */
    public static String getStandardBemerkungKurz(int value) {
        String ergebnis = "";
        // Codes 0 to 3 map to short labels paired with the texts of getStandardBemerkung. Any
        // other value, including negatives, yields "---".
        switch (value) {

            case 0:
                ergebnis = "LEIST";
                break;

            case 1:
                ergebnis = "FEHL";
                break;

            case 2:
                ergebnis = "EMPF";
                break;

            case 3:
                ergebnis = "PKV";
                break;

            default:
                ergebnis = "---";
                break;

        }

        return ergebnis;
    }

    /**
     * Liefert einen Eintrag aus den standardisierten Bemerkungen zurück
     */
    public static String getStandardBemerkung(int value) {
        String ergebnis = "";
        // Codes 0 to 3 pair with the short labels of getStandardBemerkungKurz. Any other code
        // yields "---".
        switch (value) {

            case 0:
                // XXX and YYY are returned as they stand; nothing in this method replaces them.
                ergebnis = "Die Leistungen im Fach XXX sind YYY.";
                break;

            case 1:
                ergebnis = "Die Schülerin/Der Schüler hat in diesem Schuljahr häufig unentschuldigt gefehlt.";
                break;

            case 2:
                ergebnis = "Der Wechsel auf die XXX wird empfohlen.";
                break;

            case 3:
                ergebnis = "Per Konferenzbeschluss versetzt.";
                break;

            default:
                ergebnis = "---";
                break;

        }

        return ergebnis;
    }

    public static String getCOPYRIGHT() {
        return COPYRIGHT;
    }

    public static String getVERSION() {
        return VERSION;
    }

    public static String getMAINVERSION() {
        return MAINVERSION;
    }

    public static String getHOMEPAGE() {
        return HOMEPAGE;
    }

    // =========================================================================
    // ==== quasi statische Klassen-Eigenschaften
    // =========================================================================
    private String version;

    /**
     * Default-Konstruktor
     */
    public PConfig() {
        // Starts empty rather than null, so getVersion returns null only after setVersion(null).
        this.version = "";
    }

    /**
     * Gibt die Version zurück
     */
    public String getVersion() {
        return this.version;
    }

    /**
     * Setzt die Version
     */
    public void setVersion(String ver) {
        this.version = ver;
    }

    /**
     * Ermittelt das Verzeichnis, in dem das Programm installiert wurde. Das ist das Hauptverzeichnis, welches i. A. lib, config, etc. enthält. Spezialfall:
     * MacOS; hier muss entsprechend anders ermittelt werden, sonst gibt es nur das MacOS-Verzeichnis...
     */
    public static String getVerzeichnis() {
        Hilfsfunktionen.myDebug("INFO Basisverzeichnis: " + new File("").getAbsolutePath() + System.getProperty("file.separator"));

        // new File("").getAbsolutePath() is the current working directory, so outside macOS the
        // result depends on where the program was started. The result always ends with the
        // platform separator, so callers append names directly.
        String verzeichnis = new File("").getAbsolutePath() + System.getProperty("file.separator"); // wird (bei den meisten Systemen) passen...

        if (isMac()) {
            Hilfsfunktionen.myDebug("INFO sind auf MacOS " + System.getProperty("sun.boot.library.path"));
            
            // A library path containing "jdk" is taken as a run from the IDE with a plain JDK, and
            // the working directory is used then.
            if (System.getProperty("sun.boot.library.path").contains("jdk")) {
                System.out.println("Sind in Netbeans...");
                verzeichnis = new File("").getAbsolutePath() + System.getProperty("file.separator");
            } else {
                System.out.println("Sind produktiv...");
                // In the app bundle the library path lies inside KoLiTo3.app, and cutting that
                // part off leaves the folder holding the bundle. If the path does not contain
                // exactly this text, it is kept unchanged and a separator is appended.
                verzeichnis = System.getProperty("sun.boot.library.path").replace("KoLiTo3.app/Contents/runtime/Contents/Home/lib", "") + System.getProperty("file.separator");
            }
        }

        Hilfsfunktionen.myDebug("INFO getVerzeichnis()=" + verzeichnis);
        return verzeichnis;
    }

    /**
     * Liefert das Icon für die Darstellung in der Startleiste
     */
    public Image getTaskbarIcon() {
        try {
            // Only an IOException is turned into null, so the caller then gets no icon.
            return ImageIO.read(getClass().getResource("/icons/kolito3_launcher.png"));
        } catch (IOException e) {
            Hilfsfunktionen.myDebug("Fehler in getTaskbarIcon(): " + e.getLocalizedMessage());
            return null;
        }
    }

    public static String getConfigPath() {
        // Uses the same base as getVerzeichnis(), e.g. base + "config/". The trailing separator
        // lets callers append a file name.
        return getVerzeichnis() + "config" + System.getProperty("file.separator");
    }

    /**
     * Prüft, ob ein Mac verwendet wird
     */
    public static boolean isMac() {
        // Matches any os.name containing "mac" in any case, e.g. "Mac OS X".
        String osName = System.getProperty("os.name").toLowerCase();
        return osName.contains("mac");
    }

}
