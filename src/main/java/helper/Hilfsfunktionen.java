package helper;

import config.PConfig;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Allgemeine Hilfsfunktionen, die von allen Teilen des Programmes verwendet werden.
 */
public final class Hilfsfunktionen {

    private Hilfsfunktionen() {
    }

    /**
     * Gibt den Text nur im Debug-Modus (PConfig.getDebug()) auf der Konsole aus.
     */
    public static void myDebug(String text) {
        if (PConfig.getDebug()) {
            System.out.println(text);
        }
    }

    /**
     * Zentriert einen Frame oder Dialog auf dem Bildschirm.
     */
    public static void centerFrame(Window fenster) {
        fenster.setLocationRelativeTo(null);
    }

    /**
     * Trennt den Text an jedem Vorkommen des Trenners. Leere Felder bleiben erhalten, auch am Ende,
     * damit die Spaltenindizes der Kopfzeile auf jede Zeile passen.
     */
    public static String[] trenneString(String text, String trenner) {
        return text.split(Pattern.quote(trenner), -1);
    }

    /**
     * Liest die Zeilen einer Datei im angegebenen Zeichensatz. Nicht darstellbare Zeichen werden
     * ersetzt, damit ein falsch gewählter Zeichensatz in der Ausgabe sichtbar wird.
     */
    public static ArrayList<String> leseDatei(String pfad, String zeichensatz) {
        ArrayList<String> zeilen = new ArrayList<>();
        try (BufferedReader leser = new BufferedReader(new InputStreamReader(new FileInputStream(pfad), zeichensatz))) {
            String zeile;
            while ((zeile = leser.readLine()) != null) {
                zeilen.add(zeile);
            }
        } catch (IOException ex) {
            myDebug("Fehler in leseDatei(): " + ex.getLocalizedMessage());
        }
        return zeilen;
    }

    /**
     * Prüft, ob der Text eine ganze Zahl ist, die Integer.parseInt annimmt.
     */
    public static boolean istZahl(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
