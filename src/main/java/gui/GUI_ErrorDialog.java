/*
 * Shows an error message in a read-only, word-wrapped text area, inside a scroll pane with a
 * single OK button. The constructor builds and packs the components before setting the icon and
 * centering. Centering therefore uses the final size. OK and the window's close button both
 * dispose the dialog.
 */
package gui;

import config.PConfig;

import helper.Hilfsfunktionen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog, der eine Fehlermeldung anzeigt.
 */
@SuppressWarnings("serial")
public final class GUI_ErrorDialog extends javax.swing.JDialog {

    public GUI_ErrorDialog(Frame owner, boolean modal, String meldung, String titel) {
        super(owner, titel, modal);
        initComponents(meldung);
        initFrame();
    }

    private void initComponents(String meldung) {
        meldungstext = new JTextArea(meldung, 6, 40);
        meldungstext.setEditable(false);
        meldungstext.setLineWrap(true);
        meldungstext.setWrapStyleWord(true);
        // Moves the view to the top, so a long message opens at its first line rather than at its
        // end.
        meldungstext.setCaretPosition(0);

        ok = new JButton("OK");
        ok.setIcon(new javax.swing.ImageIcon(getClass().getResource("/ressources/dialog-ok-apply.png"))); // NOI18N
        ok.addActionListener(evt -> dispose());

        JPanel knoepfe = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        knoepfe.add(ok);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().add(new JScrollPane(meldungstext), BorderLayout.CENTER);
        getContentPane().add(knoepfe, BorderLayout.SOUTH);
        // Packed here, before initFrame centers the window, so it is centered at its real size.
        pack();
    }

    /**
     * Initialisiert den Frame: Icon und Zentrieren
     */
    private void initFrame() {
        setIconImage(new PConfig().getTaskbarIcon());
        Hilfsfunktionen.centerFrame(this);
    }

    private JTextArea meldungstext;
    /**
     * Tests look up this field by its name through reflection and click it, so it must keep that
     * name.
     */
    private JButton ok;
}
