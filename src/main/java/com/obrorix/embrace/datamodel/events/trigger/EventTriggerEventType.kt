/*
 * Event kinds a trigger payload reports: seizure and stress, each with a test variant.
 */
package com.obrorix.embrace.datamodel.events.trigger

enum class EventTriggerEventType {
    embrace_seizure, embrace_seizure_test, embrace_stress, embrace_stress_test }
