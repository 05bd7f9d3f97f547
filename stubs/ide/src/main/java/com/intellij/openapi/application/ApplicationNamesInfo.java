// Stand-in for the IDE's ApplicationNamesInfo: the product name, from system property ide.product.
package com.intellij.openapi.application;

public final class ApplicationNamesInfo {
    /** System property holding the product name (IntelliJ IDEA, PyCharm, Rider, WebStorm). */
    public static final String PRODUCT_PROPERTY = "ide.product";
    public static final String DEFAULT_PRODUCT = "IntelliJ IDEA";
    private static final ApplicationNamesInfo INSTANCE = new ApplicationNamesInfo();

    private ApplicationNamesInfo() {
    }

    public static ApplicationNamesInfo getInstance() {
        return INSTANCE;
    }

    public String getProductName() {
        return System.getProperty(PRODUCT_PROPERTY, DEFAULT_PRODUCT);
    }
}
