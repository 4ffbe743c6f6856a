/*
 * Declares the REST endpoints that a Retrofit proxy turns into HTTP requests for events, reviews,
 * alerts, devices, phones, agreements, caregivers, users and login. Each path is relative, so
 * Retrofit resolves it against the base URL given when the proxy is built. Most calls take the
 * Authorization header as a finished string, such as the "Bearer ..." value StringUtils.buildToken
 * builds, plus ids that fill the matching path placeholders. Suspend functions run inside
 * coroutines and return Retrofit's Response, so callers check the status code themselves.
 * Functions returning Call serve blocking code and only run once the caller executes or enqueues
 * them.
 */
package com.obrorix.embrace.api

import com.obrorix.embrace.datamodel.AccessTokenData
import com.obrorix.embrace.datamodel.AmazonLoginPayload
import com.obrorix.embrace.datamodel.Caregiver
import com.obrorix.embrace.datamodel.ClinicalTrialAgreement
import com.obrorix.embrace.datamodel.LoginData
import com.obrorix.embrace.datamodel.Phone
import com.obrorix.embrace.datamodel.SnsEndpoint
import com.obrorix.embrace.datamodel.User
import com.obrorix.embrace.datamodel.UserAgreement
import com.obrorix.embrace.datamodel.UserAgreementAcceptance
import com.obrorix.embrace.datamodel.device.DevicePairing
import com.obrorix.embrace.datamodel.device.Firmware
import com.obrorix.embrace.datamodel.events.aggregation.Aggregation
import com.obrorix.embrace.datamodel.events.generic.CreateGenericEvent
import com.obrorix.embrace.datamodel.events.generic.GenericEvent
import com.obrorix.embrace.datamodel.events.seizure.CreateSeizure
import com.obrorix.embrace.datamodel.events.seizure.CreateSeizureReview
import com.obrorix.embrace.datamodel.events.seizure.PatchSeizure
import com.obrorix.embrace.datamodel.events.seizure.Seizure
import com.obrorix.embrace.datamodel.events.seizure.SeizureReview
import com.obrorix.embrace.datamodel.events.seizure.alert.CreateSeizureAlert
import com.obrorix.embrace.datamodel.events.seizure.alert.SeizureAlert
import com.obrorix.embrace.datamodel.events.seizure.alert.SeizureAlertListItem
import com.obrorix.embrace.datamodel.events.stress.CreateStress
import com.obrorix.embrace.datamodel.events.stress.CreateStressReview
import com.obrorix.embrace.datamodel.events.stress.Stress
import com.obrorix.embrace.datamodel.events.stress.StressReview
import com.obrorix.embrace.datamodel.feature.Features
import com.obrorix.embrace.datamodel.request.AssignCurrentFirmwareRequest
import com.obrorix.embrace.datamodel.request.ChangeEmailRequest
import com.obrorix.embrace.datamodel.request.DevicePairingRequest
import com.obrorix.embrace.datamodel.request.LoginRequest
import com.obrorix.embrace.datamodel.request.ResetPasswordRequest
import com.obrorix.embrace.datamodel.request.SnsEndpointRequest
import com.obrorix.embrace.datamodel.request.UserAgreementRequest
import com.obrorix.embrace.datamodel.research.Enrollment
import com.obrorix.embrace.datamodel.response.EmbraceApiResponse
import com.obrorix.embrace.datamodel.response.EventResponse
import com.obrorix.embrace.datamodel.subscription.Customer

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

@JvmSuppressWildcards
interface EmbraceApi {

    /* events */
    @GET("v3/users/{userId}/events")
    suspend fun getUserEvents(@Header("Authorization") authorization: String, @Path("userId") userId: Long,
                @Query("from") from: String, @Query("to") to: String): Response<EmbraceApiResponse<EventResponse>>

    /**
     * Here from and to are Longs, while getUserEvents above takes them as Strings, so the two
     * ranges are written into the URL differently. The three by_ parameters default to null, and
     * Retrofit leaves a null query parameter out. For example, passing only byPeriodValue = 7
     * gives ?from=...&to=...&by_period_value=7.
     */
    @GET("v3/users/{userId}/events/aggregation")
    suspend fun getEventAggregation(@Header("Authorization") authorization: String,
                @Path("userId") userId: Long, @Query("from") from: Long, @Query("to") to: Long,
                @Query("by_period") byPeriod: String? = null,
                @Query("by_period_value") byPeriodValue: Int? = null,
                @Query("by_timezone") byTimezone: String? = null): Response<EmbraceApiResponse<Aggregation>>

