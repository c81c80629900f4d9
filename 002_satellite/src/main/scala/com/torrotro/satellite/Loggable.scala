/*
 * Mixes in an SLF4J logger named after the runtime class, created lazily.
 */
package com.torrotro.satellite

import org.slf4j.{Logger, LoggerFactory}

trait Loggable {
  lazy val logger: Logger = LoggerFactory.getLogger(getClass)
}
