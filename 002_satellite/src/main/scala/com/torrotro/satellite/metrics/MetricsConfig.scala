package com.torrotro.satellite.metrics

import com.codahale.metrics.MetricRegistry

object MetricsConfig {
  // The one registry of the JVM, shared by the stream stages, the gauges and the REST API.
  val metricRegistry = new MetricRegistry
}
