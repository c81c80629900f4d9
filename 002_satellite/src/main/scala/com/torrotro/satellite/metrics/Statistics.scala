/*
 * Builds the Akka HTTP routes of a status web page: a root redirect, static html, js and css
 * served from classpath resources, and GET endpoints returning JSON for metrics, plugin versions
 * and configuration.
 */
package com.torrotro.satellite.metrics

import java.util.concurrent.TimeUnit

import akka.http.scaladsl.model.Uri
import akka.http.scaladsl.model.StatusCodes.PermanentRedirect
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.Route
import com.codahale.metrics.json.MetricsModule
import com.fasterxml.jackson.databind.ObjectMapper
import com.torrotro.deployit.booter.local.PluginVersions
import com.torrotro.satellite.SatelliteConfig
import org.slf4j.LoggerFactory

import scala.collection.JavaConverters._

class Statistics(val config: SatelliteConfig) extends RestStatistics {
  val route: Route = rest(config)
}

trait RestStatistics {

  val log = LoggerFactory.getLogger(classOf[RestStatistics])

  /**
   * Alternatives joined with ~ are tried left to right, and the first match answers.
   */
  def rest(config: SatelliteConfig): Route = index ~ html ~ js ~ css ~ api(config)

  def index: Route = path("") {
    get {
      // A permanent redirect lets clients cache the move from the root to the index page.
      redirect(Uri("/html/index.html"), PermanentRedirect)
    }
  }

  def css: Route = pathPrefix("css") {
    getFromResourceDirectory("css")
  }
  def html: Route = pathPrefix("html") {
    getFromResourceDirectory("html")
  }
  def js: Route = pathPrefix("js") {
    getFromResourceDirectory("js")
  }

  def api(config: SatelliteConfig): Route = path("metrics") {
    get {
      complete {
        // Rates are reported per second and durations in milliseconds, and a new mapper is built
        // for each request.
        val mapper = new ObjectMapper().registerModule(new MetricsModule(TimeUnit.SECONDS, TimeUnit.MILLISECONDS, false))
        mapper.writeValueAsString(MetricsConfig.metricRegistry)
      }
    }
  } ~
  path("application") {
    get {
      complete {
        val plugins = PluginVersions.getRegisteredPlugins.asScala.map{ plugin =>
          val version = PluginVersions.getVersionFor(plugin)
          // Each plugin becomes a one-key object, e.g. {"p" : "1.0"}, and these are joined into
          // the plugins array.
          s"""{"$plugin" : "$version"}"""
        }.mkString(", ")
        s"""{"plugins": [$plugins]}"""
      }
    }
  } ~
  path("configuration") {
    get {
      complete {
        config.asJson
      }
    }
  }
}
