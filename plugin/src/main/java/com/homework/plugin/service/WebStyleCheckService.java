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

public final class WebStyleCheckService implements StyleCheckService {
    private final TaskFilesService taskFilesService =
            ApplicationManager.getApplication().getService(PluginServiceProvider.class).getService(TaskFilesService.class);

    private final Logger LOG =
            ApplicationManager.getApplication().getService(LoggerService.class).getLogger();

    @Override
    public void processStyleCheck(Task task) {
        Messages.showErrorDialog("Style Check is not available for WebStorm project", "Error");
    }


    private void configureChecker(final Checker checker, final Task task) throws CheckstyleException {
        String localeLanguage;
        String localeCountry;

        final LanguageSettingsVariant interfaceLanguage = ApplicationManager
                .getApplication()
                .getService(UserSettingsService.class)
                .getUserSettings()
                .getInterfaceLanguage();

        String configSuffix;

        // Ukrainian and Russian get their own locale and suffix; any other language falls back to
        // en_US with no suffix, so RUSSIAN yields style.config.short-ru.xml or
        // style.config.general-ru.xml.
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


        final String taskId = task.getNormalizedKey();
        // Reads the fourth- and third-from-last characters of the key, so a key ending in 1503
        // gives "15"; a key under four characters long makes charAt throw.
        final String taskLevelString = "" + taskId.charAt(taskId.length() - 4) + taskId.charAt(taskId.length() - 3);

        String configurationForUse = null;
        boolean needShort = false;

        // Non-numeric pairs and levels up to 10 get the short config, so "15" selects general
        // while "07" or "ab" selects short.
        if (!NumberUtils.isDigits(taskLevelString) || Integer.parseInt(taskLevelString) <= 10) {
            needShort = true;
        }

        configurationForUse = needShort ? "style.config.short" + configSuffix + ".xml" : "style.config.general" + configSuffix + ".xml";
        Configuration configuration = ConfigurationLoader.loadConfiguration(
                new InputSource(ResourceUtil.getResourceAsStream(this.getClass().getClassLoader(), "/style-check", configurationForUse)),
                new PropertiesExpander(System.getProperties()),
                ConfigurationLoader.IgnoredModulesOptions.EXECUTE);

        checker.configure(configuration);
    }
}
