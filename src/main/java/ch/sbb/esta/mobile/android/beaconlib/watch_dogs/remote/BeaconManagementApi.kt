/*
 * Retrofit endpoint posting BeaconFrames as the request body.
 */
package ch.sbb.esta.mobile.android.beaconlib.watch_dogs.remote

import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.entity.BeaconFrames
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface BeaconManagementApi {
    /**
     * Returns Call<Void>, so only the HTTP status carries a result.
     */
    @POST("monitoring/beacon-frames")
    fun reportBeaconFrames(@Body beaconFrames: BeaconFrames): Call<Void>
}
