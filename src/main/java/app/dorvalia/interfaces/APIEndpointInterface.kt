/*
 * Declares the app's REST calls for Retrofit and a factory that builds a working client for them.
 * Each method maps to one HTTP call: Retrofit fills path segments from @Path arguments and appends
 * @Query arguments, and the returned RxJava2 Observable emits the Gson-parsed body when the
 * response arrives. The companion's create is the only way shown to get an instance, so a base URL
 * must be chosen before any call. Several methods share one endpoint and differ only in which
 * query values they send and how the reply is parsed.
 */
package app.dorvalia.interfaces

import app.dorvalia.models.FinishGameResponse
import app.dorvalia.models.FinishedGame
import app.dorvalia.models.Game
import app.dorvalia.models.GameResults
import app.dorvalia.models.Home
import app.dorvalia.models.IncomingInvitationUser
import app.dorvalia.models.NotificationUser
import app.dorvalia.models.OutgoingInvitationUser
import app.dorvalia.models.Prize
import app.dorvalia.models.Response
import app.dorvalia.models.DorvaliaLeaderboardUserModel
import app.dorvalia.models.DorvaliaQuestion
import app.dorvalia.models.DorvaliaUser

import com.google.gson.GsonBuilder

import io.reactivex.Observable

import java.util.ArrayList
import java.util.LinkedHashMap

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit REST handler
 */
interface APIEndpointInterface {

    //get home data
    @GET("users/{id}/home")
    fun getHomeData(@Path("id") id: String, @Query("lastSeenNotifTs") lastSeenNotificationTimeStamp:Int, @Query("platform") platform: String = "android"): Observable<Home>

    /**
     * Both path values are inserted URL-encoded, and paging is controlled only by the page and
     * limit values sent as query text.
     */
    @GET("leaderboards/{gameMode}/{timeFrame}")
    fun getDorvaliaLeaderboard(@Path("gameMode") gameMode: String, @Path("timeFrame") timeFrame: String, @Query("page") page: Int, @Query("limit") limit: Int, @Query("platform") platform: String = "android"): Observable<ArrayList<DorvaliaLeaderboardUserModel>>

    @GET("users/winners/{gameMode}/{timeFrame}")
    fun getLastWeekWinners(@Path("gameMode") gameMode: String, @Path("timeFrame") timeFrame: String, @Query("platform") platform: String = "android"): Observable<ArrayList<NotificationUser>>

    @GET("prizes/current")
    fun getPrize(@Query("platform") platform: String = "android"): Observable<Prize>

    @GET("leaderboardPrizes")
    fun getLeaderboardPrizes(@Query("platform") platform: String = "android"): Observable<Prize>

    @GET("users/{id}")
    fun getDorvaliaUser(@Path("id") id: String, @Query("platform") platform: String = "android"): Observable<DorvaliaUser>

    /**
     * userId and accessToken travel as query parameters rather than in a header, and gameId picks
     * which game the next question belongs to.
     */
    @GET("questions/next")
    fun getQuestion(@Query("userId") id: String, @Query("accessToken") accessToken: String, @Query("gameId") gameId: Int, @Query("platform") platform: String = "android"): Observable<DorvaliaQuestion>

    @GET("users/{id}/search")
    fun search(@Path("id") userId: String, @Query("q") searchQuery: String, @Query("platform") platform: String = "android"): Observable<ArrayList<DorvaliaUser>>

    /**
     * Shares its path with getOutcomingChallengeRequests; only the source value and the parsed
     * element type tell the two apart, so source must match the IncomingInvitationUser list
     * expected here.
     */
    @GET("users/{id}/challangeRequests")
    fun getIncomingChallengeRequests(@Path("id") userId: String, @Query("source") source: String, @Query("platform") platform: String = "android"): Observable<ArrayList<IncomingInvitationUser>>

    /**
     * Same request shape as getIncomingChallengeRequests, but the reply is parsed as
     * OutgoingInvitationUser items.
     */
    @GET("users/{id}/challangeRequests")
    fun getOutcomingChallengeRequests(@Path("id") userId: String, @Query("source") source: String, @Query("platform") platform: String = "android"): Observable<ArrayList<OutgoingInvitationUser>>

    /**
     * Sends no platform value, unlike most calls here, and combined goes out as the text true or
     * false.
     */
    @GET("users/{id}/games/finished")
    fun getFinishedGames(@Path("id") userId: String, @Query("gameMode") gameMode: String, @Query("combined") combined: Boolean): Observable<ArrayList<FinishedGame>>

    @GET("users/{id}/games/all")
    fun getActiveGames(@Path("id") userId: String, @Query("gameMode") gameMode: String, @Query("platform") platform: String = "android"): Observable<ArrayList<Game>>

    /**
     * Announcements are parsed into untyped maps, so nested objects become further maps and
     * numbers arrive as Double under Gson's default handling.
     */
    @GET("users/{id}/announcements")
    fun getAnnouncements(@Path("id") userId: String, @Query("page") page: Int, @Query("limit") limit: Int, @Query("accessToken") accessToken: String, @Query("platform") platform: String = "android"): Observable<ArrayList<LinkedHashMap<String, Any>>>

    /**
     * Uses the same path as getActiveGames but adds opponentId and paging, and parses the reply as
     * one GameResults object rather than a list; gameMode defaults to versus.
     */
    @GET("users/{id}/games/all")
    fun getGameResults(@Path("id") userId: String, @Query("gameMode") gameMode: String = "versus", @Query("opponentId") opponentId: String, @Query("page") page: Int, @Query("limit") limit: Int, @Query("platform") platform: String = "android"): Observable<GameResults>

