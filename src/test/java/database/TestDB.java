package database;

import config.PConfig;

import datatypes.Klasse;
import datatypes.MyTime;
import datatypes.Schueler;

import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

/**
 * Testhilfe: neue Datenbank im Arbeitsverzeichnis der Tests, Beispieldaten, Reflection.
 */
public final class TestDB {

    /**
     * neue Datenbank, wie GUI_Starter sie öffnet: angelegt und auf Version 2 gebracht
     */
    public static DB_Anfragen neu() throws Exception {
        Files.deleteIfExists(Path.of(PConfig.getSQLITE_DB_DIR(), "kolito3.db"));
        DB_Anfragen db = new DB_Anfragen();
        db.insertFehlendeDaten();
        return db;
    }

    /**
     * 5A (MUE) und 5B (SCH) in Stufe 5, E1A (KRA) in Stufe E1; Fächer M und D
     */
    public static DB_Anfragen mitDaten() throws Exception {
        DB_Anfragen db = neu();
        ArrayList<Klasse> klassen = new ArrayList<>(List.of(klasse("MUE", "5", "5A"), klasse("SCH", "5", "5B"), klasse("KRA", "E1", "E1A")));
        db.saveKlassen(klassen, new JProgressBar());
        ArrayList<Schueler> liste = new ArrayList<>();
        liste.add(schueler("Müller, Jörg", "5A", "M", "MUE", "2", "D", "SCH", "3"));
        liste.add(schueler("Adam, Eva", "5A", "M", "MUE", "4", "D", "SCH", "n.b."));
        liste.add(schueler("Schmidt, Anna", "5B", "M", "SCH", "3"));
        liste.add(schueler("Weber, Tom", "E1A", "M", "KRA", "1"));
        db.saveSchueler(liste, new JProgressBar());
        return db;
    }

    private static Klasse klasse(String lehrer, String stufe, String name) {
        return new Klasse(lehrer, stufe, name, null, null, null, new MyTime(null), new MyTime(null));
    }

    /**
     * Fehlzeiten: gesamt 10, davon 2 unentschuldigt; Klasse 8/1; Tage 3/0
     */
    private static Schueler schueler(String name, String klasse, String... faecher) {
        Schueler s = new Schueler();
        s.setName(name);
        s.setKlasse(klasse);
        s.setFzGesamt("10");
        s.setFzUnentschuldigt("2");
        s.setFzKlasse("8");
        s.setFzKlasseUnentschuldigt("1");
        s.setFzTage("3");
        s.setFzTageUnentschuldigt("0");
        for (int i = 0; i < faecher.length; i += 3) {
            s.addFach(faecher[i], faecher[i + 1], faecher[i + 2]);
        }
        return s;
    }

    /**
     * liest ein privates Feld eines Fensters
     */
    public static Object feld(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * schließt alle Fenster, die ein Test geöffnet hat
     */
    public static void schliesseFenster() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /**
     * wartet, bis ein Fenster dieses Typs angezeigt wird
     */
    public static <T extends Window> T warteAuf(Class<T> typ) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (typ.isInstance(w) && w.isShowing()) {
                    return typ.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(typ.getSimpleName() + " wurde nicht angezeigt");
    }
}
