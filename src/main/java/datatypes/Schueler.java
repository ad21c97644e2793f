/*
 * A mutable record of one student, filled field by field through setters. It is read back through
 * the matching getters. Absences, AV and SV are kept as text, for example "10" for total absences.
 * Subjects accumulate in a list in the order addFach is called.
 */
package datatypes;

import java.util.ArrayList;

/**
 * Ein Schüler mit Fehlzeiten, Klasse, AV/SV und den belegten Fächern samt Noten.
 */
public final class Schueler {

    /**
     * Stays 0 until setSID is called. A newly built student carries no database id until one is
     * assigned.
     */
    private int sid;
    private String name;
    private String fzGesamt;
    private String fzUnentschuldigt;
    private String fzKlasse;
    private String fzKlasseUnentschuldigt;
    private String fzTage;
    private String fzTageUnentschuldigt;
    private String stufe;
    private String klasse;
    private String klassenlehrer;
    private String av;
    private String sv;
    /**
     * Created once per student and never replaced. Every addFach appends to this same list.
     */
    private final ArrayList<FachMitNote> faecher = new ArrayList<>();

    /**
     * Appends without checking for an existing subject. Calling it twice with the same subject
     * gives two entries.
     */
    public void addFach(String fach, String lehrer, String note) {
        faecher.add(new FachMitNote(fach, lehrer, note));
    }

    /**
     * Returns the list itself, not a copy. Whatever a caller adds or removes changes this
     * student's subjects.
     */
    public ArrayList<FachMitNote> getFaecher() {
        return faecher;
    }

    public int getSID() {
        return sid;
    }

    public void setSID(int sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFzGesamt() {
        return fzGesamt;
    }

    public void setFzGesamt(String fzGesamt) {
        this.fzGesamt = fzGesamt;
    }

    public String getFzUnentschuldigt() {
        return fzUnentschuldigt;
    }

    public void setFzUnentschuldigt(String fzUnentschuldigt) {
        this.fzUnentschuldigt = fzUnentschuldigt;
    }

    public String getFzKlasse() {
        return fzKlasse;
    }

    public void setFzKlasse(String fzKlasse) {
        this.fzKlasse = fzKlasse;
    }

    public String getFzKlasseUnentschuldigt() {
        return fzKlasseUnentschuldigt;
    }

    public void setFzKlasseUnentschuldigt(String fzKlasseUnentschuldigt) {
        this.fzKlasseUnentschuldigt = fzKlasseUnentschuldigt;
    }

    public String getFzTage() {
        return fzTage;
    }

    public void setFzTage(String fzTage) {
        this.fzTage = fzTage;
    }

    public String getFzTageUnentschuldigt() {
        return fzTageUnentschuldigt;
    }

    public void setFzTageUnentschuldigt(String fzTageUnentschuldigt) {
        this.fzTageUnentschuldigt = fzTageUnentschuldigt;
    }

    public String getStufe() {
        return stufe;
    }

    public void setStufe(String stufe) {
        this.stufe = stufe;
    }

    public String getKlasse() {
        return klasse;
    }

    public void setKlasse(String klasse) {
        this.klasse = klasse;
    }

    public String getKlassenlehrer() {
        return klassenlehrer;
    }

    public void setKlassenlehrer(String klassenlehrer) {
        this.klassenlehrer = klassenlehrer;
    }

    public String getAv() {
        return av;
    }

    public void setAv(String av) {
        this.av = av;
    }

    public String getSv() {
        return sv;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }
}
