/*
 * Returns UI text for a key from one of nine message bundles loaded up front. The bundle is chosen
 * on every call from the interface language in the user settings, so a language change takes
 * effect on the next lookup without reloading anything. setDefaultLanguage runs separately: while
 * the user has not chosen a language, it derives one and writes it back through
 * UserSettingsService. It takes the stored profile's content language for one product value and
 * uses English for any other. getBundle then reads that setting.
 */
package com.homework.plugin.service;

import com.homework.plugin.client.dto.user.LanguageInfo;
import com.homework.plugin.client.dto.user.MeProfile;
import com.homework.plugin.user.settings.LanguageSettingsVariant;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;

import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

public final class LocalizationService {

    // No fallback to the machine's default locale: a language without a bundle of its own (English included)
    // gets messages.properties, not the bundle of the system language.
    private static final ResourceBundle.Control NO_FALLBACK =
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);
    /**
     * Each bundle is loaded once, when the service is constructed, and a resource family that
     * cannot be found makes construction fail with MissingResourceException. All nine share one
     * base name, so a key missing from a language file resolves through that locale's parent chain
     * down to the base file.
     */
    private final ResourceBundle enMessages = ResourceBundle.getBundle("localization.messages", new Locale("en", "US"), NO_FALLBACK);
    private final ResourceBundle ukMessages = ResourceBundle.getBundle("localization.messages", new Locale("uk", "UA"), NO_FALLBACK);
    private final ResourceBundle ruMessages = ResourceBundle.getBundle("localization.messages", new Locale("ru", "RU"), NO_FALLBACK);
    private final ResourceBundle deMessages = ResourceBundle.getBundle("localization.messages", new Locale("de", "DE"), NO_FALLBACK);
    private final ResourceBundle esMessages = ResourceBundle.getBundle("localization.messages", new Locale("es", "ES"), NO_FALLBACK);
    private final ResourceBundle frMessages = ResourceBundle.getBundle("localization.messages", new Locale("fr", "FR"), NO_FALLBACK);
    private final ResourceBundle itMessages = ResourceBundle.getBundle("localization.messages", new Locale("it", "IT"), NO_FALLBACK);
    private final ResourceBundle plMessages = ResourceBundle.getBundle("localization.messages", new Locale("pl", "PL"), NO_FALLBACK);
    private final ResourceBundle ptMessages = ResourceBundle.getBundle("localization.messages", new Locale("pt", "PT"), NO_FALLBACK);
    /**
     * Working value for setDefaultLanguage. It starts as ENGLISH and persists between calls, so a
     * call that finds no profile writes back whatever an earlier call left here.
     */
    private LanguageSettingsVariant defaultLanguage = LanguageSettingsVariant.ENGLISH;

    /**
     * Throws MissingResourceException when the key is in neither the chosen bundle nor its
     * parents.
     */
    public String getString(String key) {
        return getBundle().getString(key);
    }

    /**
     * Looks up the settings service on each call instead of caching the choice. Every variant
     * without its own case lands in default and gets enMessages: for example POLISH returns
     * plMessages, while ENGLISH returns enMessages.
     */
    private ResourceBundle getBundle() {
        final LanguageSettingsVariant interfaceLanguage =
                ApplicationManager.getApplication().getService(UserSettingsService.class).getUserSettings().getInterfaceLanguage();
        switch (interfaceLanguage) {
            case UKRAINIAN:
                return ukMessages;
            case RUSSIAN:
                return ruMessages;
            case GERMAN:
                return deMessages;
            case SPANISH:
                return esMessages;
            case FRENCH:
                return frMessages;
            case ITALIAN:
                return itMessages;
            case POLISH:
                return plMessages;
            case PORTUGUESE:
                return ptMessages;
            default:
                return enMessages;
        }
    }

    /**
     * Does nothing once the user has chosen a language, so this method never replaces a language
     * the settings mark as chosen.
     */
    public void setDefaultLanguage() {
        final UserSettingsService userSettingsService =
                ApplicationManager.getApplication().getService(UserSettingsService.class);
        if (!userSettingsService.getUserSettings().isLanguageChosen()) {
            final String product = ApplicationManager.getApplication().getService(PluginPropertiesService.class).getProperty("product");
            // Only this product value consults the profile. Any other value, or a missing property
            // (equals on null is false), goes straight to ENGLISH.
            if ("javarush".equals(product)) {
                final PropertiesPersistenceService settings =
                        (PropertiesPersistenceService) ApplicationManager.getApplication().getService(PersistentStateComponent.class);
                final MeProfile meProfile = settings.getMeProfile();
                // Without a stored profile the field is not changed here, yet the
                // setDefaultLanguage call below still writes its current value.
                if (Objects.nonNull(meProfile)) {
                    final LanguageInfo contentLanguage = meProfile.contentLanguage;
                    // Maps each listed content language one to one onto the interface variant of
                    // the same name, for example UKRAINIAN to UKRAINIAN. Any other content
                    // language falls back to ENGLISH.
                    switch (contentLanguage) {
                        case RUSSIAN:
                            defaultLanguage = LanguageSettingsVariant.RUSSIAN;
                            break;
                        case UKRAINIAN:
                            defaultLanguage = LanguageSettingsVariant.UKRAINIAN;
                            break;
                        case GERMAN:
                            defaultLanguage = LanguageSettingsVariant.GERMAN;
                            break;
                        case SPANISH:
                            defaultLanguage = LanguageSettingsVariant.SPANISH;
                            break;
                        case FRENCH:
                            defaultLanguage = LanguageSettingsVariant.FRENCH;
                            break;
                        case ITALIAN:
                            defaultLanguage = LanguageSettingsVariant.ITALIAN;
                            break;
                        case POLISH:
                            defaultLanguage = LanguageSettingsVariant.POLISH;
                            break;
                        case PORTUGUESE:
                            defaultLanguage = LanguageSettingsVariant.PORTUGUESE;
                            break;
                        default:
                            defaultLanguage = LanguageSettingsVariant.ENGLISH;
                            break;
                    }
                }
            } else {
                defaultLanguage = LanguageSettingsVariant.ENGLISH;
            }
            // Reached on every path where no language was chosen yet, including the no-profile
            // case.
            userSettingsService.setDefaultLanguage(defaultLanguage);
        }
    }
}
