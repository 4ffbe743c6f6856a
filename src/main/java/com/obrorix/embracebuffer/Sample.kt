/*
 * Marker interface that declares no members for implementers to provide.
 */
package com.obrorix.embracebuffer

interface Sample
