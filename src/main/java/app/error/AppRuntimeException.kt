/*
 * Abstract unchecked exception base that application-specific runtime errors extend.
 */
package app.error

abstract class AppRuntimeException : RuntimeException()
