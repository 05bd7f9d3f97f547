/*
 * A mutable bean with no checks of its own. Every field starts null and is filled only through its
 * setter, so a reader must allow for any value being unset.
 */
package com.homework.plugin.analytics.dto;

/**
 * The user's system: name, family (windows, linux, mac), version, architecture, 32 or 64 bits, and
 * the JVM's total and free memory in megabytes.
 */
public class Os {
    private String name;
    private String family;
    private String version;
    private String arch;
    /**
     * Boxed, so a bit count that was never set stays null instead of reading as 0.
     */
    private Integer bitsCount;
    /**
     * Boxed like the other numbers, so an unset size is null rather than a real 0 megabytes.
     */
    private Long totalMemory;
    private Long freeMemory;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getArch() {
        return arch;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }

    public Integer getBitsCount() {
        return bitsCount;
    }

    public void setBitsCount(Integer bitsCount) {
        this.bitsCount = bitsCount;
    }

    public Long getTotalMemory() {
        return totalMemory;
    }

    public void setTotalMemory(Long totalMemory) {
        this.totalMemory = totalMemory;
    }

    public Long getFreeMemory() {
        return freeMemory;
    }

    public void setFreeMemory(Long freeMemory) {
        this.freeMemory = freeMemory;
    }
}
