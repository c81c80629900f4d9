/*
 * Reads the metrics host and port from configuration, and renders the satellite section as compact
 * JSON with password values masked.
 */
package com.torrotro.satellite

import com.typesafe.config.{Config, ConfigRenderOptions, ConfigValueFactory}

import scala.collection.JavaConverters._

class SatelliteConfig(config: Config) {
  def metricsHostname: String = config.getString("satellite.metrics.hostname")

  def metricsPort: Int = config.getInt("satellite.metrics.port")

  /**
   * The configuration with the value of every key that names a password masked.
   */
  lazy val obfuscatedConfiguration: Config =
    // The match ignores case and can fall anywhere in the path, so satellite.store.password and
    // dbPassword are both masked; each fold step builds on the previous masked config.
    config.entrySet.asScala.map(_.getKey).filter(_.toLowerCase.contains("password")).foldLeft(config) { (c, key) =>
      c.withValue(key, ConfigValueFactory.fromAnyRef("********"))
    }

  def asJson: String = obfuscatedConfiguration.getConfig("satellite").root.render(ConfigRenderOptions.concise)
}
