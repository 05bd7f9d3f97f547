/*
 * Tests the Tasks window's tree in a fixed order on one IDE session, which @BeforeAll signs in
 * before the first test. The first test builds a TaskTree straight from TaskInfo records. The next
 * three work on the tree the signed-in plug-in shows: its nodes and cards, the north panel's
 * filter buttons, and a press on an unavailable card. The last expands a node, exits the IDE and
 * starts a second JVM (RestartedIde) on the same config and project; that JVM prints the tree's
 * expansion state, which the test reads from its log. The helpers walk Swing component trees and
 * TreeNode trees, and every touch of Swing goes through onEdt.
 */
package com.homework.plugin.visualtree;

import com.homework.plugin.PluginTestSupport;
import com.homework.plugin.client.dto.TaskInfo;
import com.homework.plugin.northpanel.CentralPanel;
import com.homework.plugin.northpanel.NorthPanelVisualisationMode;
import com.homework.plugin.service.FilterService;
import com.homework.plugin.service.TaskDispatcher;
import com.homework.plugin.service.UIRepaintService;
import com.homework.plugin.task.Complexity;
import com.homework.plugin.task.Quest;
import com.homework.plugin.task.TaskStatus;
import com.homework.plugin.task.TaskTree;
import com.intellij.idea.Main;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.homework.plugin.PluginTestSupport.onEdt;
import static com.homework.plugin.PluginTestSupport.service;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Tasks window's tree, the north panel filters, an unavailable card, expansion kept over a restart. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TaskTreeViewTest {
    private static final Quest.QuestIdentifier JAVA = Quest.QuestIdentifier.QUEST_JAVA_SYNTAX;
    private static final Quest.QuestIdentifier GAMES = Quest.QuestIdentifier.QUEST_GAMES;
    /**
     * Set once in signIn and read by expansionIsKeptAfterRestart for the project's base path,
     * which the restarted IDE opens.
     */
    private static Project project;

    @BeforeAll
    static void signIn() {
        project = PluginTestSupport.startSignedIn("IntelliJ IDEA");
        // Tests in this class can only start once UIRepaintService holds a tree.
        PluginTestSupport.waitFor(() -> tree() != null);
    }

    @Test
    @Order(1)
    void taskInfosAreGroupedByQuestAndLevelInOrder() {
        // The records are given out of order: j.b at level 2, then g.a, then j.c at level 1 and
        // j.a at level 2. The asserts expect JAVA before GAMES, levels 1 then 2, and j.a before
        // j.b within level 2. So tasks within a level come out ordered by key, not by input order.
        TaskTree taskTree = new TaskTree(List.of(info("j.b", JAVA, 2), info("g.a", GAMES, 1), info("j.c", JAVA, 1), info("j.a", JAVA, 2)));

        assertEquals(List.of(JAVA, GAMES),
                taskTree.getQuestList().stream().map(Quest::getIdentifier).collect(Collectors.toList()));
        Quest java = taskTree.getQuestList().get(0);
        assertEquals(List.of(1, 2), java.getLevels().stream().map(l -> l.getIdentifier()).collect(Collectors.toList()));
        // get(1) is the second level, level 2, which holds j.a and j.b.
        assertEquals(List.of("j.a", "j.b"), java.getLevels().get(1).getTasks().stream().map(t -> t.getKey()).collect(Collectors.toList()));
        // Games without level title or difficulty get the defaults.
        assertEquals("Engine Games", taskTree.getQuestList().get(1).getLevels().get(0).getTitle());
        assertEquals(Complexity.HARD, taskTree.getTaskByTaskKey("g.a").getComplexity());
    }

    @Test
    @Order(2)
    void windowShowsQuestsLevelsAndCards() {
        onEdt(() -> {
            TreeNode root = (TreeNode) tree().getModel().getRoot();
            // The root's children are the quests in display order. Index 1 is "Java Syntax", whose
            // child 1 is its second level, with three tasks.
            assertEquals(List.of("C# Basics", "Java Syntax", "Games", "Python and Web"), texts(root));
            assertEquals(List.of("1. First programs", "2. Variables and loops"), texts(root.getChildAt(1)));
            assertEquals(List.of("com.homework.task.task0201", "com.homework.task.task0202", "com.homework.task.task0203"),
                    keys(root.getChildAt(1).getChildAt(1)));
            // The second task card of "2. Variables and loops", task0202.
            TaskTreeNode node = (TaskTreeNode) root.getChildAt(1).getChildAt(1).getChildAt(1);
            Component card = node.getComponent();
            // The predicate accepts any card, so this takes the first TaskCard found inside the
            // node's component.
            TaskCard taskCard = find(card, TaskCard.class, c -> true);
            assertNotNull(taskCard);
            // each status change puts the new picture panel in the west, in place of the one there
            service(TaskDispatcher.class).changeTaskStatus(node.getTask(), node.getTask().getTaskStatus());
            service(TaskDispatcher.class).changeTaskStatus(node.getTask(), node.getTask().getTaskStatus());
            // Both calls pass the task's current status. After two changes the card still has two
            // components, so each new picture panel replaced the west one rather than being added
            // beside it.
            assertEquals(2, taskCard.getComponentCount());
            assertNotNull(((BorderLayout) taskCard.getLayout()).getLayoutComponent(BorderLayout.WEST));
            assertNotNull(find(card, JLabel.class, l -> "x5".equals(l.getText())), "reward on the card");
        });
    }

    @Test
    @Order(3)
    void northPanelFiltersHideAndShowTasks() {
        clickFilter("New");
        // Lists are compared in order, so the tree must show tasks in the order TaskTree.getTasks
        // returns them. "New" alone shows ASSIGNED and IN_PROGRESS tasks.
        assertEquals(keysWithStatus(TaskStatus.ASSIGNED, TaskStatus.IN_PROGRESS), shownKeys());
        clickFilter("Solved");
        // Filters add up: "Solved" together with "New" also shows SOLVED tasks.
        assertEquals(keysWithStatus(TaskStatus.ASSIGNED, TaskStatus.IN_PROGRESS, TaskStatus.SOLVED), shownKeys());
        // a north panel built again keeps both filters
        onEdt(() -> new CentralPanel(NorthPanelVisualisationMode.TASK_SELECTION));
        // The panel is built only for its side effect. FilterService must still list both filters,
        // in the order they were clicked.
        assertEquals(List.of(TaskTree.Filter.NEW, TaskTree.Filter.SOLVED), service(FilterService.class).getActiveFilters());
        clickFilter("Solved");
        // A second click on "Solved" switches that filter off again, leaving only "New".
        assertEquals(keysWithStatus(TaskStatus.ASSIGNED, TaskStatus.IN_PROGRESS), shownKeys());
        clickFilter("All");
        // "All" shows every task in the tree, so only the count is compared.
        assertEquals(service(TaskDispatcher.class).getTaskTree().getTasks().size(), shownKeys().size());
    }

    @Test
    @Order(4)
    void clickingUnavailableCardShowsMessage() {
        Messages.setTestAnswers();
        pressOnTask("com.homework.task.task0203");
        // task0203 is expected to be unavailable. Pressing its card must record exactly this one
        // message and open nothing else.
        assertEquals(List.of("Task Unavailable: This task is not available yet."), Messages.getShownMessages());
        // Resets the answers so later tests do not inherit this test's message setup.
        Messages.resetTestAnswers();
    }

    @Test
    @Order(5)
    void expansionIsKeptAfterRestart() throws Exception {
        onEdt(() -> {
            TreeNode quest = ((TreeNode) tree().getModel().getRoot()).getChildAt(1);
            // Expands the first level of "Java Syntax" (root child 1). The assert below then
            // expects both that quest and that level in the saved state.
            tree().expandPath(pathTo(quest.getChildAt(0)));
        });
        Main.exitApplication();
        // A restart is a new program (the plug-in keeps singletons in static fields): same home, same config.
        File output = File.createTempFile("restarted", ".log");
        // The child uses the same Java home, user.home, class path and config folder, so it loads
        // the same saved state. Headless is switched off so the IDE can show its window.
        Process restarted = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=false", "-Duser.home=" + System.getProperty("user.home"), "-cp", classPath(),
                RestartedIde.class.getName(), System.getProperty(Application.CONFIG_DIR_PROPERTY), project.getBasePath())
                .redirectErrorStream(true).redirectOutput(output).start();
        // If the child has not exited within 90 seconds, the test fails here without reading the
        // log.
        assertTrue(restarted.waitFor(90, TimeUnit.SECONDS), "restarted IDE did not finish");
        String log = Files.readString(output.toPath());
        // Starts one character after the start of "expanded: ". If the marker is missing, indexOf
        // gives -1, so substring(0) keeps the whole log and the check below runs on all of it.
        String state = log.substring(log.indexOf("expanded: ") + 1);
        // The state must hold the quest path and the quest-plus-level path, and must not mention
        // "Python and Web", which was never expanded.
        assertTrue(state.contains("[\"Java Syntax\"]") && state.contains("[\"Java Syntax\",\"1. First programs\"]")
                && !state.contains("Python and Web"), log);
    }

    /** The IDE started again on the task project: prints the Tasks tree's expansion once the tree is shown. */
    public static final class RestartedIde {
        public static void main(String[] args) {
            try {
                // args[0] is the config folder and args[1] is the project's base path, as the test
                // passes them.
                Main.start(null, args[0]);
                Main.openProject(Path.of(args[1]));
                PluginTestSupport.waitFor(() -> tree() != null);
                onEdt(() -> System.out.println("expanded: " + new TreeExpansionUtil(tree()).getExpansionState()));
            } finally {
                // Runs even if waiting or printing throws, so the process always ends and the
                // test's waitFor does not run into its 90 seconds. A failure then shows only as a
                // missing "expanded: " line in the log.
                System.exit(0);
            }
        }
    }

    private static String classPath() throws Exception {
        // On Java 9 and later the application class loader is not a URLClassLoader, so the
        // java.class.path property is used there. Otherwise each loader URL is turned into a file
        // path.
        ClassLoader loader = TaskTreeViewTest.class.getClassLoader();
        if (!(loader instanceof URLClassLoader)) {
            return System.getProperty("java.class.path");
        }
        List<String> entries = new ArrayList<>();
        for (URL url : ((URLClassLoader) loader).getURLs()) {
            entries.add(Path.of(url.toURI()).toString());
        }
        return String.join(File.pathSeparator, entries);
    }

    private static MyTree tree() {
        return service(UIRepaintService.class).getMyTree();
    }

    /**
     * Collects task keys from the whole tree model, not only the visible rows. The filter asserts
     * therefore expect hidden tasks to be absent from the model itself.
     */
    private static List<String> shownKeys() {
        List<String> keys = new ArrayList<>();
        onEdt(() -> keys.addAll(keys((TreeNode) tree().getModel().getRoot())));
        return keys;
    }

    /**
     * Keeps TaskTree.getTasks order and picks tasks whose status is one of those given. It is the
     * expected side of the filter comparisons.
     */
    private static List<String> keysWithStatus(TaskStatus... statuses) {
        return service(TaskDispatcher.class).getTaskTree().getTasks().stream()
                .filter(t -> List.of(statuses).contains(t.getTaskStatus())).map(t -> t.getKey()).collect(Collectors.toList());
    }

    /**
     * Builds an ASSIGNED record with a fixed reward, lesson and rating. It sets no level title and
     * no difficulty, which the defaults checked in taskInfosAreGroupedByQuestAndLevelInOrder rely
     * on.
     */
    private static TaskInfo info(String key, Quest.QuestIdentifier quest, int level) {
        TaskInfo info = new TaskInfo();
        info.key = key;
        info.questKey = quest;
        info.level = level;
        info.status = TaskStatus.ASSIGNED;
        info.reward = 1;
        info.lesson = 1;
        info.rating = 1.0;
        return info;
    }

    private static List<String> texts(TreeNode node) {
        // Uses each child's toString, which is what the tree's quest and level nodes are compared
        // by.
        return Collections.list(node.children()).stream().map(String::valueOf).collect(Collectors.toList());
    }

    /** The task nodes under the node, in tree order. */
    private static List<TaskTreeNode> nodes(TreeNode node) {
        // Pre-order walk: a task node comes before anything beneath it, then its children in
        // order. This gives the same order as the tree shows.
        List<TaskTreeNode> nodes = new ArrayList<>();
        if (node instanceof TaskTreeNode) {
            nodes.add((TaskTreeNode) node);
        }
        Collections.list(node.children()).forEach(child -> nodes.addAll(nodes(child)));
        return nodes;
    }

    private static List<String> keys(TreeNode node) {
        return nodes(node).stream().map(n -> n.getTask().getKey()).collect(Collectors.toList());
    }

    private static TreePath pathTo(TreeNode node) {
        // Recurses up to the root and builds the TreePath from the root down to the node.
        return node.getParent() == null ? new TreePath(node) : pathTo(node.getParent()).pathByAddingChild(node);
    }

    private static void clickFilter(String text) {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                // Only displayable windows are searched. The first button whose text matches
                // exactly is clicked, and the search stops there.
                AbstractButton button = window.isDisplayable() ? find(window, AbstractButton.class, b -> text.equals(b.getText())) : null;
                if (button != null) {
                    button.doClick();
                    return;
                }
            }
            // Thrown on the event thread when no open window has the button.
            throw new AssertionError("no filter button " + text);
        });
        PluginTestSupport.flushEdt();
    }

    /** Presses the mouse on the task's card in the tree, as a user's click does. */
    private static void pressOnTask(String key) {
        onEdt(() -> {
            MyTree tree = tree();
            TreePath path = pathTo(nodes((TreeNode) tree.getModel().getRoot()).stream()
                    .filter(n -> n.getTask().getKey().equals(key)).findFirst().orElseThrow());
            // The parent level is expanded first: JTree.getPathBounds returns null for a row that
            // is not visible.
            tree.expandPath(path.getParentPath());
            Rectangle bounds = tree.getPathBounds(path);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    bounds.x + 5, bounds.y + 5, 1, false, MouseEvent.BUTTON1));
        });
        PluginTestSupport.flushEdt();
    }

    @SuppressWarnings("unchecked")
    static <T> T find(Component component, Class<T> type, Predicate<T> test) {
        if (type.isInstance(component) && test.test((T) component)) {
            return (T) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
