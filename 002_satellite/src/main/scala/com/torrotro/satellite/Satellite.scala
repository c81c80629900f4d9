package com.torrotro.satellite

import akka.actor.ActorSystem
import com.torrotro.deployit.engine.tasker.satellite.Paths
import com.typesafe.config.ConfigFactory

/**
 * Starts the satellite's metrics server; it runs until the process is stopped.
 */
object Satellite extends MetricsServer {
  private val config = ConfigFactory.load()

  val satelliteConfig = new SatelliteConfig(config)

  def main(args: Array[String]): Unit = {
    implicit val system: ActorSystem = ActorSystem(Paths.systemName, config)
    configureMetricsServer()
  }
}
