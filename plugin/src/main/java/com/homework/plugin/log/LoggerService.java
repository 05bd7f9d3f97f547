/*
 * Gives the plugin its named java.util.logging logger and configures it once. The first getLogger
 * call runs configure, which loads the bundled logger.properties. It then creates a logs folder
 * under the user home and the project.root property, and attaches a size-limited file handler and
 * the remote ElasticLogsHandler.
 */
package com.homework.plugin.log;

import com.homework.plugin.service.PluginPropertiesService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.ResourceUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LoggerService {

  private boolean isConfigured = false;
  private Logger logger;

  public Logger getLogger() {
    // The flag is read without locking here, but configure is synchronized and checks it again, so
    // setup runs at most once.
    if (!isConfigured) {
      configure();
    }

    // Covers the case where configure failed before it assigned the logger.
    if (logger == null) {
      logger = Logger.getLogger("Plugin logger");
    }
    return logger;
  }

  public synchronized void configure() {
    if (isConfigured) {
      return;
    }
    try {
      LogManager.getLogManager().readConfiguration(
              ResourceUtil.getResourceAsStream(getClass().getClassLoader(), "/config", "logger.properties"));
      logger = Logger.getLogger("Plugin logger");

      // The separator parts are extra path segments, giving roughly home/<project.root>/logs.
      Path loggingPath = Path.of(System.getProperty("user.home"), System.getProperty("file.separator"),
              ApplicationManager.getApplication().getService(PluginPropertiesService.class)
                      .getProperty("project.root"), System.getProperty("file.separator"), "logs");
      Files.createDirectories(loggingPath);

      String logFilePattern = Path.of(loggingPath.toString(), "plugin-logs.log").toString();
      // 1024 * 1024 * 50 = 52,428,800 bytes per file.
      long logFileSize = 1024 * 1024 * 50; //50mb
      // A count of 1 keeps a single log file, and append mode keeps earlier runs' entries.
      FileHandler fileHandler = new FileHandler(logFilePattern, logFileSize, 1, true);
      fileHandler.setFormatter(new SimpleFormatter());
      Handler elasticHandler = new ElasticLogsHandler();

      logger.addHandler(fileHandler);
      logger.addHandler(elasticHandler);
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Set even after an IOException, so a failed setup is never retried.
    isConfigured = true;
  }

}
