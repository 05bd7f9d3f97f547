package com.homework.plugin.service;

import com.homework.plugin.log.LoggerService;
import com.homework.plugin.service.lang.StyleCheckService;
import com.homework.plugin.service.lang.TaskFilesService;
import com.homework.plugin.task.Task;
import com.homework.plugin.user.settings.LanguageSettingsVariant;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.ResourceUtil;
import com.puppycrawl.tools.checkstyle.Checker;
import com.puppycrawl.tools.checkstyle.ConfigurationLoader;
import com.puppycrawl.tools.checkstyle.PropertiesExpander;
import com.puppycrawl.tools.checkstyle.api.CheckstyleException;
import com.puppycrawl.tools.checkstyle.api.Configuration;

import java.util.logging.Logger;

import org.apache.commons.lang3.math.NumberUtils;
import org.xml.sax.InputSource;

public final class PythonStyleCheckService implements StyleCheckService {

    private final TaskFilesService taskFilesService;
    private final Logger LOG;

    public PythonStyleCheckService() {
        // The task files service is resolved through PluginServiceProvider rather than directly
        // from the application.
        taskFilesService = ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class);
        LOG = ApplicationManager.getApplication().getService(LoggerService.class).getLogger();
    }

    @Override
    public void processStyleCheck(Task task) {
        Messages.showErrorDialog("Style Check is not available for Python project", "Error");
    }

    private void configureChecker(Checker checker, Task task) throws CheckstyleException {
        String localeLanguage, localeCountry, configSuffix;
        LanguageSettingsVariant interfaceLanguage = ApplicationManager.getApplication().getService(UserSettingsService.class).getUserSettings().getInterfaceLanguage();
        // Russian and Ukrainian get their own locale and config suffix; every other language falls
        // back to en_US and the unsuffixed config.
        switch (interfaceLanguage) {
            case RUSSIAN -> {
                localeLanguage = "ru";
                localeCountry = "RU";
                configSuffix = "-ru";
            }
            case UKRAINIAN -> {
                localeLanguage = "uk";
                localeCountry = "UA";
                configSuffix = "-ua";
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
        // Takes the fourth- and third-from-last characters of the key: for "task0512" this gives
        // "05", and for "task1203" it gives "12". A key shorter than four characters throws
        // StringIndexOutOfBoundsException.
        String taskLevelString = "" + taskId.charAt(taskId.length() - 4) + taskId.charAt(taskId.length() - 3);
        String configurationForUse;
        // A non-numeric pair, or a level up to 10, selects the short rules. For example, "05"
        // gives short and "12" gives general. With Russian interface language the result is
        // "style.config.short-ru.xml".
        if (!NumberUtils.isDigits(taskLevelString) || Integer.parseInt(taskLevelString) <= 10) {
            // Short checkstyle
            configurationForUse = "style.config.short" + configSuffix + ".xml";
        } else {
            // General checkstyle
            configurationForUse = "style.config.general" + configSuffix + ".xml";
        }
        // The config is read from the "/style-check" resource folder. Property placeholders in it
        // are expanded from the JVM system properties.
        Configuration configuration = ConfigurationLoader.loadConfiguration(
                new InputSource(ResourceUtil.getResourceAsStream(getClass().getClassLoader(), "/style-check", configurationForUse)),
                new PropertiesExpander(System.getProperties()),
                ConfigurationLoader.IgnoredModulesOptions.EXECUTE
        );
        checker.configure(configuration);
    }

}
