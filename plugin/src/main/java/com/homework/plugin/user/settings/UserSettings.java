/*
 * Mutable holder of one user's plugin preferences, each starting at a default and exposed through
 * a bean-style getter and setter pair.
 */
package com.homework.plugin.user.settings;

public class UserSettings {
    /**
     * Starts false, so the light theme stays off until set.
     */
    private boolean isLightTheme = false;
    /**
     * Novice mode, closing files on task change, task cards and plain-text conditions all start
     * enabled.
     */
    private boolean isNoviceMode = true;
    private boolean isCloseFilesOnTaskChange = true;
    private boolean isShowTaskCards = true;
    private boolean isConditionAsPlainText = true;
    /**
     * Each enum field starts at its enum's first constant; the setters accept any value, including
     * null, without checks.
     */
    private FontSettingsVariant conditionFont = FontSettingsVariant.DIALOG;
    private FontSizeVariant conditionFontSize = FontSizeVariant.DEFAULT;
    private JdkVersionVariant jdkVersion = JdkVersionVariant.JDK13;
    private LanguageSettingsVariant interfaceLanguage = LanguageSettingsVariant.ENGLISH;
    /**
     * Kept apart from interfaceLanguage, which holds ENGLISH whether or not this flag has been
     * set.
     */
    private boolean isLanguageChosen = false;
    /**
     * Unlike the other booleans this field has no is prefix, though its getter is still
     * isNorthPanelShown.
     */
    private boolean northPanelShown = true;

    /**
     * The public no-argument constructor leaves every field at the defaults above.
     */
    public UserSettings() {}

    public boolean isLightTheme() {
        return isLightTheme;
    }

    public void setLightTheme(boolean lightTheme) {
        isLightTheme = lightTheme;
    }

    public boolean isNoviceMode() {
        return isNoviceMode;
    }

    public void setNoviceMode(boolean noviceMode) {
        isNoviceMode = noviceMode;
    }

    public boolean isCloseFilesOnTaskChange() {
        return isCloseFilesOnTaskChange;
    }

    public void setCloseFilesOnTaskChange(boolean closeFilesOnTaskChange) {
        isCloseFilesOnTaskChange = closeFilesOnTaskChange;
    }

    public boolean isShowTaskCards() {
        return isShowTaskCards;
    }

    public void setShowTaskCards(boolean showTaskCards) {
        isShowTaskCards = showTaskCards;
    }

    public boolean isConditionAsPlainText() {
        return isConditionAsPlainText;
    }

    public void setConditionAsPlainText(boolean conditionAsPlainText) {
        isConditionAsPlainText = conditionAsPlainText;
    }

    public FontSettingsVariant getConditionFont() {
        return conditionFont;
    }

    public void setConditionFont(FontSettingsVariant conditionFont) {
        this.conditionFont = conditionFont;
    }

    public FontSizeVariant getConditionFontSize() {
        return conditionFontSize;
    }

    public void setConditionFontSize(FontSizeVariant conditionFontSize) {
        this.conditionFontSize = conditionFontSize;
    }

    public JdkVersionVariant getJdkVersion() {
        return jdkVersion;
    }

    public void setJdkVersion(JdkVersionVariant jdkVersion) {
        this.jdkVersion = jdkVersion;
    }

    public LanguageSettingsVariant getInterfaceLanguage() {
        return interfaceLanguage;
    }

    public void setInterfaceLanguage(LanguageSettingsVariant interfaceLanguage) {
        this.interfaceLanguage = interfaceLanguage;
    }

    public boolean isNorthPanelShown() {
        return northPanelShown;
    }

    public void setNorthPanelShown(boolean northPanelShown) {
        this.northPanelShown = northPanelShown;
    }

    public boolean isLanguageChosen() {
        return isLanguageChosen;
    }

    public void setLanguageChosen(boolean languageChosen) {
        isLanguageChosen = languageChosen;
    }
}
