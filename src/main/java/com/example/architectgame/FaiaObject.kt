package com.example.architectgame

/** The four formal Object areas of the FAIA nomination. Each maps
 *  differently onto game actions, so what counts toward one doesn't
 *  automatically count toward another. */
enum class FaiaObject(val short: String, val full: String, val credibilityFloor: Int) {
  /**
   * credibilityFloor is the minimum objectScore for isCredible. Design and Education need 30, the
   * other two need 25.
   */
  DESIGN("DESIGN", "Object 1: Design", 30),
  EDUCATION("EDUCATION", "Object 2: Knowledge & Education", 30),
  SERVICE("SERVICE", "Object 3: Service to the Profession", 25),
  PUBLIC_INTEREST("PUBLIC INTEREST", "Object 4: Service to Society", 25)
}
