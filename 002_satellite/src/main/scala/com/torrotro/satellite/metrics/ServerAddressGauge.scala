/*
 * Metrics gauge whose value is the remote actor address built from the config's host, port and TLS
 * flag plus the shared system name.
 */
package com.torrotro.satellite.metrics

import akka.actor.Address
import com.codahale.metrics.Gauge
import com.typesafe.config.Config
import com.torrotro.deployit.engine.tasker.satellite.Paths

class ServerAddressGauge(config: Config) extends Gauge[String] {
  def getValue(): String = {
    Address(protocol, system, hostname, port).toString
  }

  def hostname = config.getString("akka.remote.netty.tcp.hostname")

  def port = config.getInt("akka.remote.netty.tcp.port")

  def system = Paths.systemName

  /**
   * The TLS flag picks the secure Akka transport scheme.
   */
  def protocol = if (config.getBoolean("satellite.tls")) "akka.ssl.tcp" else "akka.tcp"
}
