/*
 * Tests the string and file helpers in Hilfsfunktionen and the fixed defaults that PConfig
 * reports.
 */
package helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import config.PConfig;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class HilfsfunktionenTest {

    @Test
    void istZahlNurFuerGanzeZahlen() {
        assertTrue(Hilfsfunktionen.istZahl("2"));
        assertTrue(Hilfsfunktionen.istZahl("-15"));
        // Trailing signs, dots and decimals are all rejected, as are null and the empty string;
        // each input is the failure message.
        for (String keineZahl : new String[]{null, "", "2-", "n.b.", "2.5"}) {
            assertFalse(Hilfsfunktionen.istZahl(keineZahl), keineZahl);
        }
    }

    @Test
    void trenneStringBehaeltLeereFelder() {
        // Unlike String.split, trailing empty fields are kept, so "a;;b;;" yields five parts.
        assertArrayEquals(new String[]{"a", "", "b", "", ""}, Hilfsfunktionen.trenneString("a;;b;;", ";"));
        // der Trenner gilt wörtlich, nicht als regulärer Ausdruck
        assertArrayEquals(new String[]{"a", "b|c"}, Hilfsfunktionen.trenneString("a.b|c", "."));
    }

    @Test
    void leseDateiImGewaehltenZeichensatz() throws Exception {
        Path datei = Files.createTempFile("zeichensatz", ".csv");
        // Umlauts and ß are encoded differently in windows-1252 and UTF-8, so reading with any
        // other charset would fail this comparison.
        Files.write(datei, List.of("Müller;Jörg", "Weiß"), Charset.forName("windows-1252"));
        assertEquals(List.of("Müller;Jörg", "Weiß"), Hilfsfunktionen.leseDatei(datei.toString(), "windows-1252"));
    }

    @Test
    void programmeinstellungen() {
        // The expected path is the working directory plus "datenbank" and a trailing separator.
        assertEquals(new File("").getAbsolutePath() + File.separator + "datenbank" + File.separator, PConfig.getSQLITE_DB_DIR());
        assertNotNull(new PConfig().getTaskbarIcon());
        // Index 4 and index -1 both give "---", the same value as index 5 in the expected list.
        assertEquals(List.of("LEIST", "FEHL", "EMPF", "PKV", "---", "---"),
                List.of(PConfig.getStandardBemerkungKurz(0), PConfig.getStandardBemerkungKurz(1), PConfig.getStandardBemerkungKurz(2),
                        PConfig.getStandardBemerkungKurz(3), PConfig.getStandardBemerkungKurz(4), PConfig.getStandardBemerkungKurz(-1)));
        assertEquals("Die Leistungen im Fach XXX sind YYY.", PConfig.getStandardBemerkung(0));
        assertEquals("Per Konferenzbeschluss versetzt.", PConfig.getStandardBemerkung(3));
        // Long remarks give "---" at index 4, just as the short forms do.
        assertEquals("---", PConfig.getStandardBemerkung(4));
    }
}
