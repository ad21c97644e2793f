package helper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Liest die erste Tabelle einer .xlsx-Datei so ein, wie sie als ";"-getrennte CSV-Datei aussähe.
 */
public final class XLSXReader {

    private XLSXReader() {
    }

    /**
     * Liefert je Zeile der ersten Tabelle einen String mit dem angezeigten Text der Zellen, getrennt
     * durch ";". Jede Zeile hat so viele Felder wie die Kopfzeile, leere Zellen sind leere Felder.
     */
    public static ArrayList<String> readXLSX2CSV(String pfad) {
        ArrayList<String> zeilen = new ArrayList<>();
        DataFormatter formatierer = new DataFormatter();
        try (Workbook mappe = WorkbookFactory.create(new File(pfad), null, true)) {
            Sheet tabelle = mappe.getSheetAt(0);
            Row kopf = tabelle.getRow(tabelle.getFirstRowNum());
            int spalten = (kopf == null) ? 0 : kopf.getLastCellNum();
            for (int r = tabelle.getFirstRowNum(); r <= tabelle.getLastRowNum(); r++) {
                Row zeile = tabelle.getRow(r);
                StringBuilder csv = new StringBuilder();
                for (int c = 0; c < spalten; c++) {
                    if (c > 0) {
                        csv.append(';');
                    }
                    if (zeile != null) {
                        csv.append(formatierer.formatCellValue(zeile.getCell(c)));
                    }
                }
                zeilen.add(csv.toString());
            }
        } catch (IOException ex) {
            Hilfsfunktionen.myDebug("Fehler in readXLSX2CSV(): " + ex.getLocalizedMessage());
        }
        return zeilen;
    }
}
