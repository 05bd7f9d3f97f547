// Stand-in for the IDE's DumbAware marker: the stand-in has no indexing, so it changes nothing.
package com.intellij.openapi.project;

public interface DumbAware {
}
