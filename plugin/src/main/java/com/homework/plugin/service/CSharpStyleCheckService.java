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

public final class CSharpStyleCheckService implements StyleCheckService {

    private final TaskFilesService taskFilesService = ApplicationManager.getApplication().getService(PluginServiceProvider.class)
            .getService(TaskFilesService.class);

    private final Logger LOG = ApplicationManager.getApplication().getService(LoggerService.class)
            .getLogger();

    public void processStyleCheck(Task task) {
        Messages.showErrorDialog("Style Check is not available for Python project", "Error");
    }

    private void configureChecker(Checker checker, Task task) throws CheckstyleException {
        LanguageSettingsVariant languageSettingsVariant = ApplicationManager
                .getApplication().getService(UserSettingsService.class)
                        .getUserSettings().getInterfaceLanguage();
        String localeLanguage;
        String localeCountry;
        String configSuffix;

        // UKRAINIAN gives uk/UA and suffix -ua, RUSSIAN gives ru/RU and -ru; any other variant
        // falls back to en/US with no suffix.
        switch (languageSettingsVariant) {
            case UKRAINIAN:
                localeLanguage = "uk";
                localeCountry = "UA";
                configSuffix = "-ua";
                break;
            case RUSSIAN:
                localeLanguage = "ru";
                localeCountry = "RU";
                configSuffix = "-ru";
                break;
            default:
                localeLanguage = "en";
                localeCountry = "US";
                configSuffix = "";
        }

        checker.setLocaleLanguage(localeLanguage);
        checker.setLocaleCountry(localeCountry);
        checker.setModuleClassLoader(Checker.class.getClassLoader());

        checker.addListener(new StyleCheckService.StyleCheckListener(task));

        boolean isTaskLevelLow = true;
        String configurationForUse = null;
        String taskId = task.getNormalizedKey();
        // The level is the two characters at length-4 and length-3: key ab1204 yields 12. Keys
        // shorter than four characters throw StringIndexOutOfBoundsException.
        String taskLevelString = "" + taskId.charAt(taskId.length() - 4)
                + taskId.charAt(taskId.length() - 3);

        // Only a two-digit level above 10 selects the general config; 10, 07 or a non-digit pair
        // like x1 keeps the short one.
        if (NumberUtils.isDigits(taskLevelString) && Integer.parseInt(taskLevelString) > 10) {
            isTaskLevelLow = false;
        }

        // Level 12 with a Russian interface gives style.config.general-ru.xml.
        configurationForUse = isTaskLevelLow ? "style.config.short" + configSuffix + ".xml"
                : "style.config.general" + configSuffix + ".xml";

        // Properties in the XML are expanded from system properties, and EXECUTE keeps modules
        // marked ignore instead of omitting them.
        Configuration configuration = ConfigurationLoader
                .loadConfiguration(new InputSource(ResourceUtil.getResourceAsStream(this.getClass().getClassLoader(),
                        "/style-check", configurationForUse)),
                        new PropertiesExpander(System.getProperties()),
                        ConfigurationLoader.IgnoredModulesOptions.EXECUTE);

        checker.configure(configuration);
    }

}
