/*
 * Closed set of teacher constants that TaskTree copies onto each Task; UNKNOWN comes first with
 * ordinal zero.
 */
package com.homework.plugin.task;

public enum Teacher {
    UNKNOWN,
    PROFESSOR,
    LEELA,
    BENDER,
    HERMES,
    ZOIDBERG,
    FRY,
    ZAPP,
    EMY,
    AMIGO,
    DARK_MASTER,
    DARK_GRANDMASTER,
    DAVID_MALAN,
    MARIA_ZLATKOVA,
    ROBERT_BOWDEN,
    SCASS,
    KATHERINE_KUAN,
    KUNAL_CHAWLA,
    LYLA_FUJIWARA
}
