/*
 * Closed set of content kind constants, each identified by its name and ordinal.
 */
package com.homework.plugin.task;

public enum ContentTaskType {
  UNKNOWN,
  TYPING,
  PRACTIC,
  HOMEWORK,
  BONUS,
  BIG_PROJECT,
  VIDEO,
  PAIR_WORK,
  GWT_GRAPHIC,
  PROJECT,
  TUTORIAL,
  WEBINAR,
  PYTHON,
  DOCKER,
  SQL,
  C_SHARP
}
