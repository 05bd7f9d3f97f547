// Stand-in for the IDE's DiffManager: records a diff request and shows its two sides side by side.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.project.Project;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Every request shown is kept in {@link #SHOWN} and printed (title, each side's title and size);
 * with a display, the two sides open as two text areas in one window. The request is told when
 * it is assigned to the window and when the window closes (at once when there is no display).
 */
public class DiffManager {
    public static final List<DiffRequest> SHOWN = new CopyOnWriteArrayList<>();
    private static final DiffManager INSTANCE = new DiffManager();

    public static DiffManager getInstance() {
        return INSTANCE;
    }

    public void showDiff(Project project, DiffRequest request) {
        SHOWN.add(request);
        System.out.println("[ide] diff: " + request.getTitle());
        request.onAssigned(true);
        // Unlike the IDE, which shows any request, other requests get no window and are told
        // closed at once.
        if (!(request instanceof SimpleDiffRequest simple)) {
            request.onAssigned(false);
            return;
        }
        for (int i = 0; i < simple.getContents().size(); i++) {
            System.out.println("[ide]   " + simple.getContentTitles().get(i) + ": "
                    + simple.getContents().get(i).getText().lines().count() + " lines");
        }
        if (GraphicsEnvironment.isHeadless()) {
            request.onAssigned(false);
            return;
        }
        SwingUtilities.invokeLater(() -> {
            JPanel sides = new JPanel(new GridLayout(1, 2));
            for (int i = 0; i < simple.getContents().size(); i++) {
                DiffContent content = simple.getContents().get(i);
                JTextArea area = new JTextArea(content.getText());
                area.setEditable(false);
                JScrollPane scroll = new JScrollPane(area);
                scroll.setBorder(BorderFactory.createTitledBorder(simple.getContentTitles().get(i)));
                sides.add(scroll);
            }
            JFrame frame = new JFrame(request.getTitle());
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    request.onAssigned(false);
                }
            });
            frame.add(sides);
            frame.setSize(1000, 600);
            frame.setLocationByPlatform(true);
            frame.setVisible(true);
        });
    }
}
