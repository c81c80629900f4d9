package com.torrotro.deployit.engine.tasker.satellite

object Paths {
  // The name of the satellite's actor system.
  val systemName = "satellite"
}
