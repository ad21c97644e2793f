/*
 * Holds one class's conference data, fixed at construction: teacher, level, class name,
 * minute-taker, date, attendance text, and start and end times. Each getter returns its field.
 */
package datatypes;

/**
 * Eine Klasse mit ihren Konferenzdaten.
 */
public final class Klasse {

    private final String klLehrername;
    private final String klStufe;
    private final String klName;
    private final String klProtokollant;
    private final String klDatum;
    private final String anw;
    private final MyTime beginn;
    private final MyTime ende;

    /**
     * The argument order is teacher, level, class name. For example, new Klasse("MUE", "5", "5A",
     * ...) is class 5A in level 5, led by MUE. Callers may pass null for the trailing values.
     */
    public Klasse(String klLehrername, String klStufe, String klName, String klProtokollant, String klDatum, String anw, MyTime beginn, MyTime ende) {
        this.klLehrername = klLehrername;
        this.klStufe = klStufe;
        this.klName = klName;
        this.klProtokollant = klProtokollant;
        this.klDatum = klDatum;
        this.anw = anw;
        this.beginn = beginn;
        this.ende = ende;
    }

    public String getKlLehrername() {
        return klLehrername;
    }

    public String getKlStufe() {
        return klStufe;
    }

    public String getKlName() {
        return klName;
    }

    public String getKlProtokollant() {
        return klProtokollant;
    }

    public String getKlDatum() {
        return klDatum;
    }

    public String getAnw() {
        return anw;
    }

    public MyTime getBeginn() {
        return beginn;
    }

    public MyTime getEnde() {
        return ende;
    }
}
