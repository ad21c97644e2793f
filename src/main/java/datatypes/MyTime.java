package datatypes;

/**
 * Eine Uhrzeit, wie sie die Tabelle klasse speichert ("HH:MM"), oder null, wenn keine gesetzt ist.
 */
public final class MyTime {

    private final String zeit;

    public MyTime(String zeit) {
        this.zeit = zeit;
    }

    @Override
    public String toString() {
        return zeit;
    }
}
