// Stand-in for the IDE's Messages: shows message, yes/no and input dialogs as Swing option panes.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import java.awt.GraphicsEnvironment;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Every dialog is an option pane. For tests, {@link #setTestAnswers(Object...)} turns the panes
 * off: each dialog is then only recorded (see {@link #getShownMessages()}), a yes/no or ok/cancel
 * dialog takes the next Integer answer and an input dialog the next String answer from the queue
 * (an empty queue answers No/Cancel, or null for an input). Without a screen the same happens with
 * an empty queue.
 */
public class Messages {

    public static final int YES = 0;
    public static final int OK = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;

    private static Deque<Object> testAnswers;
    private static final List<String> shownMessages = Collections.synchronizedList(new ArrayList<>());

    /** Test hook: answer the following dialogs from this queue instead of showing them. */
    public static synchronized void setTestAnswers(Object... answers) {
        testAnswers = new ArrayDeque<>(List.of(answers));
    }

    /** Test hook: show real dialogs again and forget the recorded messages. */
    public static synchronized void resetTestAnswers() {
        testAnswers = null;
        shownMessages.clear();
    }

    /** Test hook: every dialog asked for so far, as "title: message". */
    public static List<String> getShownMessages() {
        return shownMessages;
    }

    public static Icon getQuestionIcon() {
        return UIManager.getIcon("OptionPane.questionIcon");
    }

    public static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }

    public static void showErrorDialog(String message, String title) {
        showMessage(message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void showWarningDialog(String message, String title) {
        showMessage(message, title, JOptionPane.WARNING_MESSAGE);
    }

    public static void showInfoMessage(String message, String title) {
        showMessage(message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static int showYesNoDialog(String message, String title, Icon icon) {
        if (record(message, title)) {
            return nextAnswer(Integer.class, NO);
        }
        int answer = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, icon);
        return answer == JOptionPane.YES_OPTION ? YES : NO;
    }

    public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
        // The project is ignored; the IDE uses it to choose the dialog's parent window.
        return showYesNoDialog(message, title, icon);
    }

    /** Answers {@link #OK} for the first button and {@link #CANCEL} otherwise. */
    public static int showOkCancelDialog(String message, String title, String okText, String cancelText, Icon icon) {
        if (record(message, title)) {
            return nextAnswer(Integer.class, CANCEL);
        }
        Object[] options = {okText, cancelText};
        int answer = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, icon, options, options[0]);
        return answer == 0 ? OK : CANCEL;
    }

    public static String showInputDialog(String message, String title, Icon icon) {
        return showInputDialog((Project) null, message, title, icon, null, null);
    }

    public static String showInputDialog(Project project, String message, String title, Icon icon,
                                         String initialValue, InputValidator validator) {
        return showInputDialog(project, message, title, icon, initialValue, validator, null);
    }

    /**
     * Asks until the text passes the validator's checkInput and canClose (canClose does the
     * caller's work, as on the IDE's OK button) or the dialog is cancelled (null).
     */
    public static String showInputDialog(Project project, String message, String title, Icon icon,
                                         String initialValue, InputValidator validator, TextRange selection) {
        while (true) {
            String answer;
            if (record(message, title)) {
                answer = nextAnswer(String.class, null);
            } else {
                // The selection range is not applied; the IDE selects that part of the initial
                // text.
                Object value = JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE,
                        icon, null, initialValue);
                answer = value == null ? null : value.toString();
            }
            if (answer == null || validator == null) {
                return answer;
            }
            if (validator.checkInput(answer) && validator.canClose(answer)) {
                return answer;
            }
        }
    }

    private static void showMessage(String message, String title, int type) {
        if (record(message, title)) {
            return;
        }
        JOptionPane.showMessageDialog(null, message, title, type);
    }

    /** Records the dialog; true when it must be answered without a pane. */
    private static synchronized boolean record(String message, String title) {
        shownMessages.add(title + ": " + message);
        if (testAnswers == null && !GraphicsEnvironment.isHeadless()) {
            return false;
        }
        System.out.println("[ide] dialog " + title + ": " + message);
        return true;
    }

    private static synchronized <T> T nextAnswer(Class<T> type, T fallback) {
        if (testAnswers != null && !testAnswers.isEmpty() && type.isInstance(testAnswers.peek())) {
            return type.cast(testAnswers.poll());
        }
        return fallback;
    }
}
