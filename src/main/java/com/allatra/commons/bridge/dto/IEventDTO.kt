/*
 * Open class with no members, usable only as a base or marker type.
 */
package com.allatra.commons.bridge.dto

open class IEventDTO
