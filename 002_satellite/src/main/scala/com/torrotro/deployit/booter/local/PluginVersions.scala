package com.torrotro.deployit.booter.local

import java.util.Properties

import scala.collection.JavaConverters._

/**
 * The plugins on the classpath: each plugin jar carries a `plugin-version.properties` resource
 * with its `plugin` name and its `version`.
 */
object PluginVersions {
  private lazy val versions: java.util.Map[String, String] = {
    val found = new java.util.TreeMap[String, String]
    getClass.getClassLoader.getResources("plugin-version.properties").asScala.foreach { url =>
      val properties = new Properties
      val in = url.openStream()
      try properties.load(in) finally in.close()
      found.put(properties.getProperty("plugin"), properties.getProperty("version"))
    }
    found
  }

  def getRegisteredPlugins: java.util.Set[String] = versions.keySet

  def getVersionFor(plugin: String): String = versions.get(plugin)
}
