/*
 * Starts an Akka HTTP server that serves the Statistics route on the configured metrics host and
 * port, logs the outcome of the bind asynchronously, and registers a server-address gauge. The
 * returned future is the binding itself, so callers can wait on it or unbind it. The gauge is
 * registered immediately, whether or not binding later succeeds.
 */
package com.torrotro.satellite

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import akka.stream.ActorMaterializer
import akka.util.Timeout
import com.torrotro.satellite.metrics.{MetricsConfig, ServerAddressGauge, Statistics}

import scala.concurrent.duration._
import scala.util.{Failure, Success}

trait MetricsServer extends Loggable {
  def satelliteConfig: SatelliteConfig

  def configureMetricsServer()(implicit system: ActorSystem): scala.concurrent.Future[Http.ServerBinding] = {

    import system.dispatcher
    val statistic = new Statistics(satelliteConfig)

    implicit val timeout: Timeout = new Timeout(10 seconds)
    implicit val materializer: ActorMaterializer = ActorMaterializer()

    val metricsServerFuture = Http().bindAndHandle(statistic.route, satelliteConfig.metricsHostname, satelliteConfig.metricsPort)

    metricsServerFuture
      .onComplete {
        case Success(bind: Http.ServerBinding) => logger.debug(s"Metrics Akka-Http server started: $bind")
        case Success(reply)                    => logger.error(s"Error while starting the Metrics Akka-Http server. $reply", reply)
        case Failure(t)                        => logger.error("Error while starting the Metrics Akka-Http server", t)
      }

    // The shared registry rejects a name that is already registered, so a second call to this
    // method in the same registry throws here.
    MetricsConfig.metricRegistry.register("control.server-address", new ServerAddressGauge(satelliteConfig.obfuscatedConfiguration))
    metricsServerFuture
  }
}
