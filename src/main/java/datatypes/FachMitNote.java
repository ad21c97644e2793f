/*
 * Keeps one subject's name, teacher and grade as unchangeable strings and passes them to the
 * project's debug helper on request.
 */
package datatypes;

import helper.Hilfsfunktionen;

/**
 *
 * Diese Klasse dient zur Ablage der Noten für ein Fach/einen Lehrer
 */
public final class FachMitNote {

    private final String fachName;
    private final String fachLehrer;
    private final String fachNote;

    public FachMitNote(String fachName, String fachLehrer, String fachNote) {
        this.fachName = fachName;
        this.fachLehrer = fachLehrer;
        this.fachNote = fachNote;
    }

    public String getFachName() {
        return fachName;
    }

    public String getFachLehrer() {
        return fachLehrer;
    }

    public String getFachNote() {
        return fachNote;
    }

    /**
     * Joins subject and teacher with a hyphen, so "Math" and "T1" give "Math-T1"; the grade is
     * left out, so entries differing only by grade share one signature.
     */
    public String getSignatur() {
        return fachName + "-" + fachLehrer;
    }
    
    public void showContents() {
        Hilfsfunktionen.myDebug("INFO Fach mit Note: " + fachName + " " + fachLehrer + " " + fachNote);
    }

}
