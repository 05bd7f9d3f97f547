package com.homework.plugin.service;

import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.lang.StyleCheckService;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.homework.plugin.user.settings.LanguageSettingsVariant;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.util.ResourceUtil;
import com.puppycrawl.tools.checkstyle.Checker;
import com.puppycrawl.tools.checkstyle.ConfigurationLoader;
import com.puppycrawl.tools.checkstyle.PropertiesExpander;
import com.puppycrawl.tools.checkstyle.api.CheckstyleException;
import com.puppycrawl.tools.checkstyle.api.Configuration;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.math.NumberUtils;
import org.xml.sax.InputSource;

public final class JavaStyleCheckService implements StyleCheckService {
    private final TaskFilesService taskFilesService = ApplicationManager.getApplication()
            .getService(PluginServiceProvider.class).getService(TaskFilesService.class);
    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();

    @Override
    public void processStyleCheck(Task task) {
        // All of the work, including showing the style-check tab, runs inside one read action. Any
        // exception is logged instead of being thrown, and the checker is destroyed in finally
        // whether or not processing succeeded.
        ApplicationManager.getApplication().runReadAction(() -> {
            PluginToolWindowManager.getInstance().showStyleCheckTab();

            Checker checker = new Checker();

            try {
                configureChecker(checker, task);

                List<File> javaFilesForTask = taskFilesService.getJavaFilesForTask(task).stream()
                        .map(virtualFile -> {
                            final Document document = FileDocumentManager.getInstance().getDocument(virtualFile);

                            if (document != null) {
                                FileDocumentManager.getInstance().saveDocument(document);
                            }

                            return new File(virtualFile.getPath());
                        })
                        .collect(Collectors.toList());


                checker.process(javaFilesForTask);
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Style check failed with exception : ", e);
            } finally {
                checker.destroy();
            }
        });
    }

    private void configureChecker(Checker checker, Task task) throws CheckstyleException {
        LanguageSettingsVariant interfaceLanguage = ApplicationManager.getApplication()
                .getService(UserSettingsService.class)
                .getUserSettings()
                .getInterfaceLanguage();

        String localeLanguage;
        String localeCountry;
        String configSuffix;

        // Ukrainian and Russian settings each select their own locale and a resource suffix. Any
        // other language falls back to en_US with no suffix.
        switch (interfaceLanguage) {
            case UKRAINIAN -> {
                localeLanguage = "uk";
                localeCountry = "UA";
                configSuffix = "-ua";
            }
            case RUSSIAN -> {
                localeLanguage = "ru";
                localeCountry = "RU";
                configSuffix = "-ru";
            }
            default -> {
                localeLanguage = "en";
                localeCountry = "US";
                configSuffix = "";
            }
        }

        checker.setLocaleLanguage(localeLanguage);
        checker.setLocaleCountry(localeCountry);
        checker.setModuleClassLoader(Checker.class.getClassLoader());
        checker.addListener(new StyleCheckListener(task));

        String taskId = task.getNormalizedKey();
        // Takes the 4th- and 3rd-from-last characters of the key. For example, "abc1500" has
        // length 7, so it takes indices 3 and 4, giving "15".
        String taskLevelString = "" + taskId.charAt(taskId.length() - 4) + taskId.charAt(taskId.length() - 3);
        String configurationForUse = null;
        boolean needShort = false;

        // isDigits is checked first, so parseInt only sees digit strings. Non-digits, or a value
        // of 10 or less, choose the short configuration. For example, "07" gives short, while "15"
        // gives general.
        if (!NumberUtils.isDigits(taskLevelString) || Integer.parseInt(taskLevelString) <= 10) {
            needShort = true;
        }

        // For example, a short pick with the Russian suffix selects style.config.short-ru.xml.
        configurationForUse = needShort
                ? "style.config.short" + configSuffix + ".xml"
                : "style.config.general" + configSuffix + ".xml";

        // The XML is read from the /style-check resource folder on this class's loader, and ${...}
        // properties are expanded from the JVM system properties. EXECUTE keeps modules whose
        // severity is ignore instead of omitting them.
        Configuration configuration = ConfigurationLoader.loadConfiguration(
                new InputSource(ResourceUtil.getResourceAsStream(getClass().getClassLoader(), "/style-check", configurationForUse)),
                new PropertiesExpander(System.getProperties()),
                ConfigurationLoader.IgnoredModulesOptions.EXECUTE);

        checker.configure(configuration);
    }
}