    @GET("announcements/{id}")
    fun getAnnouncement(@Path("id") announcementId: String): Observable<LinkedHashMap<String, Any>>

    /**
     * The request id is a path segment, while the access token is sent as a query value.
     */
    @DELETE("users/{id}/challangeRequests/{requestId}")
    fun denyInvitation(@Path("id") userId: String, @Path("requestId") requestId: String, @Query("accessToken") accessToken: String, @Query("platform") platform: String = "android"): Observable<Response>

    //counters
    @GET("count")
    fun sendCountEvent(@Query("m") eventName: String, @Query("g") g: String, @Query("r") r: String, @Query("o") deviceId: String, @Query("os") os: String, @Query("cs") timestamp: String, @Query("info") info: String): Observable<ResponseBody>

    //user update
    @POST("users/new")
    fun createUser(@Query("type") type: String, @Query("idToken") idToken: String, @Query("refreshToken") refreshToken: String, @Query("platform") platform: String = "android"): Observable<DorvaliaUser>

    /**
     * newGame, newDailyQuizGame and challengeUser all post to this one path; they differ only in
     * the extra quizId or opponentId query value.
     */
    @POST("users/{id}/newGame")
    fun newGame(@Path("id") id: String, @Query("accessToken") accessToken: String, @Query("gameMode") gameMode: String, @Query("platform") platform: String = "android"): Observable<Response>

    @POST("users/{id}/newGame")
    fun newDailyQuizGame(@Path("id") id: String, @Query("accessToken") accessToken: String, @Query("quizId") quizId: String, @Query("gameMode") gameMode: String, @Query("platform") platform: String = "android"): Observable<Response>

    /**
     * finishGame and finishVersusGame post to the same path; this one sends no points and parses
     * the reply as Response, while finishVersusGame sends points and expects FinishGameResponse.
     */
    @POST("users/{id}/finishGame")
    fun finishGame(@Path("id") id: String, @Query("accessToken") accessToken: String, @Query("gameId") gameId: Int, @Query("platform") platform: String = "android"): Observable<Response>

    @POST("users/{id}/finishGame")
    fun finishVersusGame(@Path("id") id: String, @Query("accessToken") accessToken: String, @Query("points") points: Int, @Query("gameId") gameId: Int, @Query("platform") platform: String = "android"): Observable<FinishGameResponse>

    @POST("users/{userId}/deanonymize")
    fun deanonymizeUser(@Path("userId") userId: String, @Query("accessToken") accessToken: String, @Query("idToken") idToken: String, @Query("refreshToken") refreshToken: String, @Query("platform") platform: String = "android"): Observable<DorvaliaUser>

    /**
     * amount is sent exactly as given, so nothing on the client checks its sign or size.
     */
    @POST("users/{id}/increaseCoins")
    fun setCoins(@Path("id") id: String, @Query("amount") coins: Int, @Query("accessToken") accessToken: String, @Query("platform") platform: String = "android"): Observable<ResponseBody>

    @POST("users/{id}/newGame")
    fun challengeUser(@Path("id") id: String, @Query("accessToken") accessToken: String, @Query("gameMode") gameMode: String, @Query("opponentId") opponentId: String, @Query("platform") platform: String = "android"): Observable<Response>

    /**
     * optionId, gameId and remainingTime are plain integers sent as query text, and nothing here
     * limits their range.
     */
    @POST("users/{id}/logAnswer")
    fun logAnswer(@Path("id") id: String, @Query("accessToken") accessToken: String, @Query("questionId") questionId: String, @Query("optionId") optionId: Int, @Query("gameId") gameId: Int, @Query("remainingTime") remainingTime: Int, @Query("platform") platform: String = "android"): Observable<Response>

    /**
     * platform has no default here, so every caller must supply it.
     */
    @PUT("devices/{deviceId}")
    fun registerUser(@Path("deviceId") deviceId: String, @Query("token") token: String, @Query("version") version: Int, @Query("platform") platform: String, @Query("userId") userId: String): Observable<Response>

    /**
     * The impression and click calls build identical requests, so only the m, g and r values a
     * caller passes tell the events apart.
     */
    @GET("count")
    fun sendNotificationImpressionEvent(@Query("m") m: String, @Query("g") g: String, @Query("r") r: String): Observable<ResponseBody>

    @GET("count")
    fun sendNotificationClickEvent(@Query("m") m: String, @Query("g") g: String, @Query("r") r: String): Observable<ResponseBody>

    @POST("users/{id}/reportQuestion")
    fun reportQuestion(@Path("id") id: String, @Query("accessToken") accessToken: String, @Query("questionId") questionId: String, @Query("feedback") feedback: String, @Query("platform") platform: String = "android"): Observable<ResponseBody>

    companion object {
        // Builds a new OkHttp client and Retrofit instance on every call, so each instance gets
        // its own connection pool.
        fun create(baseURL: String): APIEndpointInterface {
            val client = OkHttpClient.Builder()
                    .build()

            // Lenient Gson accepts relaxed JSON, such as unquoted names or single-quoted strings,
            // instead of failing the Observable.
            val gson = GsonBuilder()
                    .setLenient()
                    .create()

            // RxJava2CallAdapterFactory.create() runs each request on the subscribing thread, so
            // callers must choose their own scheduler. baseUrl must end in a slash when it has a
            // path, or Retrofit throws, and the relative paths above resolve under it.
            val builder = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .baseUrl(baseURL)

            // Returns a proxy that sends nothing until a returned Observable is subscribed; each
            // new subscription sends the request again.
            return builder.build().create(APIEndpointInterface::class.java)
        }
    }
}
