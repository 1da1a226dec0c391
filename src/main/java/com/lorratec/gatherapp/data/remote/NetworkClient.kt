/*
 * Holds one shared setup for calling the backend: a base URL, an optional bearer token, and a
 * Retrofit instance built on a single lazily created OkHttp client. apiService builds Retrofit on
 * first use and reuses it, and updateBaseUrl clears it so the next access rebuilds with the new
 * URL. The token is read on every request, so changing authToken needs no rebuild.
 */
package com.lorratec.gatherapp.data.remote

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

// ============================================================
// Network Client Singleton
// Supports dynamic base URL updates.
// ============================================================

object NetworkClient {

    // Default backend URL
    var baseUrl: String = "https://gather-backend.example/api/"
    
    // Bearer token attached to outgoing requests
    var authToken: String? = null

    fun updateBaseUrl(newUrl: String) {
        baseUrl = if (newUrl.endsWith("/")) newUrl else "$newUrl/"
        // Force Retrofit re-creation in next call
        retrofitInstance = null
    }

    private var retrofitInstance: Retrofit? = null

    val moshi: Moshi by lazy {
        Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()
    }

    private val okHttpClient: OkHttpClient by lazy {
        val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.HEADERS
            // Bodies carry passwords and tokens, so only headers are logged, with the bearer token
            // masked.
            redactHeader("Authorization")
        }
        // Interceptors run in the order they are added, so the logger sees the Authorization
        // header set by the first one, and the redaction above applies to it.
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                val token = authToken
                // A null or blank token sends the request unchanged, without any Authorization
                // header.
                val newRequest = if (!token.isNullOrBlank()) {
                    request.newBuilder()
                        .header("Authorization", "Bearer $token")
                        .build()
                } else {
                    request
                }
                chain.proceed(newRequest)
            }
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    val apiService: LorratecApiService
        get() {
            val instance = retrofitInstance ?: synchronized(this) {
                val newInstance = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .build()
                retrofitInstance = newInstance
                newInstance
            }
            // create returns a new proxy on each access; only the Retrofit instance is cached.
            return instance.create(LorratecApiService::class.java)
        }
}
