/*
 * Wraps UsageModule's registrations in a Koin module whose singletons are built lazily.
 */
package app.di.modules

val usageModule = org.koin.dsl.module(createdAtStart = false, override = false, moduleDeclaration = UsageModule)
