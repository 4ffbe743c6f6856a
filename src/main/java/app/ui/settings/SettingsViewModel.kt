/*
 * Provides the agent's enrollment record as LiveData, fetched once per view model and shared by
 * all callers of enrollment().
 */
package app.ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.obrorix.healthmonitor.logic.enrollment.EnrollmentAgent
import enrollment.model.EnrollmentRecord

class SettingsViewModel(private val enrollmentAgent: EnrollmentAgent) : ViewModel() {

	/**
	 * The block runs when the LiveData is first observed, not at construction.
	 */
	private val enrollmentData: LiveData<EnrollmentRecord?> = liveData {
		emit(enrollmentAgent.getEnrollment())
	}

	fun enrollment(): LiveData<EnrollmentRecord?> {
		return enrollmentData
	}
}
