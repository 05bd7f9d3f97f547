/*
 * Shows the style-check outcome for one task as a vertical stack of Swing labels inside a scroll
 * pane. The constructor builds fixed status labels, registers the panel with the repaint service
 * and renders once. notifyStyleCheckStarted shows a loading image. notifyStyleCheckCompleted
 * stores the result and rebuilds the content into one of four states: no result, passed,
 * compilation failed, or a per-file list of errors. The error labels are added hidden and queued,
 * then a Swing timer reveals them one by one. notifyTaskChanged drops the stored result and
 * pending labels and renders the no-result state again.
 */
package com.homework.plugin.panel;

import com.homework.plugin.client.dto.TaskRunResult;
import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.LocalizationService;
import com.homework.plugin.service.PluginServiceProvider;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.service.lang.StyleCheckService;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.homework.plugin.ui.PluginColorUtil;
import com.homework.plugin.ui.PluginImageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.util.IconUtil;
import com.intellij.util.ResourceUtil;
import com.intellij.util.ui.JBUI;
import com.puppycrawl.tools.checkstyle.api.AuditEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class SwingStyleCheckPanel extends JPanel implements ConditionPanel, Scrollable {

    private final TaskFilesService taskFilesService;
    private final Logger LOG;

    /**
     * Shown only between notifyStyleCheckStarted and notifyStyleCheckCompleted; createContent
     * re-adds it hidden on every rebuild.
     */
    private final JLabel loadingGif;
    private final JLabel validationFailedLabel;
    private final JLabel compilationFailedLabel;
    private final JLabel noStyleCheckResultLabel;
    private final JLabel okLabel;
    private Task task;
    /**
     * Holds the hidden file-name and error labels in display order; createContent fills it and the
     * timer in animateQueue drains it.
     */
    private final Queue<JLabel> animationQueue;
    private Timer animationTimer;

    /**
     * The latest result; null means no check has finished for the current task, which selects the
     * no-result view.
     */
    private StyleCheckService.StyleCheckResult styleCheckResult;

    public SwingStyleCheckPanel(Task task) {
        // Services come from the IntelliJ application container, so the panel must be built while
        // the application is running.
        this.taskFilesService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class);
        this.LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();


        this.loadingGif = new JLabel();
        this.validationFailedLabel = createStyleCheckErrorsLabel();
        this.compilationFailedLabel = createCompilationFailedLabel();
        this.noStyleCheckResultLabel = createNoStyleCheckResultLabel();
        this.okLabel = createOkLabel();
        this.animationQueue = new ConcurrentLinkedQueue<>();
        this.styleCheckResult = null;

        UIRepaintService repaintService = ApplicationManager.getApplication().getService(UIRepaintService.class);
        // Registration happens before the first render, so the repaint service already holds the
        // panel when createContent runs.
        repaintService.registerStyleCheckPanel(this);

        this.task = task;

        createContent();
    }

    private void createContent() {
        // With no task nothing is added, not even the layout, so the panel stays empty until a
        // task arrives.
        if (task == null) {
            return;
        }

        try {
            setLayout(new VerticalFlowLayout(0, 0));
            setBackground(PluginColorUtil.CONDITION_BG);


            // The title may contain the escaped form "&lt;", which is turned back into "<" before
            // it is shown.
            JLabel title = new JLabel(task.getTitle().replaceAll("&lt;", "<"));
            title.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 15f));
            title.setBorder(JBUI.Borders.empty(4, 8));
            title.setForeground(PluginColorUtil.CONDITION_FONT_1);
            add(title);
            add(validationFailedLabel);
            add(compilationFailedLabel);
            add(okLabel);

            // The loading image is read from the classpath resource /icons/loading.gif and rebuilt
            // on every call, because clearContent removes it with all other children.
            Image image = Toolkit.getDefaultToolkit().createImage(
                    ResourceUtil.getResource(this.getClass().getClassLoader(), "/icons", "loading.gif")
            );
            loadingGif.setIcon(new ImageIcon(image));
            loadingGif.setHorizontalAlignment(JLabel.CENTER);
            add(loadingGif);
            loadingGif.setVisible(false);

            add(noStyleCheckResultLabel);
            setBorder(JBUI.Borders.emptyBottom(8));

            // The no-result label is already in the panel here; this only makes it visible.
            if (styleCheckResult == null) {
                showNoStyleCheckResult();
                return;
            }


            // An empty error list counts as a pass and is checked before the compilation test, so
            // a passed check never shows the failure banner.
            if (styleCheckResult.getErrors().isEmpty()) {
                okLabel.setVisible(true);
                okLabel.repaint();
                return;
            }

            // A single event whose violation key is "general.exception" marks the whole run as a
            // compilation failure, and no individual errors are listed in that case.
            boolean isCompilationFailed = styleCheckResult.getErrors()
                    .stream()
                    .anyMatch(event -> event.getViolation().getKey().equals("general.exception"));

            if (isCompilationFailed) {
                compilationFailedLabel.setVisible(true);
                compilationFailedLabel.repaint();
                return;
            }

            hideNoStyleCheckResult();

            validationFailedLabel.setVisible(true);
            validationFailedLabel.repaint();

            // Every error's file name is assumed to start with the task root and one separator.
            // Example: root "/tmp/task" has 9 characters, so the offset is 10 and
            // "/tmp/task/src/Main.java" is shown as "src/Main.java".
            int filePathOffset = taskFilesService.getTaskFilesRootPath(task).toString().length() + 1;
            JLabel styleCheckTitle = new JLabel();
            LocalizationService localizer = ApplicationManager.getApplication().getService(LocalizationService.class);
            styleCheckTitle.setText(wrapWithHtml(localizer.getString("style.check.result") + ":"));
            styleCheckTitle.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 13f));
            styleCheckTitle.setBorder(JBUI.Borders.empty(4, 8));
            styleCheckTitle.setForeground(PluginColorUtil.CONDITION_FONT_1);
            add(styleCheckTitle);

            List<AuditEvent> errors = styleCheckResult.getErrors();

            // groupingBy gives no fixed order of files, but each file's list keeps the errors in
            // their original order.
            Map<String, List<AuditEvent>> groupedByFileName = errors.stream()
                    .collect(Collectors.groupingBy(AuditEvent::getFileName));
            for (Map.Entry<String, List<AuditEvent>> entry : groupedByFileName.entrySet()) {
                String fileName = entry.getKey().substring(filePathOffset);
                JLabel fileNameLabel = new JLabel();
                String fileText = localizer.getString("file");
                fileNameLabel.setText(wrapWithHtml(fileText + " " + fileName + " : "));
                fileNameLabel.setFont(JBUI.Fonts.label().deriveFont(Font.ITALIC, 13f));
                fileNameLabel.setBorder(JBUI.Borders.empty(8, 8, 4, 8));
                fileNameLabel.setForeground(PluginColorUtil.CONDITION_FONT_2);
                // Created hidden and queued, so the timer reveals the heading before the errors of
                // its file.
                fileNameLabel.setVisible(false);
                add(fileNameLabel);
                animationQueue.add(fileNameLabel);

                List<AuditEvent> fileErrors = entry.getValue();
                // Numbering restarts at 1 for each file, using the loop index plus one.
                for (int i = 0; i < fileErrors.size(); i++) {
                    JLabel styleCheckErrorLabel = new JLabel(wrapWithHtml(
                            (i + 1) + ". " + fileErrors.get(i).getMessage()
                    ));

                    styleCheckErrorLabel.setFont(JBUI.Fonts.label().deriveFont(13f));
                    styleCheckErrorLabel.setBorder(JBUI.Borders.empty(4, 8));
                    styleCheckErrorLabel.setIconTextGap(9);
                    styleCheckErrorLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
                    styleCheckErrorLabel.setVerticalTextPosition(SwingConstants.TOP);
                    styleCheckErrorLabel.setIcon(IconUtil.createImageIcon(PluginImageUtil.getValidationRequirementFailed()));
                    styleCheckErrorLabel.setForeground(PluginColorUtil.CONDITION_FONT_2);
                    styleCheckErrorLabel.setVisible(false);
                    add(styleCheckErrorLabel);
                    animationQueue.add(styleCheckErrorLabel);
                }
            }
            // Starts the reveal only after every label has been queued; labels already added stay
            // hidden until their turn.
            animateQueue();

        } catch (Exception e) {
            // Any exception ends the rebuild early. The labels added so far stay in the panel and
            // the failure is only logged.
            LOG.log(Level.SEVERE, "Error while creating Condition Panel content.", e);
        }
    }

    private JLabel createStyleCheckErrorsLabel() {
        JLabel validationFailedLabel = new JLabel();
        validationFailedLabel.setBackground(PluginColorUtil.CONDITION_FAILED_BG);
        validationFailedLabel.setOpaque(true);
        validationFailedLabel.setIcon(IconUtil.createImageIcon(PluginImageUtil.getValidationFailed()));

        String text = ApplicationManager.getApplication().getService(LocalizationService.class).getString("style.check.failed");
        validationFailedLabel.setText(wrapWithHtml(text));

        validationFailedLabel.setIconTextGap(12);
        validationFailedLabel.setForeground(PluginColorUtil.CONDITION_FAILED_FONT);
        validationFailedLabel.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 13f));
        validationFailedLabel.setBorder(JBUI.Borders.empty(7, 12));
        validationFailedLabel.setVisible(false);
        return validationFailedLabel;
    }

    /**
     * Same style as the style-check failure banner, but with its own localized text and a border
     * of 4 pixels top and bottom with no side padding.
     */
    private JLabel createCompilationFailedLabel() {
        JLabel validationFailedLabel = new JLabel();
        validationFailedLabel.setBackground(PluginColorUtil.CONDITION_FAILED_BG);
        validationFailedLabel.setOpaque(true);
        validationFailedLabel.setIcon(IconUtil.createImageIcon(PluginImageUtil.getValidationFailed()));

        String text = ApplicationManager.getApplication().getService(LocalizationService.class).getString("task.compilation.failed");
        validationFailedLabel.setText(wrapWithHtml(text));

        validationFailedLabel.setIconTextGap(12);
        validationFailedLabel.setForeground(PluginColorUtil.CONDITION_FAILED_FONT);
        validationFailedLabel.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 13f));
        validationFailedLabel.setBorder(JBUI.Borders.empty(4, 0));
        validationFailedLabel.setVisible(false);
        return validationFailedLabel;
    }


    private JLabel createOkLabel() {

        // Always keeps the success background, whatever color is requested

        JLabel okLabel = new JLabel() {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(PluginColorUtil.CONDITION_SUCCESS_BG);
            }
        };
        okLabel.setBackground(PluginColorUtil.CONDITION_SUCCESS_BG);
        okLabel.setOpaque(true);
        okLabel.setIcon(IconUtil.createImageIcon(PluginImageUtil.getValidationSuccess()));

        String text = ApplicationManager.getApplication().getService(LocalizationService.class).getString("style.check.passed");
        okLabel.setText(wrapWithHtml(text));

        okLabel.setIconTextGap(12);
        okLabel.setForeground(PluginColorUtil.CONDITION_SUCCESS_FONT);
        okLabel.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 13f));
        okLabel.setBorder(JBUI.Borders.empty(7, 12));
        okLabel.setVisible(false);
        return okLabel;
    }

    private JLabel createNoStyleCheckResultLabel() {

        JLabel noResultLabel = new JLabel();
        noResultLabel.setOpaque(true);

        String text = ApplicationManager.getApplication().getService(LocalizationService.class).getString("style.check.empty");
        noResultLabel.setText(wrapWithHtml(text));

        noResultLabel.setIconTextGap(12);
        noResultLabel.setFont(JBUI.Fonts.label().deriveFont(Font.BOLD, 13f));
        noResultLabel.setForeground(PluginColorUtil.CONDITION_FONT_2);
        noResultLabel.setBorder(JBUI.Borders.empty(32, 8));
        noResultLabel.setBackground(PluginColorUtil.CONDITION_BG);
        noResultLabel.setVisible(false);

        return noResultLabel;
    }

    /**
     * Removes every child, including the fixed labels that createContent re-adds. Only the three
     * result banners are hidden; the loading image and the no-result label keep their visibility.
     */
    private void clearContent() {
        removeAll();
        validationFailedLabel.setVisible(false);
        compilationFailedLabel.setVisible(false);
        okLabel.setVisible(false);
    }

    @Override
    public void animateValidationResult(TaskRunResult taskRunResult) {
    }

    /**
     * The labels are revealed on the event thread by a Swing timer, one every 750 ms, in the
     * order they were queued. A run ends once the queue is empty, and a new run replaces the
     * previous one.
     */
    public void animateQueue() {
        // Stopping the previous timer keeps two timers from polling the same queue, which would
        // reveal labels at twice the rate.
        if (animationTimer != null) {
            animationTimer.stop();
        }
        // A Swing timer uses the same 750 ms as its initial delay, so the first label appears 750
        // ms after the start. Three queued labels are fully shown after 2250 ms, and the timer
        // stops on the next tick.
        animationTimer = new Timer(750, e -> {
            JLabel poll = animationQueue.poll();
            if (poll == null) {
                ((Timer) e.getSource()).stop();
                return;
            }
            poll.setVisible(true);
            poll.repaint();
        });
        animationTimer.start();
    }

    /**
     * Dropping pending labels makes a running timer stop on its next tick, because its poll then
     * returns null.
     */
    private void clearAnimationQueue() {
        animationQueue.clear();
    }

    @Override
    public void startLoadingAnimation() {
        loadingGif.setVisible(true);
        repaint();
    }

    @Override
    public void stopLoadingAnimation() {
        loadingGif.setVisible(false);
        repaint();
    }

    public void showNoStyleCheckResult() {
        noStyleCheckResultLabel.setVisible(true);
        repaint();
    }

    public void hideNoStyleCheckResult() {
        noStyleCheckResultLabel.setVisible(false);
        repaint();
    }


    /**
     * The text is inserted as it is, so any markup it holds is rendered by the label; the style
     * block sets a 20 px line height.
     */
    private String wrapWithHtml(String html) {
        return "<html>" + "<head>" +
                "<style type=\"text/css\">" +
                "html {line-height: 20px}" +
                "</style>" +
                "</head>" +
                html +
                "</html>";
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        // The preferred height is the sum of all children's preferred heights. For example,
        // heights 27.0 and 34.0 give 61. With no children the height is -1, and intValue cuts off
        // any fraction.
        Double height = Arrays.stream(getComponents())
                .map(component -> component.getPreferredSize().getHeight())
                .reduce(Double::sum)
                .orElse(-1d);

        // The width is fixed at 550 whatever the content; only the height follows the children.
        return new Dimension(550, height.intValue());
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Scrolls 10 px per unit step in either direction and orientation.
        return 10;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block step is also 10 px, so paging moves the view no faster than the arrow keys.
        return 10;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // The panel is stretched to the viewport width, so no horizontal scrolling occurs.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // The height is not fitted to the viewport, so the scroll pane scrolls vertically when the
        // content is taller.
        return false;
    }

    @Override
    public Task getTask() {
        return task;
    }

    @Override
    public void setTask(Task task) {
        this.task = task;
    }

    @Override
    public void notifyTaskChanged(Task task) {
        // The pending queue is cleared before the rebuild so labels of the old task are not
        // revealed. Resetting the result to null makes createContent show the no-result state for
        // the new task.
        setTask(task);
        clearAnimationQueue();
        clearContent();
        styleCheckResult = null;
        createContent();
        repaint();
    }

    /**
     * Only toggles visibility; the content is not rebuilt, so the previous result stays visible
     * under the loading image.
     */
    public void notifyStyleCheckStarted(Task task) {
        setTask(task);
        hideNoStyleCheckResult();
        startLoadingAnimation();
    }

    /**
     * The result is stored before the rebuild, because createContent reads the field to pick the
     * state. Hiding the image first matters little, since clearContent removes it and
     * createContent re-adds it hidden.
     */
    public void notifyStyleCheckCompleted(Task task, StyleCheckService.StyleCheckResult styleCheckResult) {
        setTask(task);
        this.styleCheckResult = styleCheckResult;
        stopLoadingAnimation();
        clearContent();
        createContent();
        repaint();
    }

    /**
     * Only repaints the panel and does not rebuild it, so a changed result needs
     * notifyStyleCheckCompleted instead.
     */
    @Override
    public void refresh() {
        repaint();
    }
}