    /* seizure events */
    @GET("v3/users/{userId}/events/seizure")
    suspend fun getSeizureEvents(@Header("Authorization") authorization: String, @Path("userId") userId: Long,
                                 @Query("from") from: Long, @Query("to") to: Long): Response<EmbraceApiResponse<List<Seizure>>>

    /**
     * Both ids are placed in the path, so userId 5 and eventId 9 give v3/users/5/events/seizure/9.
     */
    @GET("v3/users/{userId}/events/seizure/{eventId}")
    suspend fun getSeizureEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long): Response<EmbraceApiResponse<Seizure>>

    /**
     * Response<Void> carries no body, so success is read only from the status code, for example
     * through isSuccessful.
     */
    @DELETE("v3/users/{userId}/events/seizure/{eventId}")
    suspend fun deleteSeizureEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long): Response<Void>

    /**
     * Creates a seizure from a CreateSeizure body and returns the stored Seizure inside
     * EmbraceApiResponse.
     */
    @POST("v3/users/{userId}/events/seizure")
    suspend fun postSeizureEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Body CreateSeizure: CreateSeizure): Response<EmbraceApiResponse<Seizure>>

    /**
     * Sends a PatchSeizure body with PATCH, while putSeizureEvent below sends a whole Seizure with
     * PUT. Seizures are the only events with a PATCH route in this interface.
     */
    @PATCH("v3/users/{userId}/events/seizure/{eventId}")
    suspend fun patchSeizureEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long, @Body patchSeizure: PatchSeizure): Response<EmbraceApiResponse<Seizure>>

    /**
     * Sends the full Seizure as the body, with eventId passed separately in the path.
     */
    @PUT("v3/users/{userId}/events/seizure/{eventId}")
    suspend fun putSeizureEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long, @Body seizure: Seizure): Response<EmbraceApiResponse<Seizure>>

    /* stress events */
    @GET("v3/users/{userId}/events/stress")
    suspend fun getStressEvents(@Header("Authorization") authorization: String, @Path("userId") userId: Long,
                                @Query("from") from: Long, @Query("to") to: Long): Response<EmbraceApiResponse<List<Stress>>>

    /**
     * Follows the same route shape as the seizure calls with stress in the path, for example
     * v3/users/5/events/stress/9.
     */
    @GET("v3/users/{userId}/events/stress/{eventId}")
    suspend fun getStressEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long): Response<EmbraceApiResponse<Stress>>

    /**
     * A Response-returning suspend call does not throw on an HTTP error, so a failed delete shows
     * up only as a non-success status.
     */
    @DELETE("v3/users/{userId}/events/stress/{eventId}")
    suspend fun deleteStressEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long): Response<Void>

    /**
     * Stress has no PATCH route, so any later change goes through putStressEvent with a full
     * Stress body.
     */
    @POST("v3/users/{userId}/events/stress")
    suspend fun postStressEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Body CreateStress: CreateStress): Response<EmbraceApiResponse<Stress>>

    @PUT("v3/users/{userId}/events/stress/{eventId}")
    suspend fun putStressEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long, @Body stress: Stress): Response<EmbraceApiResponse<Stress>>

    /* Generic events */
    @GET("v3/users/{userId}/events/generic")
    suspend fun getGenericEvents(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Query("from") from: Long, @Query("to") to: Long): Response<EmbraceApiResponse<List<GenericEvent>>>

    /**
     * Generic events use the same get, delete, post and put pattern as the other event types,
     * under events/generic.
     */
    @GET("v3/users/{userId}/events/generic/{eventId}")
    suspend fun getGenericEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long): Response<EmbraceApiResponse<GenericEvent>>

    @DELETE("v3/users/{userId}/events/generic/{eventId}")
    suspend fun deleteGenericEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long): Response<Void>

    /**
     * The CreateGenericEvent body is serialized by whichever converter the Retrofit instance was
     * built with.
     */
    @POST("v3/users/{userId}/events/generic")
    suspend fun postGenericEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Body CreateGenericEvent: CreateGenericEvent): Response<EmbraceApiResponse<GenericEvent>>

    /**
     * Returns the updated GenericEvent, unlike the review updates below, which return only a
     * status.
     */
    @PUT("v3/users/{userId}/events/generic/{eventId}")
    suspend fun putGenericEvent(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long, @Body genericEvent: GenericEvent): Response<EmbraceApiResponse<GenericEvent>>

    /* Seizure Reviews */
    @POST("v3/users/{userId}/events/seizure/{eventId}/reviews")
    suspend fun postSeizureReview(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long, @Body CreateSeizureReview: CreateSeizureReview): Response<EmbraceApiResponse<SeizureReview>>

    /**
     * Review routes nest under their event, with reviewId after eventId, as in
     * .../seizure/9/reviews/3. postSeizureReview returns the created SeizureReview, but this
     * update returns Response<Void>, so only the status tells whether it worked.
     */
    @PUT("v3/users/{userId}/events/seizure/{eventId}/reviews/{reviewId}")
    suspend fun putSeizureReview(@Header("Authorization") authorization: String, @Path("userId") userId: Long,
                                      @Path("eventId") eventId: Long, @Path("reviewId") reviewId: Long,
                                      @Body seizureReview: SeizureReview): Response<Void>

    /**
     * All three ids are needed, because a review is addressed through its user and its event.
     */
    @DELETE("v3/users/{userId}/events/seizure/{eventId}/reviews/{reviewId}")
    suspend fun deleteSeizureReview(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long, @Path("reviewId") reviewId: Long): Response<Void>

    /* Stress Reviews */
    @POST("v3/users/{userId}/events/stress/{eventId}/reviews")
    suspend fun postStressReview(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("eventId") eventId: Long, @Body CreateStressReview: CreateStressReview): Response<EmbraceApiResponse<StressReview>>

    /**
     * Mirrors putSeizureReview for stress events and likewise returns only a status.
     */
    @PUT("v3/users/{userId}/events/stress/{eventId}/reviews/{reviewId}")
    suspend fun putStressReview(@Header("Authorization") authorization: String, @Path("userId") userId: Long,
                                @Path("eventId") eventId: Long, @Path("reviewId") reviewId: Long,
                                @Body stressReview: StressReview): Response<Void>

    /**
     * Needs the same three ids as deleteSeizureReview, under the stress path.
     */
    @DELETE("v3/users/{userId}/events/stress/{eventId}/reviews/{reviewId}")
    suspend fun deleteStressReview(@Header("Authorization") authorization: String, @Path("userId") userId: Long,
                           @Path("eventId") eventId: Long, @Path("reviewId") reviewId: Long): Response<Void>

    /* Seizure Alerts */
    @GET("v3/users/{userId}/events/seizurealert")
    suspend fun getSeizureAlertList(@Header("Authorization") authorization: String, @Path("userId") userId: Long,
                           @Query("from") from: Long, @Query("to") to: Long): Response<EmbraceApiResponse<List<SeizureAlertListItem>>>

    /**
     * The list call above returns SeizureAlertListItem entries, while this one returns the full
     * SeizureAlert for one eventId. Alerts have no update or delete route here.
     */
    @GET("v3/users/{userId}/events/seizurealert/{eventId}")
    suspend fun getSeizureAlert(@Header("Authorization") authorization: String, @Path("userId") userId: Long,
                           @Path("eventId") eventId: Long): Response<EmbraceApiResponse<SeizureAlert>>

    /**
     * Alerts are created under the same user path that the list and single-alert calls read.
     */
    @POST("v3/users/{userId}/events/seizurealert")
    suspend fun postSeizureAlert(@Header("Authorization") authorization: String, @Path("userId") userId: Long,
                         @Body createSeizureAlert: CreateSeizureAlert): Response<EmbraceApiResponse<SeizureAlert>>

    /* Device Pairings */
    @POST("v3/users/{userId}/devices")
    suspend fun postDevicePairing(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Body request: DevicePairingRequest): Response<EmbraceApiResponse<DevicePairing>>

    /**
     * Pairings are created with a DevicePairingRequest under the user and removed by deviceId
     * under the same user path.
     */
    @DELETE("v3/users/{userId}/devices/{deviceId}")
    suspend fun deleteDevicePairing(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Path("deviceId") deviceId: Long): Response<Void>

    /* Phones */
    @POST("v3/phones")
    suspend fun postPhone(@Header("Authorization") authorization: String, @Body phone: Phone): Response<EmbraceApiResponse<Phone>>

    /**
     * Phones are addressed at the top level rather than under a user. postPhone sends a Phone with
     * no id in the path, and this call updates the phone at phoneId.
     */
    @PUT("v3/phones/{phoneId}")
    suspend fun putPhone(@Header("Authorization") authorization: String, @Path("phoneId") phoneId: Long, @Body body: Phone): Response<EmbraceApiResponse<Phone>>

    /* Amazon */
    @GET("v3/amazonLogin")
    suspend fun getAmazonS3Token(@Header("Authorization") authorization: String): Response<EmbraceApiResponse<AmazonLoginPayload>>

    /* SnsEndpoint */
    @POST("v3/users/{userId}/snsEndpoint")
    suspend fun postSNSEndpoint(@Header("Authorization") authorization: String, @Path("userId") userId: Long,  @Body endpoint: SnsEndpointRequest): SnsEndpointRequest

    /**
     * postSNSEndpoint above returns its body type directly instead of a Response, so Retrofit
     * throws an HttpException on a non-success status there and the caller must catch it. This
     * getter returns a Response like the rest.
     */
    @GET("v3/users/{userId}/snsEndpoint")
    suspend fun getSNSEndpoint(@Header("Authorization") authorization: String, @Path("userId") userId: Long): Response<EmbraceApiResponse<SnsEndpoint>>

    /* agreements */
    @GET("v3/users/{userId}/agreements")
    suspend fun getUserAgreements(
            @Header("Authorization") authorization: String, @Path("userId") userId: Long,
            @Query("tag[]") tags: List<String>): Response<EmbraceApiResponse<List<UserAgreement>>>

    /**
     * getUserAgreements above repeats tag[] once per list element, so tags [a, b] add two tag[]
     * parameters, one per value, and an empty list adds none. Accepting agreements posts a
     * UserAgreementRequest and gets back a UserAgreementAcceptance.
     */
    @POST("v3/users/{userId}/agreements")
    suspend fun postUserAgreements(
            @Header("Authorization") authorization: String, @Path("userId") userId: Long,
            @Body agreements: UserAgreementRequest): Response<EmbraceApiResponse<UserAgreementAcceptance>>

    /* customer */
    @GET("v3/users/{userId}/customer")
    suspend fun getCustomer(@Header("Authorization") authorization: String, @Path("userId") userId: Long): Response<EmbraceApiResponse<Customer>>

    /* clinical trial agreement */
    @GET("v3/users/{userId}/clinicalTrialAgreement")
    suspend fun getClinicalTrialAgreement(@Header("Authorization") authorization: String, @Path("userId") userId: Long): Response<EmbraceApiResponse<ClinicalTrialAgreement>>

    /**
     * The body and the returned data share the ClinicalTrialAgreement type, which the GET route
     * above also returns.
     */
    @POST("v3/users/{userId}/clinicalTrialAgreement")
    suspend fun postClinicalTrialAgreement(@Header("Authorization") authorization: String, @Path("userId") userId: Long, @Body body: ClinicalTrialAgreement): Response<EmbraceApiResponse<ClinicalTrialAgreement>>

    /*  enrollment */
    @GET("v3/users/{userId}/enrollment")
    suspend fun getEnrollment(@Header("Authorization") authorization: String, @Path("userId") userId: Long): Response<EmbraceApiResponse<Enrollment>>

    /*  features */
    @GET("v3/users/{userId}/features")
    suspend fun getFeatureFlag(@Header("Authorization") authorization: String, @Path("userId") userId: Long): Response<EmbraceApiResponse<Features>>

    /* firmware */
    @GET("v3/devices/{deviceId}/firmwares")
    suspend fun getDeviceFirmwareList(
        @Header("X-EMP-APP-RELEASE-ID") appReleaseId: String,
        @Header("Authorization") authorization: String,
        @Path("deviceId") deviceId: Long): Response<EmbraceApiResponse<List<Firmware>>>

    /**
     * Uses PUT on the same firmwares path that getDeviceFirmwareList reads with GET. That list
     * call is the only one here that also sends the X-EMP-APP-RELEASE-ID header, taken as its
     * first parameter and passed through unchanged. This update returns only a status.
     */
    @PUT("v3/devices/{deviceId}/firmwares")
    suspend fun setCurrentFirmwareID(
        @Header("Authorization") authorization: String,
        @Path("deviceId") deviceId: Long,
        @Body body: AssignCurrentFirmwareRequest
    ): Response<Void>

    /* caregivers */
    @GET("v3/users/{userId}/caregivers")
    suspend fun getCaregivers(
        @Header("Authorization") authorization: String,
        @Path("userId") userId: Long
    ): Response<EmbraceApiResponse<List<Caregiver>>>

    /**
     * Caregivers are created at the top-level caregivers path with no user id in the URL.
     * getCaregivers above is the only caregiver route under a user.
     */
    @POST("v3/caregivers")
    suspend fun postCaregiver(
        @Header("Authorization") authorization: String,
        @Body body: Caregiver
    ): Response<EmbraceApiResponse<Caregiver>>

    /**
     * Updates the caregiver at caregiverId with the full Caregiver body and returns the stored
     * result.
     */
    @PUT("v3/caregivers/{caregiverId}")
    suspend fun putCaregiver(
        @Header("Authorization") authorization: String,
        @Path("caregiverId") caregiverId: Long,
        @Body body: Caregiver
    ): Response<EmbraceApiResponse<Caregiver>>

    /**
     * Removes the caregiver by its own id alone; success is read from the status code because the
     * body is Void.
     */
    @DELETE("v3/caregivers/{caregiverId}")
    suspend fun deleteCaregiver(
        @Header("Authorization") authorization: String,
        @Path("caregiverId") caregiverId: Long
    ): Response<Void>

    /* users */
    @PUT("v3/users/{userId}")
    suspend fun putUser(
        @Header("Authorization") authorization: String,
        @Path("userId") userId: Long,
        @Body user: User
    ): Response<Void>

    /**
     * Hits the same endpoint as getUserSync below; this one suspends, and that one returns a Call
     * for blocking code. putUser above returns no body, so current user data has to be read back
     * through a GET.
     */
    @GET("v3/users/{userId}")
    suspend fun getUser(
        @Header("Authorization") authorization: String,
        @Path("userId") userId: Long
    ): Response<EmbraceApiResponse<User>>

    /**
     * The email changes through its own route with a ChangeEmailRequest rather than through
     * putUser.
     */
    @PUT("v3/users/{userId}/email")
    suspend fun putUserEmail(
        @Header("Authorization") authorization: String,
        @Path("userId") userId: Long,
        @Body request: ChangeEmailRequest
    ): Response<Void>

    /* login */
    @POST("v3/login")
    suspend fun postLogin(
        @Body request: LoginRequest
    ): Response<EmbraceApiResponse<LoginData>>

    /*  reset password */
    @POST("v3/resetPassword")
    suspend fun resetPassword(
        @Body user: ResetPasswordRequest
    ): Response<Void>

    /* user */
    @GET("v3/users/{userId}")
    fun getUserSync(
        @Header("Authorization") authorization: String,
        @Path("userId") userId: Long
    ): Call<EmbraceApiResponse<User>>

    /**
     * Blocking twin of getAmazonS3Token. The returned Call does nothing until execute() or
     * enqueue() is invoked, can run only once, and needs clone() for a retry.
     */
    @GET("v3/amazonLogin")
    fun getAmazonS3TokenSync(@Header("Authorization") authorization: String): Call<EmbraceApiResponse<AmazonLoginPayload>>

    /**
     * Unlike postLogin and resetPassword above, which send no Authorization header, this call
     * sends the given value as that header. It also posts a raw String body, and how that String
     * goes on the wire depends on the converters of the Retrofit instance.
     */
    @POST("v3/accessToken")
    fun accessTokenSync(
        @Header("Authorization") accessToken: String,
        @Body body: String
    ): Call<EmbraceApiResponse<AccessTokenData>>

    @GET("v3/devices/{deviceId}/firmwares/{firmwareId}")
    fun getDeviceFirmware(
        @Header("Authorization") authorization: String,
        @Path("deviceId") deviceId: Long,
        @Path("firmwareId") firmwareId: Long
    ): Call<ResponseBody>

    /**
     * Companion constants are reachable as EmbraceApi.PATH_LOGIN and EmbraceApi.PATH_ACCESS_TOKEN
     * without a proxy instance.
     */
    companion object {
        // Equals the last segment of accessTokenSync's route, but the route annotation spells the
        // path out, so changing this value does not move the request.
        const val PATH_ACCESS_TOKEN = "accessToken"
        // Matches the segment in postLogin's v3/login route; as with PATH_ACCESS_TOKEN, the
        // annotation does not read this constant.
        const val PATH_LOGIN = "login"
    }

}
